// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.Projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A snapshot of the camera, mapping degrees to map-view pixels linearly: the camera target is at
 * the centre of the view, and a degree is 256 * 2^zoom / 360 pixels on both axes (north is up).
 */
public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centerX;
    private final int centerY;

    Projection(CameraPosition camera, int viewWidth, int viewHeight) {
        target = camera.target;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
