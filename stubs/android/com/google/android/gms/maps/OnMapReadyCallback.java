// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.OnMapReadyCallback.
package com.google.android.gms.maps;

/** Receives the GoogleMap of a map fragment once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
