/*
 * Shows another user's profile read-only and lets the viewer open that user's followers and
 * following lists. onCreate binds the views, locks the edit fields, reads the viewed user's id
 * from the "userId" intent extra and, when a network is available, starts UserProfileTask. That
 * task posts to WebUrl.viewProfile on a background thread, fills the shared ProfileModel, and
 * copies it into the views in onPostExecute. onResume sends the user back to SplashFusedLocation
 * whenever no access code is stored. FollowUserAsync posts a follow flag to WebUrl.followUser and,
 * on success, writes that flag back into the same ProfileModel.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.SplashFusedLocation;
import com.bralerio.helper.CircleProgressBar;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountProfileOthers extends BaseActionBarActivity 
{
	LinearLayout lltAccountMain,lltFollowers,lltFollowing, lltFitnessPro;
	LinearLayout lltFollow;
	TextView txtHeader,txtEmail,txtGender,txtLocation,txtTotalFollowers,txtTotalFollowing,txtTotalActivity, txtFollow;
	EditText edtUserName,edtMobile,edtAge,edtBio, edtAffiliation, edtGoals, edtFavoriteActivities, edtFavWorkout;
	ImageView imgLeft,imgFollow;
	RoundedImageView imgProfile;

	/**
	 * Id of the profile being viewed; both tasks send it and both list screens receive it.
	 * Comparing it, ignoring case, with the stored user id tells whether the viewer is looking at
	 * their own profile.
	 */
	String userId = "";

	CircleProgressBar progressBar;
	
/**
 * Written by UserProfileTask on its background thread and read only in that task's onPostExecute;
 * FollowUserAsync changes just its follow flag.
 */
