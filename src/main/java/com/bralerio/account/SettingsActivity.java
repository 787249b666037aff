/*
 * Shows the settings menu: the back image and four rows each start or leave a screen, and Log out
 * posts the session to the server through LogOutAsync. The session values come from Utility's
 * stored preferences. Once the server answers with "Success", they are cleared before the
 * signed-out entry opens; any other reply only shows the server's message. The request is skipped
 * with a toast when no network is available.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.SplashFusedLocation;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.Tags;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Settings list opened from the profile's gear: the four settings screens and Log out.
 */
public class SettingsActivity extends BaseActionBarActivity {

	LinearLayout lltSettingsMain;
	/**
	 * Set to this in onCreate, before any click listener can run; the row intents and
	 * LogOutAsync's dialog all use it.
	 */
	Context mContext;

	ImageView imgLeft;
	TextView txtHeader;
	TextView txtNotificationSettings, txtPrivacySettings, txtRateApp, txtSendFeedback, txtLogOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mContext = this;

		lltSettingsMain = (LinearLayout) findViewById(R.id.lltSettingsMain);

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtNotificationSettings = (TextView) findViewById(R.id.txtNotificationSettings);
		txtPrivacySettings = (TextView) findViewById(R.id.txtPrivacySettings);
		txtRateApp = (TextView) findViewById(R.id.txtRateApp);
		txtSendFeedback = (TextView) findViewById(R.id.txtSendFeedback);
		txtLogOut = (TextView) findViewById(R.id.txtLogOut);

		Utility.applyTypeface(lltSettingsMain, GlobalApp.fontHelveticaNeueNormal);

		// The shared header is reused here: its left image becomes a back arrow that calls
		// onBackPressed.
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText(R.string.settings_title);

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtNotificationSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows start their screens without finishing this one, so Back from them returns
				// to this list.
				startActivity(new Intent(mContext, NotificationSettingsActivity.class));
			}
		});

		txtPrivacySettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PrivacySettingsActivity.class));
			}
		});

		txtRateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RateAppActivity.class));
			}
		});

		txtSendFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SendFeedbackActivity.class));
			}
		});

		txtLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, no task is created and only a toast is shown.
				if (Utility.isNetworkAvailable(mContext)) {
					new LogOutAsync().execute();
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.check_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts userId and accessCode to log_out. On success the session is cleared and the signed-out
	 * entry opens as a new task; on failure the server's message is shown.
	 */
	public class LogOutAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task is created in the click handler, on the UI thread, from the
		 * activity's mContext.
		 */
		ProgressDialog pDialog = new ProgressDialog(SettingsActivity.this.mContext);
		/**
		 * Filled inside doInBackground; each click makes a new LogOutAsync, so the list never
		 * holds params from an earlier request.
		 */
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

		String message = "";
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();

			// Both values come from preferences that the sign-in task in SplashFusedLocation
			// writes.
			postParams.add(new BasicNameValuePair(Tags.USER_ID, Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair(Tags.ACCESS_CODE, Utility.getAccesCodeFromPref(mContext)));

			JSONObject jObj = jParser.makeHttpRequest(WebUrl.log_out, JsonParser.POST, postParams);
			try {
				Log.d("LogOutAsync Resp", jObj.toString());
				// Success is judged by the text "Success" appearing anywhere in the reply.
				// Otherwise the "Failure" object's message is read, and if that is missing the
				// catch leaves message as "".
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
				} else {
					message = jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (isSuccess) {
				// Preferences are cleared before the next screen starts, so it opens with no
				// stored session.
				Utility.clearUserPref(mContext);
				Intent i = new Intent(mContext, SplashFusedLocation.class);
				// CLEAR_TOP drops any activities above an existing SplashFusedLocation in its
				// task, and finish() then closes this screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
