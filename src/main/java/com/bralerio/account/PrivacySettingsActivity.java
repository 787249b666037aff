/*
 * Lets the user choose whether their email, mobile number and location are hidden, then saves the
 * choice to the server and, after a successful reply, to local storage. onCreate sets the three
 * switches from the values stored through Utility. The check icon runs PrivacySettingsAsync when a
 * network is available, and the back icon closes the screen. The task posts the user id, the
 * access code and one flag per switch. It then shows the reply message in a toast and closes the
 * activity on success.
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

public class PrivacySettingsActivity extends BaseActionBarActivity {

	LinearLayout lltPrivacySettingsMain;
	Context mContext;

	ImageView imgLeft, imgRight;
	TextView txtHeader;

	Switch switchHideEmail, switchHideMobile, switchHideLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_settings);

		mContext = this;

		lltPrivacySettingsMain = (LinearLayout) findViewById(R.id.lltPrivacySettingsMain);

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		txtHeader = (TextView) findViewById(R.id.txtHeader);

		switchHideEmail = (Switch) findViewById(R.id.switchHideEmail);
		switchHideMobile = (Switch) findViewById(R.id.switchHideMobile);
		switchHideLocation = (Switch) findViewById(R.id.switchHideLocation);

		Utility.applyTypeface(lltPrivacySettingsMain,
				GlobalApp.fontHelveticaNeueNormal);

		imgLeft.setImageResource(R.drawable.back_icon);
		imgRight.setImageResource(R.drawable.check_white);
		txtHeader.setText("Privacy Settings");

		switchHideEmail.setChecked(Utility.getHideEmail(mContext));
		switchHideMobile.setChecked(Utility.getHideMobile(mContext));
		switchHideLocation.setChecked(Utility.getHideLocation(mContext));

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While offline, no request is sent and nothing stored changes.
				if (Utility.isNetworkAvailable(mContext)) {
					new PrivacySettingsAsync().execute();
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.check_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class PrivacySettingsAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Created with the task in the click handler on the UI thread, so it is tied to the
		 * activity.
		 */
		ProgressDialog pDialog = new ProgressDialog(
				PrivacySettingsActivity.this.mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		int indexPosition = 0;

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

			// The value sent is the inverse of the switch: a checked switch sends "0" and an
			// unchecked one "1", so switchHideEmail on gives hideEmail=0.
			postParams
					.add(new BasicNameValuePair("hideEmail", switchHideEmail
							.isChecked() ? "0" : "1"));
			postParams
					.add(new BasicNameValuePair("hideMobile", switchHideMobile
							.isChecked() ? "0" : "1"));
			postParams
					.add(new BasicNameValuePair("hideLocation",
							switchHideLocation.isChecked() ? "0" : "1"));

			JSONObject jObj = jParser.makeHttpRequest(
					WebUrl.updatePrivacySettings, JsonParser.POST, postParams);
			try {
				Log.d("PrivacySettingsAsync Resp", jObj.toString());
				// "Success" is matched anywhere in the response text; a reply that contains the
				// word but has no Success object throws and goes to the catch.
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					message = jObj.getJSONObject("Success")
							.getString("message");

					// Local storage keeps the raw switch state, not the value sent, so
					// switchHideEmail on stores true while hideEmail=0 went to the server;
					// onCreate reads it back into the same switch position.
					Utility.setHideEmail(mContext, switchHideEmail.isChecked());
					Utility.setHideMobile(mContext,
							switchHideMobile.isChecked());
					Utility.setHideLocation(mContext,
							switchHideLocation.isChecked());
				} else {
					isSuccess = false;
					message = jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				// The message keeps whatever was read before the exception, which is the initial
				// empty value when the response could not be read, and isSuccess stays false so
				// the screen stays open.
				e.printStackTrace();
				isSuccess = false;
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
			
			// Closing only on success leaves the unsaved choices visible after a failure.
			if (isSuccess) {				 
				onBackPressed();
			}
		}
	}
	
	/**
	 * Reached from the back icon and from a successful save, so each path finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
