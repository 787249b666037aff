// Stand-in for Google Play services (play-services-location): com.google.android.gms.location.LocationListener.
package com.google.android.gms.location;

import android.location.Location;

/** Receives fixes from the fused location provider. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
