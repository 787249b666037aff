/*
 * Runs the signed-out screen: email sign-in or sign-up, Google sign-in through PlusBaseActivity,
 * and a forgotten-password request, all posted by one LoginAsync through send(). A separate
 * GoogleApiClient for the fused location API connects in onResume, asks for a single fix once
 * connected and is disconnected in onPause. onLocationChanged stores that fix in preferences,
 * where addDeviceParams reads it back along with the GCM registration id. A successful sign-in
 * stores the session, then either shows the intro pager in place of the login form or opens the
 * next screen and finishes.
 */
package com.bralerio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;
import com.bralerio.account.AccountProfileEdit;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.Tags;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The signed-out entry: sign in, sign up, Google sign-in and forgotten password. It takes one
 * location fix for the sign-in requests, and after signing in shows the intro pager in the same
 * layout unless the intro was already skipped.
 */
public class SplashFusedLocation extends PlusBaseActivity implements LocationListener {

	LinearLayout lltSplashMain;
	ScrollView scrLogin;
	EditText edtName, edtEmail, edtPassword;
	TextView txtSubmit, txtGoogle, txtForgot, txtSwitch;
	ViewPager pagerIntro;

	/**
	 * Chooses the mode for submit() and the Switch link: false sends to log_in, and true shows the
	 * name field and sends to sign_up.
	 */
	boolean isSignUp = false;

