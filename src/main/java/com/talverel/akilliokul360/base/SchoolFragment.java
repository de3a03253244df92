/*
 * Shows the current student's school: a map marker at the school's coordinates, its address, phone
 * and email, and buttons for its social pages. All of this comes from the Student held by the
 * hosting MainActivity, which is read once when the view is created. Tapping the phone row places
 * a call directly. On Android M and later it first goes through verify_permissions, which either
 * calls at once, shows a rationale dialog, or asks for CALL_PHONE. The answer to that request
 * comes back in onRequestPermissionsResult, which places the same call or shows a toast. The mail
 * row opens a chooser, and the social buttons go through open_page.
 */
package com.talverel.akilliokul360.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SchoolFragment extends Fragment {
    private SchoolFragment schoolFragment;
    private Student stu;
    private MainActivity mainActivity;
    /**
     * Request code that lets onRequestPermissionsResult tell the CALL_PHONE answer apart; it only
     * needs to differ from the other request codes this fragment uses.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults decides the outcome, and any other request code is
        // ignored without feedback.
        Log.i("CEVAP", String.valueOf(requestCode));
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL dials immediately with no confirmation screen, which is why the
                    // permission is needed; the URI is "tel:" followed by the stored school phone.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stu.school_phone));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Bazı izinler alınamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the result is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    protected void makeRequest() {
        requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE,
                        Manifest.permission.CALL_PHONE},
                MY_PERMISSIONS_REQUEST_PHONE);
    }

    /**
     * Has three outcomes: if the permission is held, it calls now; if the user refused before, it
     * shows a rationale dialog first; otherwise it asks the system directly.
     */
    private void verify_permissions() {
        // Check if we have call permission
        int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The dialog has only a positive button, and only that button triggers the request;
            // closing the dialog another way makes no request and places no call.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Okulu hızlıca tek dokunuşla aramanız için.")
                        .setTitle("Arama İzni");
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        makeRequest();
                        // OK button pressed
                    }
                });
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                // Reached on the first request and also after a permanent refusal; in the latter
                // case the system answers "denied" at once, which leads to the toast.
                makeRequest();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stu.school_phone));
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_school, container, false);

        schoolFragment = this;
        // The cast requires the host to be a MainActivity. stu keeps the Student reference taken
        // here, so a later reassignment of mainActivity.stu is not seen by this view.
        mainActivity = (MainActivity) getActivity();
        stu = mainActivity.stu;

        // The map is a child fragment declared in this layout, so it is looked up through the
        // child fragment manager rather than the activity's.
        GoogleMap mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.school_map))
                .getMap();
        double latitude = stu.school_latitude;
        double longitude = stu.school_longitude;
        MarkerOptions marker = new MarkerOptions().position(
                new LatLng(latitude, longitude)).title(stu.school_title);

        // The camera targets the same point as the marker at zoom level 12.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(12).build();

        // The map calls are wrapped so that any failure there, including a null map, is swallowed
        // and the text and buttons below are still filled in.
        try {
            mMap.addMarker(marker);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Exception e) {
        }


        final NestedScrollView mainScrollView = (NestedScrollView) rootView.findViewById(R.id.activity_school_nestedscrollview);   // Main Scrollview
        ImageView transparentImageView = (ImageView) rootView.findViewById(R.id.transparent_img);                   // Transparent ImageView

        // Touches on this image view change whether the enclosing scroll view may intercept the
        // gesture, so that a drag can reach the content under it instead of scrolling the page.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on DOWN and MOVE leaves the event unconsumed, so other views
                // under the touch point can still receive it; UP and any other action are
                // consumed.
                boolean is_return = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow Parent to intercept touch event
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow Parent to intercept touch event
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        is_return = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Disallowing again on each MOVE keeps the scroll view from taking over
                        // part way through a drag.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        is_return = true;
                }
                return is_return;
            }
        });


        TextView txt_address = (TextView) rootView.findViewById(R.id.txt_school_address);
        txt_address.setText(stu.school_address);

        TextView txt_phone = (TextView) rootView.findViewById(R.id.txt_school_phone);
        txt_phone.setText(stu.school_phone);

        TextView txt_email = (TextView) rootView.findViewById(R.id.txt_school_email);
        txt_email.setText(stu.school_email);


        LinearLayout lay_address = (LinearLayout) rootView.findViewById(R.id.lay_address);
        lay_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        LinearLayout lay_phone = (LinearLayout) rootView.findViewById(R.id.lay_phone);
        lay_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before M, permissions are granted at install time, so the call intent is sent
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    verify_permissions();

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stu.school_phone));
                    startActivity(intent);
                }
            }
        });

        LinearLayout lay_mail = (LinearLayout) rootView.findViewById(R.id.lay_mail);
        lay_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds the mailto URI from the raw address. The subject is the
                // student's full name followed by a string resource, and the body is left empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", stu.school_email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, stu.get_fullname() + getString(R.string.in_line_about));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser asks the user to pick a mail app on each tap.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_to_school)));
            }
        });

        CenterDrawableButton btn_facebook = (CenterDrawableButton) rootView.findViewById(R.id.btn_soc_facebook);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_page(stu.school_facebook);
            }
        });

        CenterDrawableButton btn_twitter = (CenterDrawableButton) rootView.findViewById(R.id.btn_soc_twitter);
        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_page(stu.school_twitter);
            }
        });

        CenterDrawableButton btn_instagram = (CenterDrawableButton) rootView.findViewById(R.id.btn_soc_instagram);
        btn_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_page(stu.school_instagram);
            }
        });

        return rootView;
    }

    private void open_page(String adres) {
        if (!TextUtils.isEmpty(adres)){

            if (!adres.startsWith("http://") && !adres.startsWith("https://"))
                adres = "http://" + adres;

            // ACTION_VIEW hands the URL to whichever installed app handles it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
            startActivity(browserIntent);
        }
    }
}
