// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.model.MarkerOptions.
package com.google.android.gms.maps.model;

/** What GoogleMap.addMarker is to show. */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Icon, draggable and anchor are only stored here; Maps MarkerOptions also offers getIcon,
     * isDraggable and anchor getters.
     */
    private BitmapDescriptor icon;
    private boolean draggable;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
