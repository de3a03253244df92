/*
 * Shows a student's dashboard as a list of cards: timeline posts followed by news, loaded from the
 * server for the student's class. onCreateView takes the student from the hosting MainActivity,
 * wires pull-to-refresh and calls fillArray. fillArray posts cls_id to get_dashboard and, on
 * success, replaces every card in the list. A pull sets is_pulled so that the reply stops the
 * refresh spinner and shows a toast. Failed requests and unreadable replies both end in onFailure.
 */
package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.view.MaterialListView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    private MaterialListView mListView;
    private Student stu;
    /**
     * Cards built from the latest reply, rebuilt on each successful load.
     */
    private List<Card> cards;

    private MainActivity ma;

    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by a pull to refresh and not reset anywhere in this class.
     */
    private boolean is_pulled = false;

    public DashboardFragment() {   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The hosting activity must be a MainActivity, since its stu field is read directly.
        ma = (MainActivity) getActivity();
        stu = ma.stu;

        mListView = (MaterialListView) rootView.findViewById(R.id.material_listview_timeline);
        LinearLayout emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        // The empty layout is handed to the list to show when it has no cards.
        mListView.setEmptyView(emptyView);

        materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                is_pulled = true;
                // A pull reloads everything, and onRefreshLoadMore does nothing, so only pulling
                // down triggers a load.
                fillArray();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });

        fillArray();
        return rootView;
    }

    private void fillArray() {
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        xhr.post("get_dashboard", rp, new JvrResponseHandler() {
            // A failed load keeps the cards shown, stops a pull's spinner and tells the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // isAdded guards getString and getContext, which need the fragment to be attached.
                if (isAdded()) {
                    materialRefreshLayout.finishRefresh();
                    Toast.makeText(getContext(), getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onStart() { }
            @Override
            public void onFinish() { }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply that comes after the fragment has left its activity changes nothing.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Both arrays are read before clearAll, so a reply missing either one throws
                    // and leaves the old cards in place.
                    JSONArray liste_timeline = response.getJSONArray("timeline");
                    JSONArray liste_news = response.getJSONArray("news");

                    cards = new ArrayList<>();
                    // From here on, a JSONException leaves the list empty, because the addAll
                    // below is not reached.
                    mListView.getAdapter().clearAll();

                    if(liste_timeline.length() > 0) {
                        for(int i=0; i<liste_timeline.length(); i++) {
                            // Each timeline object becomes a DashboardTimelineItem and then a post
                            // card.
                            DashboardTimelineItem dti = new DashboardTimelineItem();
                            dti.tm_id = liste_timeline.getJSONObject(i).getInt("tm_id");
                            dti.tm_datetime = liste_timeline.getJSONObject(i).getString("tm_datetime");
                            dti.tm_text = liste_timeline.getJSONObject(i).getString("tm_text");
                            dti.tm_attached = liste_timeline.getJSONObject(i).getString("tm_attached");
                            dti.tm_type = liste_timeline.getJSONObject(i).getInt("tm_type");
                            dti.tm_like_count = liste_timeline.getJSONObject(i).getInt("tm_like_count");
                            // TIMELINE VIEW
                            cards.add(createPostCard(dti));
                        }
                    }
                    if(liste_news.length() > 0) {
                        for(int i=0; i<liste_news.length(); i++) {
                            String news_title = liste_news.getJSONObject(i).getString("title");
                            String news_link = liste_news.getJSONObject(i).getString("link");
                            String news_desc = liste_news.getJSONObject(i).getString("description");
                            // NEWS VIEW
                            cards.add(createNewsCard(news_title, news_link, news_desc));
                        }
                    }
                    // ARRAY İÇİNE ATMA
                    mListView.getAdapter().addAll(cards);

                    if(is_pulled) {
                        materialRefreshLayout.finishRefresh();
                        Toast.makeText(getContext(),getString(R.string.toast_dashboard_refreshed),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply is handled like a failed request: the spinner stops and
                    // the error toast is shown.
                    onFailure(statusCode, headers, response.toString(), e);
                }
            }
        });
    }

    private Card createNewsCard(String title, String link, String description) {
        // The tag and provider select the news layout, and setActivity gives the provider an
        // activity to open links from.
        return new Card.Builder(getContext())
                .setTag("NEWS_CARD")
                .withProvider(new DashboardTimelineNewsCardProvider())
                .setActivity(getActivity())
                .setTitle(title)
                .setLink(link)
                .setDescription(description)
                .endConfig()
                .build();
    }

    private Card createPostCard(DashboardTimelineItem dti) {
        // Post cards also receive the student, along with the item's id, type, text, date and
        // attachment path.
        return new Card.Builder(getContext())
                .setTag("POST_CARD")
                .withProvider(new DashboardTimelinePostCardProvider())
                .setActivity(getActivity())
                .setPhotoTitle(dti.tm_text)
                .setDate(dti.tm_datetime)
                .setPhotoPath(dti.tm_attached)
                .setId(dti.tm_id)
                .setStudent(stu)
                .setPostType(dti.tm_type)
                .endConfig()
                .build();
    }


}
