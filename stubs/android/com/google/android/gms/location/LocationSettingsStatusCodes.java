// Stand-in for Google Play services (play-services-location): com.google.android.gms.location.LocationSettingsStatusCodes.
package com.google.android.gms.location;

/** Status codes of a LocationSettingsResult. */
public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
