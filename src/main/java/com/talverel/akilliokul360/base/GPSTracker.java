/*
 * Gives the current position from the network and GPS location providers. The constructor needs
 * ACCESS_FINE_LOCATION: without it, it asks the Activity for the permission and returns with no
 * position. With it, it registers this object with each enabled provider and seeds the position
 * from the last known fix; onLocationChanged then replaces it as updates arrive. Callers read
 * canGetLocation and the coordinates, and call stopUsingGPS to unregister.
 */
package com.talverel.akilliokul360.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * The bus driver's position from the GPS and network providers. The context must be an Activity:
 * it asks for ACCESS_FINE_LOCATION and shows the settings dialog.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates are requested no more often than every 10 seconds and for moves of at least 10
     * metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 10000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private final Context mContext;
    private LocationManager locationManager;
    /**
     * Null until a fix arrives; the getters report 0.0, 0.0 meanwhile.
     */
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Once granted, the next run of the caller's loop gets a fix.
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            // Request code 1; the answer reaches the Activity's onRequestPermissionsResult, not
            // this object, and this instance registers no updates.
            return;
        }
        // GPS comes last, so its fix wins over the network's.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            // Disabled providers are skipped; if both are off, location stays null and
            // canGetLocation is false.
            if (locationManager.isProviderEnabled(provider)) {
                // Registers this as listener on the calling thread's Looper, which that thread
                // must have; stopUsingGPS undoes it.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // A provider with no cached fix leaves the previous value, so a network fix is
                // kept when GPS has none.
                if (last != null) {
                    location = last;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 is returned without a fix, so check canGetLocation first, since 0,0 is a real point.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void stopUsingGPS() {
        // Unregisters this listener from every provider it was registered with; the last location
        // is kept.
        locationManager.removeUpdates(this);
    }

    /**
     * Distance in metres.
     */
    public static double distance(Location from, Location to) {
        // Location.distanceTo gives float metres, widened here to double.
        return from.distanceTo(to);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.gps_settings_title))
                .setMessage(mContext.getString(R.string.gps_settings_message))
                .setPositiveButton(mContext.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings; providers are only checked in the
                        // constructor, so a new tracker is needed to use newly enabled ones.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(mContext.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // The latest update wins, whichever provider sent it.
        location = loc;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
