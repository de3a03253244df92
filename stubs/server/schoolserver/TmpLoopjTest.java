package schoolserver;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.loopj.android.http.*;
import com.talverel.akilliokul360.base.JvrInternet;
import cz.msebera.android.httpclient.Header;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TmpLoopjTest {
    final Object[] got = new Object[1];
    void await() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("GOT: " + got[0]);
    }
    JsonHttpResponseHandler h() {
        return new JsonHttpResponseHandler() {
            public void onSuccess(int c, Header[] hd, JSONObject r) { got[0] = r; }
            public void onSuccess(int c, Header[] hd, JSONArray r) { got[0] = r; }
            public void onFailure(int c, Header[] hd, String r, Throwable t) { got[0] = "FAIL " + c + " " + r + " " + t; }
            public void onFailure(int c, Header[] hd, Throwable t, JSONObject r) { got[0] = "FAILJ " + c + " " + r + " " + t; }
        };
    }
    @Test
    public void loopj() throws Exception {
        SchoolServer s = SchoolServer.start();
        s.reset();
        JvrInternet x = new JvrInternet("http://localhost:8360/v1");
        RequestParams rp = new RequestParams();
        rp.add("card_number", "3600123456789012"); rp.add("card_password", "4826"); rp.add("token", x.make_token("card_login"));
        got[0] = null; x.post("card_login", rp, h()); await();
        JvrInternet b = new JvrInternet("http://localhost:8360" + "/api/v1/");
        rp = new RequestParams(); rp.put("stu_id", 101); rp.put("cls_id", 1);
        got[0] = null; b.post("get_albums", rp, h()); await();
        rp = new RequestParams(); rp.put("msg_id", 1); rp.put("stu_id", 101); rp.put("msg_content", "Çok teşekkürler & selam");
        got[0] = null; b.post("send_talk", rp, h()); await();
        System.out.println("talks: " + s.state().getAsJsonArray("messages").get(0).getAsJsonObject().get("talks"));
        File f = File.createTempFile("student_245", ".png");
        byte[] bytes = new byte[3000]; for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 + i / 13);
        Files.write(f.toPath(), bytes);
        rp = new RequestParams(); rp.put("file", f); rp.put("stu_id", 101);
        got[0] = null; b.post("upload_profile_photo", rp, h()); await();
        System.out.println("upload equal: " + java.util.Arrays.equals(bytes, s.uploaded_photo(101)));
        got[0] = null;
        x.download("http://localhost:8360/cdn/uploads/pdf_database/bulten-nisan.pdf", new FileAsyncHttpResponseHandler(org.robolectric.RuntimeEnvironment.getApplication()) {
            public void onSuccess(int c, Header[] hd, File file) { try { got[0] = "PDF " + file.length() + " " + new String(Files.readAllBytes(file.toPath())).substring(0, 8); } catch (Exception e) { got[0] = e; } }
            public void onFailure(int c, Header[] hd, Throwable t, File file) { got[0] = "FAIL " + c + t; }
        });
        await();
    }
}
