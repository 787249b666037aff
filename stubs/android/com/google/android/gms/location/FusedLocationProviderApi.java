// Stand-in for Google Play services (play-services-location): com.google.android.gms.location.FusedLocationProviderApi.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The fused provider: a listener gets one fix, the device's last known location from
 * android.location.LocationManager (the newest over its providers), posted to the main looper.
 * Nothing is delivered when there is none.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationListener, GoogleApiClient> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * The LocationRequest is ignored here: Play services follows its interval, priority and update
     * count, but this stub sends at most one fix. That fix comes only if the client is connected
     * when the post runs.
     */
    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client,
            LocationRequest request, final LocationListener listener) {
        listeners.put(listener, client);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.get(listener) != client || !client.isConnected()) {
                    return;
                }
                Location location = getLastLocation(client);
                if (location != null) {
                    listeners.remove(listener);
                    listener.onLocationChanged(location);
                }
            }
        });
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            LocationListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
