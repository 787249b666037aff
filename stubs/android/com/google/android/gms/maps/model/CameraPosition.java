// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.model.CameraPosition.
package com.google.android.gms.maps.model;

/** Where the map camera looks. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            // Tilt and bearing stay 0; the Maps builder, unlike this one, can set both.
            return new CameraPosition(target, zoom, 0, 0);
        }
    }
}