ProfileModel data = new ProfileModel();
	/**
	 * Kept so onDestroy can reach the running task's dialog; it stays null when no network was
	 * found at start.
	 */
	UserProfileTask profileTask;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		try
		{
			progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
			lltAccountMain = (LinearLayout) findViewById(R.id.lltAccountMain);
			lltFollowers = (LinearLayout) findViewById(R.id.lltFollowers);
			lltFollowing = (LinearLayout) findViewById(R.id.lltFollowing);
			lltFitnessPro = (LinearLayout) findViewById(R.id.lltFitnessPro);
			
			
			txtHeader = (TextView)findViewById(R.id.txtHeader);
			imgLeft = (ImageView)findViewById(R.id.imgLeft);
			lltFollow = (LinearLayout) findViewById(R.id.lltFollow);
			
			imgProfile = (RoundedImageView)findViewById(R.id.imgProfile);
			edtUserName = (EditText)findViewById(R.id.edtUserName);
			txtEmail = (TextView)findViewById(R.id.txtEmail);
			edtMobile = (EditText) findViewById(R.id.edtMobile);
			edtAge = (EditText) findViewById(R.id.edtAge);
			txtTotalFollowers = (TextView)findViewById(R.id.txtTotalFollowers);
			txtTotalFollowing = (TextView)findViewById(R.id.txtTotalFollowing);
			txtTotalActivity = (TextView)findViewById(R.id.txtTotalActivity);
			edtBio = (EditText)findViewById(R.id.edtBio);
			txtGender = (TextView)findViewById(R.id.txtGender);
			txtLocation = (TextView)findViewById(R.id.txtLocation);
			edtAffiliation = (EditText)findViewById(R.id.edtAffiliation);
			edtGoals = (EditText)findViewById(R.id.edtGoals);
			edtFavoriteActivities = (EditText)findViewById(R.id.edtFavoriteActivities);
			edtFavWorkout = (EditText)findViewById(R.id.edtFavWorkout);
			imgFollow = (ImageView) findViewById(R.id.imgFollow);
			txtFollow = (TextView) findViewById(R.id.txtFollow);


			Utility.applyTypeface(lltAccountMain, GlobalApp.fontHelveticaNeueNormal);
			
			txtHeader.setText("Profile");
			imgLeft.setImageResource(R.drawable.back_icon);
			
			// Disabling every edit field turns the shared account layout into a view-only profile.
			Utility.disableEditText(edtUserName);
			Utility.disableEditText(edtMobile);
			Utility.disableEditText(edtAge);
			Utility.disableEditText(edtBio);
			Utility.disableEditText(edtAffiliation);
			Utility.disableEditText(edtFavoriteActivities);
			Utility.disableEditText(edtFavWorkout);
			Utility.disableEditText(edtGoals);

			// The follow row is hidden here, yet onPostExecute still sets its icon and text for
			// other users' profiles.
			lltFitnessPro.setVisibility(View.GONE);
			userId = getIntent().getStringExtra("userId");

			lltFollow.setVisibility(View.GONE);


			// With no network no request is made and the screen keeps the layout's own values.
			if (Utility.isNetworkAvailable(mContext)) {
				(profileTask = new UserProfileTask()).execute();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
			}
			
			lltFollowers.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(mContext, FindPeopleListPager.class);
					// Tab index 0 opens the pager on its first page and the following-row listener
					// passes 1; both pass the viewed user's id so the lists belong to that user.
					intent.putExtra(FindPeopleListPager.TAG, 0);
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			
			
			lltFollowing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(mContext, FindPeopleListPager.class);
					intent.putExtra(FindPeopleListPager.TAG, 1);
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			
			imgLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					onBackPressed();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the profile of userId and fills the screen; the progress bar and a non-cancelable
	 * dialog cover the screen until onPostExecute.
	 */
	public class UserProfileTask extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		Bitmap imageBmp = null;
		/**
		 * Set on the background thread and read in onPostExecute; while it stays false the views
		 * keep their layout values.
		 */
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if (pDialog != null) {
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{	
			JsonParser jParser = new JsonParser();
			// myUserId is sent only for someone else's profile, and the same comparison later
			// decides whether the follow icon and text are set.
			if(!userId.equalsIgnoreCase(Utility.getUserId(mContext)))
			{
				postParams.add(new BasicNameValuePair("myUserId", Utility.getUserId(mContext)));
			}
			postParams.add(new BasicNameValuePair("userId",userId));
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.viewProfile, JsonParser.POST, postParams);
			
			try
			{
				// Success is detected by searching the whole response text, so any reply
				// containing "Success" enters this branch. A missing key below throws, and the
				// catch then sets isSuccess false even though data may already be partly filled.
				if(jObj.toString().contains("Success"))
				{
					Log.d("UserProfileTask Resp", jObj.toString());
					isSuccess = true;
					
					JSONObject members = jObj.getJSONObject("Success").getJSONObject("message");
					data.setEmail(members.getString("email"));
					data.setUserName(members.getString("userName"));
					data.setMobile(members.getString("mobile"));
					data.setProfilePicture(members.getString("profilePicture"));
					data.setAge(members.getString("age"));
					// Only "m" in either case becomes "Male"; any other value, for example "f" or
					// "", becomes "Female".
					data.setGender(members.getString("gender").equalsIgnoreCase("m") ? "Male" : "Female");
					data.setLocation(members.getString("location"));
					data.setAffiliation(members.getString("affiliation"));
					data.setGoals(members.getString("goals"));
					data.setFavActivitiy(members.getString("favActivitiy"));
					data.setFavWorkout(members.getString("favWorkout"));
					data.setBio(members.getString("bio"));
					data.setRepRating(members.getString("repRating"));
					data.setTotalFollower(members.getString("totalFollowers"));
					data.setTotalFollowing(members.getString("totalFollowing"));
					data.setTotalActivity(members.getString("totalActivity"));
					data.setFitnessPro(members.getString("fitnessPro"));
					data.setApprovedFitnessPro(members.getString("approvedFitnessPro"));
					// The follow flag is optional in the reply and is only copied when present;
					// otherwise data keeps its earlier value.
					if(members.has("isFollowing"))
					data.setIsFollowing(members.getString("isFollowing"));

				}
				else 
				{
					isSuccess = false;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isSuccess = false;
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. The dialog is dismissed only if still showing, because onDestroy
		 * may already have closed it.
		 */
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			progressBar.setVisibility(View.GONE);

			if(isSuccess)
			{
				Utility.setProfileImage(mContext, imgProfile, data.getProfilePicture());
				edtUserName.setText(data.getUserName());
				txtEmail.setText(data.getEmail());
				edtMobile.setText(data.getMobile());
				edtMobile.setHint(data.getMobile());
				txtTotalFollowers.setText(data.getTotalFollower());
				txtTotalFollowing.setText(data.getTotalFollowing());
				txtTotalActivity.setText(data.getTotalActivity());
				edtAge.setText(data.getAge());
				edtBio.setText(data.getBio());
				txtGender.setText(data.getGender());
				txtLocation.setText(data.getLocation());
				edtAffiliation.setText(data.getAffiliation());
				edtGoals.setText(data.getGoals());
				edtFavoriteActivities.setText(data.getFavActivitiy());
				edtFavWorkout.setText(data.getFavWorkout());

				// The follow state is shown only when viewing another user. A flag of "1" means
				// already following: blue icon and "Unfollow"; any other value gives the gray icon
				// and " Follow ".
				if(!userId.equalsIgnoreCase(Utility.getUserId(mContext)))
				{
				imgFollow.setImageResource(data.getIsFollowing().equalsIgnoreCase("1") ? R.drawable.follow_blue : R.drawable.follow_gray);
				txtFollow.setText(data.getIsFollowing().equalsIgnoreCase("1") ? "Unfollow" : " Follow ");
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first one right after onCreate. By then the profile
		// task may already be running when the activity is sent to the splash screen and finished.
		if(TextUtils.isEmpty(Utility.getAccesCodeFromPref(mContext)))
		{
			Intent i = new Intent(mContext, SplashFusedLocation.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A load still running when the screen goes (turned, or closed for a missing access code)
		// closes its dialog with it; its onPostExecute then finds the dialog closed.
		if (profileTask != null && profileTask.pDialog.isShowing()) {
			profileTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		// finish is called after the default back handling so this screen is closed either way.
		super.onBackPressed();
		finish();
	}

	/**
	 * Sends the current user as userId and the viewed user as followerId, together with the
	 * requested flag. On a reply containing "Success" it stores that flag in data and shows the
	 * server's message. Otherwise message stays empty and the toast shows no text.
	 */
	public class FollowUserAsync extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		/**
		 * The "0" default is always replaced by the constructor argument.
		 */
		String isFollowing = "0", message = "";

		public FollowUserAsync(String mIsFollowing) {
			this.isFollowing = mIsFollowing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if (pDialog != null) {
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("followerId",userId));
			postParams.add(new BasicNameValuePair("isFollowing",isFollowing));

			JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser, JsonParser.POST, postParams);
			try
			{
				Log.d("Follow Resp", jObj.toString());
				if(jObj.toString().contains("Success")) {
					message = jObj.getJSONObject("Success").getString("message");
					data.setIsFollowing(isFollowing);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
		}
	}
}
