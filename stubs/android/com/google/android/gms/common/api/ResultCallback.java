// Stand-in for Google Play services (play-services-base): com.google.android.gms.common.api.ResultCallback.
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult on the main thread. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
