// Stand-in for Google Play services (play-services-base): com.google.android.gms.common.api.Result.
package com.google.android.gms.common.api;

/** Result of a call to a Google API. */
public interface Result {
    Status getStatus();
}
