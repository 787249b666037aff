// Stand-in for Google Play services (play-services-base): com.google.android.gms.common.api.Api.
package com.google.android.gms.common.api;

/** A named API that can be added to a GoogleApiClient; O is the type of its options. */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
