/*
 * Shows a full-screen splash while it starts the chat service and requests push registration, then
 * picks the next screen after a timed count. Two handler and runnable pairs post each other in
 * turn. Each tick adds 20 to a shared counter and passes it to progressUpdate. At 100 the code
 * routes on the access code read at start-up and on the new-user preference. onBackPressed removes
 * pending ticks and finishes the activity.
 */
package com.bralerio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.bralerio.account.AccountProfileEdit;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;

public class SplashScreen extends ActionBarActivity {

	public int SPLASH_TIMING = 500;
	int progressUpdate = 0;
	Handler handler;
	Runnable runnable;
	Handler handler1;
	Runnable runnable1;
	Context mContext;
	String accessCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
		mContext = this;

		try {
			Utility.changeStatus_NavBarColors(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read once here; progressUpdate checks this copy, so a code stored during the splash is
		// not seen.
		accessCode = Utility.getAccesCodeFromPref(mContext);
		ChatService.initIfNeed(this);
		getRegIdForGCM();

		// Two runnables post each other alternately, advancing the progress by 20 on each tick
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				// Both runnables add to this one counter; they never run at once, since each is
				// only posted by the other.
				progressUpdate = progressUpdate + 20;
				progressUpdate(progressUpdate);
				// The tick that navigated has finished the activity; the chain stops there.
				if (!isFinishing()) handler1.postDelayed(runnable1, SPLASH_TIMING);
			}
		};

		handler1 = new Handler();
		runnable1 = new Runnable() {
			public void run() {
				progressUpdate = progressUpdate + 20;
				progressUpdate(progressUpdate);
				if (!isFinishing()) handler.postDelayed(runnable, SPLASH_TIMING);
			}
		};


		// Only the first tick is posted here; with SPLASH_TIMING at 500 the counter reaches 20,
		// 40, 60, 80 and 100 at about 500, 1000, 1500, 2000 and 2500 ms.
		handler.postDelayed(runnable, SPLASH_TIMING);

	}
	//Update Progress
	public void progressUpdate(int update){
		// The fifth tick navigates and finishes this activity, so no tick follows it.
		if(update==100){

			// TextUtils.isEmpty counts both null and "" as no access code, which sends the user to
			// the location splash.
			if(TextUtils.isEmpty(accessCode)){
				Intent i = new Intent(getApplicationContext(), SplashFusedLocation.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();

			} else {
				// These two routes leave through onBackPressed, which also removes any pending
				// tick before finishing.
				if(Utility.getNewUserFromPref(mContext).equalsIgnoreCase("0")){
					Intent i = new Intent(getApplicationContext(), AccountProfileEdit.class);
					startActivity(i);
					onBackPressed();
				}else{
					Intent i = new Intent(getApplicationContext(), MainHomeActivity.class);
					startActivity(i);
					onBackPressed();
				}
			}
		}
	}
	public void getRegIdForGCM() {
		try {
			/// GCM Service
			final String reg_id = GCMRegistrar.getRegistrationId(this);
			// An empty stored registration id means none is held yet, so registration is requested
			// with the sender id; otherwise the existing id is kept.
			if (reg_id.equals("")) {
				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
			} else {
				Log.v("GCM", "Already registered");
			}
			System.out.println("REG_ID in Splash -> "+reg_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Removing both callbacks stops the alternating chain from posting again once the
			// activity is closing.
			handler.removeCallbacks(runnable);
			handler1.removeCallbacks(runnable1);
			finish();
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
