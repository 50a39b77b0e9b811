package com.ixtavio.cmn.an.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known location, read from the context given at init. */
public class LocationTool {

    private static final LocationTool INSTANCE = new LocationTool();
    private volatile Context context;

    public static LocationTool getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** {latitude, longitude}; {0, 0} when no location is known or may be read. */
    public double[] getLocation() {
        try {
            LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l != null) {
                return new double[]{l.getLatitude(), l.getLongitude()};
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return new double[]{0.0, 0.0};
    }
}
