// Stand-in for the GCM client library (gcm.jar): com.google.android.gcm.GCMRegistrar.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration without a push service: register() makes a random registration id, keeps it in
 * SharedPreferences and hands it to the app's service <packageName>.GCMIntentService (the
 * library's default) with a REGISTRATION intent, which GCMBaseIntentService turns into
 * onRegistered.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** The kept registration id, or "" before register. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
