/*
 * Stand-in for the QuickBlox Android SDK 2.x callback interface com.quickblox.core.QBEntityCallback
 * (the SDK itself is not served). The stand-in client calls it on the main thread.
 */
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle params);

    void onSuccess();

    void onError(List<String> errors);
}
