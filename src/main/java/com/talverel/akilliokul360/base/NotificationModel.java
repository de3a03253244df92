package com.talverel.akilliokul360.base;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intent extras between the list and detail screens.
 */
public class NotificationModel implements Serializable {

    public int notfy_id;
    public String notfy_title;
    public String notfy_readed_datetime;
    public String notfy_content;
    public int notfy_is_answered;
    public String notfy_time;
    public int notfy_mem_answer;
    public String notfy_date;
    public int notfy_is_member_readed;
    public int notfy_type; // 0 önemli değil , 1 önemli

    /**
     * Posts the answer code for this notification. The detail screen sends 1 for agree and 2 for
     * disagree. The request runs in the background, so its outcome is not known on return.
     */
    public void send_answer(int answer, Student stu) {
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        final RequestParams rp = new RequestParams();
        rp.put("not_id", this.notfy_id);
        rp.put("not_answer", answer);

        xhr.post("answer_notification", rp, new JsonHttpResponseHandler());
    }

    /**
     * Read receipt whose response is ignored. phone_type tells the server which client platform
     * sent it.
     */
    public void read_notification(Student stu) {
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        final RequestParams rp = new RequestParams();
        rp.put("not_id", this.notfy_id);
        rp.put("phone_type", "android");

        xhr.post("read_notification", rp, new JsonHttpResponseHandler());
    }
}
