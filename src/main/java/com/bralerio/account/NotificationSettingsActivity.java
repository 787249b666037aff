/*
 * Lets the user switch four notification categories on or off and save them to the server, and
 * then to local storage. onCreate sets each switch from the values stored through Utility. The
 * check icon starts NotificationSettingsAsync only when a network is available, and the back icon
 * closes the screen. The task posts the user id, the access code and one flag per switch. Only a
 * reply read as success copies the switch states into local storage, so a failed save leaves the
 * stored values as they were. The task's toast shows the server message or a fallback, and success
 * also closes the activity.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActionBarActivity {

	LinearLayout lltSettingsMain;
	Context mContext;

	ImageView imgLeft, imgRight;
	TextView txtHeader;

	Switch switchNewFollowers, switchJoins, switchLikes, switchMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_settings);

		mContext = this;

		lltSettingsMain = (LinearLayout) findViewById(R.id.lltNotificationSettingsMain);

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		txtHeader = (TextView) findViewById(R.id.txtHeader);

		switchNewFollowers = (Switch) findViewById(R.id.switchNewFollowers);
		switchJoins = (Switch) findViewById(R.id.switchJoins);
		switchLikes = (Switch) findViewById(R.id.switchLikes);
		switchMessage = (Switch) findViewById(R.id.switchMessage);

		Utility.applyTypeface(lltSettingsMain,
				GlobalApp.fontHelveticaNeueNormal);

		imgLeft.setImageResource(R.drawable.back_icon);
		imgRight.setImageResource(R.drawable.check_white);
		txtHeader.setText("Notification Settings");

		// The switches show the locally stored values, which this screen updates only after the
		// server accepts a save.
		switchMessage.setChecked(Utility.getNotificationMessage(mContext));
		switchLikes.setChecked(Utility.getNotificationLikes(mContext));
		switchJoins.setChecked(Utility.getNotificationJoins(mContext));
		switchNewFollowers.setChecked(Utility
				.getNotificationNewFollowers(mContext));

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, no request is made and nothing stored changes; the user only sees
				// a toast.
				if (Utility.isNetworkAvailable(mContext)) {
					new NotificationSettingsAsync().execute();
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.check_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class NotificationSettingsAsync extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task is constructed in the click handler on the UI thread, so it is bound
		 * to the activity.
		 */
		ProgressDialog pDialog = new ProgressDialog(
				NotificationSettingsActivity.this.mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		int indexPosition = 0;

		/**
		 * doInBackground writes message and isSuccess, and onPostExecute reads them to decide the
		 * toast text and whether to close.
		 */
		String message = "";
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if (pDialog != null)
				pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();

			postParams.add(new BasicNameValuePair("userId", Utility
					.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility
					.getAccesCodeFromPref(mContext)));

			// Each category is sent as "1" when its switch is on and "0" when off; for example,
			// messages on and likes off send message=1 and likes=0.
			postParams
					.add(new BasicNameValuePair("message", switchMessage
							.isChecked() ? "1" : "0"));
			postParams.add(new BasicNameValuePair("likes", switchLikes
					.isChecked() ? "1" : "0"));
			postParams.add(new BasicNameValuePair("joins", switchJoins
					.isChecked() ? "1" : "0"));
			postParams.add(new BasicNameValuePair("newFollower", switchNewFollowers
					.isChecked() ? "1" : "0"));

			JSONObject jObj = jParser.makeHttpRequest(
					WebUrl.notificationSettings, JsonParser.POST, postParams);
			try {
				Log.d("NotificationSettingsAsync Resp", jObj.toString());
				// Success is detected by the text "Success" appearing anywhere in the response,
				// not by a key check; if no Success object then exists, getJSONObject throws and
				// the catch runs.
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					message = jObj.getJSONObject("Success")
							.getString("message");

					// Local storage is written only after the server accepts, so it matches the
					// last confirmed save.
					Utility.setNotificationMessage(mContext, switchMessage.isChecked());
					Utility.setNotificationLikes(mContext, switchLikes.isChecked());
					Utility.setNotificationJoins(mContext, switchJoins.isChecked());
					Utility.setNotificationNewFollowers(mContext, switchNewFollowers.isChecked());
				} else {
					isSuccess = false;
					message = jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				// A null response, which makes toString throw, or a missing Success or Failure
				// object ends up here; if no server message was read, the no-internet string is
				// shown instead.
				e.printStackTrace();
				isSuccess = false;
				if (message.isEmpty()) message = mContext.getString(R.string.check_internet);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			Toast.makeText(mContext,
					message, Toast.LENGTH_SHORT).show();
			
			// Only a confirmed save closes the screen; after a failure the unsaved switch choices
			// stay visible.
			if (isSuccess) {				 
				onBackPressed();
			}
		}
	}
	
	/**
	 * Both the back icon and the task's success path come here, so every exit finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