	/**
	 * Built in onCreate, connected in onResume and disconnected in onPause; request must be set
	 * before it connects, which holds because onResume follows onCreate.
	 */
	GoogleApiClient locationClient = null;
	LocationRequest request = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_fused_location);

		lltSplashMain = (LinearLayout) findViewById(R.id.lltSplashMain);
		scrLogin = (ScrollView) findViewById(R.id.scrLogin);
		edtName = (EditText) findViewById(R.id.edtName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		txtSubmit = (TextView) findViewById(R.id.txtSubmit);
		txtGoogle = (TextView) findViewById(R.id.txtGoogle);
		txtForgot = (TextView) findViewById(R.id.txtForgot);
		txtSwitch = (TextView) findViewById(R.id.txtSwitch);
		pagerIntro = (ViewPager) findViewById(R.id.pagerIntro);

		Utility.applyTypeface(lltSplashMain, GlobalApp.fontHelveticaNeueNormal);

		// One fix only, as the feed takes it; the client is a second one, apart from the Google
		// sign-in client of PlusBaseActivity, so it has its own callbacks.
		locationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						try {
							// Runs only after connect() succeeds; the listener is this activity,
							// so the fix arrives in onLocationChanged. Any exception is printed
							// and the screen goes on without a new fix.
							LocationServices.FusedLocationApi.requestLocationUpdates(
									locationClient, request, SplashFusedLocation.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
					}
				})
				.build();
		// At most one update, given up after 1 * 60 * 1000 = 60,000 ms (one minute), asked for at
		// a 1,000 ms interval with balanced power accuracy.
		request = new LocationRequest()
				.setNumUpdates(1)
				.setExpirationDuration(1 * 60 * 1000)
				.setInterval(1000)
				.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		txtSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		txtGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already connected (a failed sign-in before): post the account again.
				if (getPlusClient().isConnected()) {
					onPlusClientSignIn(getPlusClient());
				} else {
					googlePlusSignIn();
				}
			}
		});

		txtForgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The email is trimmed, so an address of spaces only counts as empty and gets the
				// field error.
				String email = edtEmail.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					edtEmail.setError(getString(R.string.start_enter_email));
					return;
				}
				ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
				postParams.add(new BasicNameValuePair(Tags.EMAIL, email));
				send(WebUrl.forgot_password, postParams);
			}
		});

		txtSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the mode and all three views together, so the name field, button
				// label and link text always match isSignUp.
				isSignUp = !isSignUp;
				edtName.setVisibility(isSignUp ? View.VISIBLE : View.GONE);
				txtSubmit.setText(isSignUp ? R.string.start_sign_up : R.string.start_sign_in);
				txtSwitch.setText(isSignUp ? R.string.start_to_sign_in : R.string.start_to_sign_up);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Connecting is skipped when already connected; since onPause disconnects, each resume
			// normally reconnects and onConnected requests a fresh single fix.
			if (!locationClient.isConnected()) {
				locationClient.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			if (locationClient.isConnected()) {
				// Updates are removed before disconnecting, since removeLocationUpdates needs a
				// connected client; a pause before the fix arrives cancels the request.
				LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
				locationClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Coordinates are saved as text, for example 51.5 + "" gives "51.5", and overwrite the
		// previous fix.
		Utility.setLatitudePref(mContext, location.getLatitude() + "");
		Utility.setLongitudePref(mContext, location.getLongitude() + "");
	}

	/**
	 * Sign in (email, password) or sign up (name, email, password). Empty fields get a field error
	 * and nothing is sent.
	 */
	void submit() {
		String name = edtName.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are sent as part of it.
		String password = edtPassword.getText().toString();

		// Checks run name, email, password in that order and stop at the first empty one, so only
		// one field shows an error at a time.
		if (isSignUp && TextUtils.isEmpty(name)) {
			edtName.setError(getString(R.string.start_enter_name));
			return;
		}
		if (TextUtils.isEmpty(email)) {
			edtEmail.setError(getString(R.string.start_enter_email));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			edtPassword.setError(getString(R.string.start_enter_password));
			return;
		}

		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The name is added only in sign-up mode; the params go name, email, password, then the
		// device params.
		if (isSignUp) {
			postParams.add(new BasicNameValuePair(Tags.USER_NAME, name));
		}
		postParams.add(new BasicNameValuePair(Tags.EMAIL, email));
		postParams.add(new BasicNameValuePair(Tags.PASSWORD_SMALL, password));
		addDeviceParams(postParams);
		send(isSignUp ? WebUrl.sign_up : WebUrl.log_in, postParams);
	}

	/** GCM registration id, device type and the stored fix. */
	void addDeviceParams(ArrayList<BasicNameValuePair> postParams) {
		// The registration id is whatever GCMIntentService.onRegistered last saved, and the
		// coordinates are whatever onLocationChanged last saved, which may be from an earlier run.
		postParams.add(new BasicNameValuePair(Tags.REGISTRATION_ID, Utility.getRegIdFromPref(mContext)));
		postParams.add(new BasicNameValuePair(Tags.DEVICE_TYPE, "android"));
		postParams.add(new BasicNameValuePair(Tags.LATITUDE, Utility.getLatitudeFromPref(mContext)));
		postParams.add(new BasicNameValuePair(Tags.LONGITUDE, Utility.getLongitudeFromPref(mContext)));
	}

	void send(String url, ArrayList<BasicNameValuePair> postParams) {
		// Offline, nothing is posted and only a toast is shown; the caller's params are dropped.
		if (Utility.isNetworkAvailable(mContext)) {
			new LoginAsync(url, postParams).execute();
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.check_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts to one of the sign-in endpoints. A Success whose message is an object is a session
	 * (stored, then the intro or the next screen); a Success with a text message (forgot password)
	 * and a Failure show their message.
	 */
	public class LoginAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Created along with the task object, which send() makes on the UI thread, so the dialog
		 * is built there.
		 */
		ProgressDialog pDialog = new ProgressDialog(SplashFusedLocation.this.mContext);
		String url;
		ArrayList<BasicNameValuePair> postParams;

		/**
		 * Stays "" when the reply can't be read, so the toast in onPostExecute then has no text.
		 */
		String message = "";
		boolean isSignedIn = false;

		LoginAsync(String url, ArrayList<BasicNameValuePair> postParams) {
			this.url = url;
			this.postParams = postParams;
		}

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
			JSONObject jObj = jParser.makeHttpRequest(url, JsonParser.POST, postParams);
			try {
				// toString is called inside the try, so a null reply or any JSON error ends in the
				// catch with isSignedIn still false.
				Log.d("LoginAsync Resp", jObj.toString());
				// The branch is picked by the text "Success" appearing anywhere in the reply; if
				// there is no "Success" object, getJSONObject throws and the catch handles it.
				if (jObj.toString().contains("Success")) {
					JSONObject success = jObj.getJSONObject("Success");
					// optJSONObject returns null when "message" is not an object, so a text
					// message is read as a string and the sign-in is not marked done.
					JSONObject user = success.optJSONObject("message");
					if (user == null) {
						message = success.getString("message");
					} else {
						// Each getString throws when its key is missing; isSignedIn is then never
						// set, though the values saved before that key stay saved.
						Utility.setUserId(mContext, user.getString(Tags.USER_ID));
						Utility.setAccessCodeToPref(mContext, user.getString(Tags.ACCESS_CODE));
						Utility.setUserEmailToPref(mContext, user.getString(Tags.EMAIL));
						Utility.setUserNameToPref(mContext, user.getString(Tags.USER_NAME));
						Utility.setUserImageToPref(mContext, user.getString(Tags.PROFILE_PIC));
						Utility.setNewUserToPref(mContext, user.getString(Tags.NEW_USER));
						isSignedIn = true;
					}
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

			if (isSignedIn) {
				// Users who skipped the intro before go straight on; the others see it first.
				if (Utility.getIntroSkipFromPref(mContext)) {
					openNext();
				} else {
					showIntro();
				}
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The four intro pages; their Skip/Start routes on and finishes this activity. */
	void showIntro() {
		// The pager replaces the form in the same layout, so the activity stays open until an
		// intro page routes on.
		scrLogin.setVisibility(View.GONE);
		pagerIntro.setVisibility(View.VISIBLE);
		pagerIntro.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return introPage(position);
			}

			@Override
			public int getCount() {
				// Fixed at four, so getItem is asked for positions 0 to 3.
				return 4;
			}
		});
	}

	/**
	 * As the intro's Skip does: a new user ("0") completes the profile first, others go home.
	 */
	void openNext() {
		Intent intent;
		// The new-user value stored at sign-in is compared without regard to case; only "0" leads
		// to the profile editor.
		if (Utility.getNewUserFromPref(mContext).equalsIgnoreCase("0")) {
			intent = new Intent(mContext, AccountProfileEdit.class);
		} else {
			intent = new Intent(mContext, MainHomeActivity.class);
		}
		startActivity(intent);
		// Finishing removes the sign-in screen, so Back from the next screen does not return to
		// it.
		finish();
	}

	Fragment introPage(int position) {
		return new ScreenSlidePageFragment(position);
	}

	/** Google sign-in done: post the account's email to social_login. */
	@Override
	protected void onPlusClientSignIn(GoogleApiClient googleApiClient) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The Google account name is sent as the email, followed by the same device params as
		// email sign-in.
		postParams.add(new BasicNameValuePair(Tags.EMAIL, Plus.AccountApi.getAccountName(googleApiClient)));
		addDeviceParams(postParams);
		send(WebUrl.social_login, postParams);
	}

	/**
	 * These PlusBaseActivity hooks are left empty, so progress, button state, sign-out and revoke
	 * change nothing on this screen.
	 */
	@Override
	protected void onPlusClientBlockingUI(boolean show) {
	}

	@Override
	protected void updateConnectButtonState() {
	}

	@Override
	protected void onPlusClientSignOut() {
	}

	@Override
	protected void onPlusClientRevokeAccess() {
	}

	@Override
	public void onConnectionSuspended(int i) {
	}
}
