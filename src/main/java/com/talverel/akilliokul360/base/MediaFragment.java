/*
 * Shows the current student's photo albums as cards in a pull-to-refresh list. The student comes
 * from the hosting MainActivity when the view is built. fillArray then posts to "get_albums",
 * first on creation and again on each pull. A JSON array reply becomes PhotoAlbum objects, and
 * each is wrapped by createAlbumCard and added to the list in place of the old cards. The
 * is_pulled flag decides whether the refresh spinner is stopped and a refreshed toast is shown.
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

public class MediaFragment extends Fragment {



    private List<Card> cards;
    private MaterialListView mListView;
    private Student stu;
    private MediaFragment mf;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by the first pull and not cleared here, so once the user has pulled, every later
     * successful load also stops the spinner and shows the toast.
     */
    private boolean is_pulled = false;
    private MainActivity ma;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media, container, false);
        mf = this;
        // The cast means this fragment can only be hosted by MainActivity, whose stu must already
        // be set.
        ma= (MainActivity) getActivity();
        stu = ma.stu;


        //Get a reference for the MaterialListView
        mListView = (MaterialListView) rootView.findViewById(R.id.material_listview_gallery);

        LinearLayout emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        // The empty view is shown while the adapter holds no cards, for example before the first
        // reply.
        mListView.setEmptyView(emptyView);
        materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {

                // Marks the load as started by the user so the success handler stops the spinner.
                is_pulled=true;
                fillArray();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {

            }
        });


        // The first load starts as soon as the view exists, without a pull.
        fillArray();
        return rootView;
    }


    /**
     * Posts stu_id and cls_id. Only a JSON array reply is used. An object reply or a failure
     * leaves the list unchanged; a failure is also reported.
     */
    private void fillArray() {
        // The request goes to the student's own API address.
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        final RequestParams rp = new RequestParams();
        rp.put("stu_id", stu.stu_id);
        rp.put("cls_id", stu.cls_id);

        xhr.post("get_albums",  rp, new JvrResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A reply that comes after the fragment has left its activity changes nothing.
                if (!isAdded()) {
                    return;
                }
                try {

                     cards = new ArrayList<>();
                    // Old cards are cleared before the new ones are built, so the list is
                    // replaced, not appended to; an empty array leaves it empty and shows the
                    // empty view.
                    mListView.getAdapter().clearAll();
                    for(int i=0; i<response.length();i++) {
                        PhotoAlbum album = new PhotoAlbum();
                        album.album_id = response.getJSONObject(i).getInt("album_id");
                        album.album_cover_image = response.getJSONObject(i).getString("album_cover");
                        album.album_title = response.getJSONObject(i).getString("album_title");
                        album.album_description = response.getJSONObject(i).getString("album_description");
                        album.album_likes = response.getJSONObject(i).getInt("album_likes");
                        album.album_vfy = response.getJSONObject(i).getInt("album_vfy");
                        album.album_cover_image = response.getJSONObject(i).getString("album_cover");
                        album.album_thumb_1 = response.getJSONObject(i).getString("album_thumb_1");
                        album.album_thumb_2 = response.getJSONObject(i).getString("album_thumb_2");

                        album.album_date = response.getJSONObject(i).getString("album_date");
                        album.album_files_count = response.getJSONObject(i).getInt("album_files_count");
                        // The card's place comes from the reply's "file_place" key.
                        album.place = response.getJSONObject(i).getInt("file_place");

                        cards.add(createAlbumCard(album));

                    }
                    // All cards are added in one call after the loop, in reply order.
                    mListView.getAdapter().addAll(cards);
                    if(is_pulled){
                        materialRefreshLayout.finishRefresh();
                        Toast.makeText(getContext(), getString(R.string.toast_albums_refreshed), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing or mistyped key in any element ends the loop here, after clearAll,
                    // so none of the new cards are added.
                    e.printStackTrace();
                }
            }
            // A failed load keeps the albums shown, stops a pull's spinner and tells the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (isAdded()) {
                    materialRefreshLayout.finishRefresh();
                    Toast.makeText(getContext(), getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // called when response completed, both success and failure

            }
        });
    }


    /**
     * Builds one album card drawn by AlbumCardProvider; the photo array holds the cover first,
     * then the two thumbnails, and the card also carries the album, the student and the activity.
     */
    private Card createAlbumCard(PhotoAlbum album) {
        String[] pictures={album.album_cover_image,album.album_thumb_1,album.album_thumb_2};
        return new Card.Builder(getContext())
                .setTag("ALBUM_CARD")
                .withProvider(new AlbumCardProvider())
                .setAlbumTitle(album.album_title)
                .setPhotosArray(pictures)
                .setAlbumDate(album.album_date)
                .setLikes(album.album_likes)
                .setPhotosCount(album.album_files_count)
                .setPlace(album.place)
                .setAlbum(album)
                .setStudent(stu)
                .setActivity(getActivity())
                .endConfig()
                .build();
    }

}
