// Stand-in for Google Maps' GoogleMap (no map drawn): keeps map type, markers and camera, and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera;
    private TextView view;

    void setView(TextView view) {
        this.view = view;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    /**
     * Returns nothing here, unlike the Maps API, where addMarker returns the new Marker.
     */
    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    /**
     * Here the camera only updates the text; nothing animates.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    private void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder("Harita (tür " + mapType + ")");
        for (MarkerOptions marker : markers)
            text.append("\n• ").append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")");
        if (camera != null) text.append("\nKamera: ").append(camera.target).append(", yakınlık ").append(camera.zoom);
        view.setText(text);
    }
}
