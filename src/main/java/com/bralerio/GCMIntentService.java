/*
 * Receives Google Cloud Messaging callbacks for the app. A new registration id is saved through
 * Utility.setRegIdToPref, where the sign-in screens read it back to send with their requests. Each
 * pushed message's "message" extra becomes a notification titled with the app name that opens
 * SplashScreen. Unregistration and errors are only logged.
 */
package com.bralerio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bralerio.helper.Utility;

/**
 * GCM callbacks: keeps the registration id for the sign-in requests and shows each pushed
 * message as a notification that opens the app.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/** The GCM project number (a placeholder: the real one belongs to the GCM project). */
	public static final String SENDER_ID = "000000000000";

	public GCMIntentService() {
		// The base class is given SENDER_ID, the project number that GCM registers this device
		// under.
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "Registered: " + registrationId);
		Utility.setRegIdToPref(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Only logs; nothing stored is changed.
		Log.v(TAG, "Unregistered: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.v(TAG, "Message: " + message);

		Intent open = new Intent(context, SplashScreen.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT lets every notification share one PendingIntent;
		// the intent has no extras, so each one opens the splash screen the same way.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time cut to an int, so a message arriving later normally gets its
		// own notification instead of replacing the one before.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.v(TAG, "Error: " + errorId);
	}
}
