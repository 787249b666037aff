/*
 * Shows other members' feed activities as markers on a Google map and lets the user open a feed's
 * details or ask to join it. onCreate requests the map asynchronously, and onMapReady configures
 * it and calls refreshViews. refreshViews clears memberList and starts MapActivityListTask, which
 * posts the user's id, access code and stored coordinates, fills memberList from the reply, then
 * on the UI thread adds one marker per member and moves the camera. Each marker's snippet packs
 * the fields that render later splits to fill the shared info-window view, whose Join action goes
 * through openAlertDialog to JoinFeedTask.
 */
package com.bralerio.feed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends BaseActionBarActivity implements
GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
	ImageView imgLeft;
	TextView txtHeader;
	GoogleMap mMap;
	/**
	 * Filled by MapActivityListTask on its background thread and read by addMarkersToMap on the UI
	 * thread; only refreshViews clears it, just before a new task starts.
	 */
	ArrayList<FeedListModel> memberList = new ArrayList<FeedListModel>();
	View mapView;
	/**
	 * Both views are inflated anew by every CustomInfoWindowAdapter constructor, so each new
	 * adapter replaces them; render rewrites them for whichever marker is shown.
	 */
	View mWindow; 
	View mContents; 



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Location");

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapBig);
		// mMap stays null until onMapReady runs, so nothing in onCreate touches the map.
		mapFragment.getMapAsync(this); 
		mapView = getSupportFragmentManager().findFragmentById(R.id.mapBig).getView();
		

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * load data from server
	 */
	public void refreshViews() {
		// Without a network only a toast appears: memberList keeps its old entries and the camera
		// is not moved, since that happens only in onPostExecute.
		if (Utility.isNetworkAvailable(mContext)) {
			memberList.clear();
			new MapActivityListTask().execute();
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.check_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills an info-window view from a marker. For example, title "Sam" and snippet
	 * "7_:_42_:_a.jpg_:_Running_:_Indoor" give userId 7, feedId 42 and the text "Running(In)".
	 */
	public void render(Marker marker, View view) {
		RoundedImageView imgProfie = (RoundedImageView) view.findViewById(R.id.imgProfile);
		TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
		TextView txtActivityType = (TextView) view.findViewById(R.id.txtActivityType);
		LinearLayout lltDetails = (LinearLayout) view.findViewById(R.id.lltDetails);
		LinearLayout lltJoin = (LinearLayout) view.findViewById(R.id.lltJoin);
		TextView txtFeedCount= (TextView) view.findViewById(R.id.txtFeedCount);
		TextView txtJoinStatus= (TextView) view.findViewById(R.id.txtJoinStatus);
		// snippet: userId, feedId, userImage, activityName, activityPlace
		// -1 keeps trailing empty fields, such as an empty activityPlace.
		String[] snippet = marker.getSnippet().split("_:_", -1);
		String title = marker.getTitle();
		final String userId = snippet[0];
		final String feedId = snippet[1];
		// Indices 0 to 4 rely on addMarkersToMap joining exactly five fields in this order.
		String details = snippet[3];

		// Any place other than "Indoor", in any case and including an empty one, is shown as
		// "(Out)".
		if(snippet[4].equalsIgnoreCase("Indoor")){
			details = details + "(In)";
		}else{
			details = details + "(Out)";
		}

		Utility.setProfileImage(mContext, imgProfie, snippet[2]);
		txtUserName.setText(title);
		txtActivityType.setText(details);

		// The Join row is hidden on the user's own activity, compared case-insensitively.
		if(Utility.getUserId(mContext).equalsIgnoreCase(userId))
			lltJoin.setVisibility(View.GONE);
		else
			lltJoin.setVisibility(View.VISIBLE);


		lltDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActivityDetails.class);
				intent.putExtra("userId", userId);
				intent.putExtra("feedId", feedId);
				startActivity(intent);
			}
		});

		lltJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is checked again at click time, so the user never gets a join dialog for
				// their own feed.
				if(!Utility.getUserId(mContext).equalsIgnoreCase(userId))
					openAlertDialog("Are you sure want to Join?", feedId, view);
			}
		});

	}

	/**
	 * Yes starts JoinFeedTask with the feed id and the info-window view, then closes the dialog;
	 * No, back or a touch outside only close it, with no request sent.
	 */
	public void openAlertDialog(String message, final String feedId, final View view) {

		Display display = getWindowManager().getDefaultDisplay();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.setCancelable(true);

		LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
		TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
		TextView btnYes = (TextView) dialog. findViewById(R.id.btnYes);
		TextView btnNo = (TextView) dialog. findViewById(R.id.btnNo);

		// The dialog layout's width is set from the default display, so it scales with the screen.
		Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
		Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);

		txtAlertTitle.setText(message);

		dialog.show();

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new JoinFeedTask(feedId, view).execute();
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}


	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setMyLocationButtonEnabled(true);  
		mMap.setMyLocationEnabled(true);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		// Loaded once the map is ready, so the markers and camera move have a map to go on.
		refreshViews();
	}
	

	/**
	 * Add markers for all the members of the data
	 */
	private void addMarkersToMap() {
		// Coordinates are stored as strings; a value that is not a number throws
		// NumberFormatException on the UI thread and no further markers are added.
		for (int i = 0; i < memberList.size(); i++) {
			LatLng mLatLong = new LatLng(Double.parseDouble(memberList.get(i).getLatitude()),
					Double.parseDouble(memberList.get(i).getLongitude()));

			MarkerOptions marker = new MarkerOptions()
			.position(mLatLong)
			.title(memberList.get(i).getUserName())
			.snippet(memberList.get(i).getUserId()+"_:_"+memberList.get(i).getFeedId()+"_:_"+memberList.get(i).getUserImage()+
					"_:_"+memberList.get(i).getActivityName()+"_:_"+memberList.get(i).getActivityPlace())
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
			.draggable(false);
			mMap.addMarker(marker);

		}
	}


	/**
	 * Because getInfoWindow returns a view, the map uses it for the whole window; the Maps API
	 * calls getInfoContents only when getInfoWindow returns null.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			mContents = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}
	}


	/**
	 * Shows a non-cancelable progress dialog, loads map members in the background and draws them
	 * on the UI thread.
	 */
	public class MapActivityListTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";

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
			// The key spelling "lattitude" is what the request sends; the same spelling is read
			// from each member in the reply.
			postParams.add(new BasicNameValuePair("userId", Utility
					.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility
					.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("lattitude", Utility
					.getLatitudeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("longitude", Utility
					.getLongitudeFromPref(mContext)));

			JSONObject jObj = jParser.makeHttpRequest(WebUrl.getMapData,
					JsonParser.POST, postParams);

			try {
				Log.d("MapActivityListTask Resp", jObj.toString());

				// The branch depends only on whether the serialized reply contains the text
				// "Success"; if it has no "Success" object holding a "message" array,
				// getJSONObject throws and the catch marks failure.
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					if (members.length() > 0) {
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							FeedListModel data = new FeedListModel();
							data.setUserId(j.getString("userId"));
							// The feed id is taken from the reply's "feedUserId" key.
							data.setFeedId(j.getString("feedUserId"));
							data.setUserName(j.getString("userName"));
							data.setUserImage(j.getString("profileImage"));
							data.setActivityName(j.getString("activityName"));
							data.setActivityPlace(j.getString("activityPlace"));
							data.setLatitude(j.getString("lattitude"));
							data.setLongitude(j.getString("longitude"));

							memberList.add(data);
						}
					}
				} else {
					isSuccess = false;
					message = jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null)
				if (pDialog.isShowing())
					pDialog.dismiss();
			if (isSuccess) {
				if (memberList.size() > 0) {
					addMarkersToMap();
					// The new adapter inflates fresh views for mWindow and mContents.
					mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				}
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			LatLng mLatLong = new LatLng(Double.parseDouble(Utility.getLatitudeFromPref(mContext)),
					Double.parseDouble(Utility.getLongitudeFromPref(mContext)));
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(mLatLong)
			.zoom(10) 
			.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		// Fills mWindow with this marker's data before the map asks the adapter for the info
		// window; the println writes the raw snippet to standard output.
		render(marker, mWindow);
		System.out.println(marker.getSnippet());
		// Returning false leaves the map's default behaviour: it centres the marker and opens its
		// info window, drawn by CustomInfoWindowAdapter.
		return false;
	}

	/**
	 * Clicking the info window itself does nothing.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}


	/**
	 * AsyncTask for joining feed
	 */
	public class JoinFeedTask extends AsyncTask<Void, Void, Void> {
		/**
		 * onPreExecute replaces this dialog with a new one before showing it.
		 */
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		String feedId = "";
		View view;

		/**
		 * Keeps the feed id to post and the info-window view whose txtJoinStatus is changed to
		 * "Pending" after a successful join.
		 */
		public JoinFeedTask(String mFeedId, View mView) {
			this.feedId = mFeedId;
			this.view = mView;
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Joining...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId", Utility
					.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility
					.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("feedId", feedId));

			JSONObject jObj = jParser.makeHttpRequest(WebUrl.joinFeed,
					JsonParser.POST, postParams);

			try {
				Log.d("JoinFeedTask Resp", jObj.toString());

				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					message = jObj.getJSONObject("Success").getString("message");

					// view is a UI widget, so the text change is posted to the UI thread instead
					// of being made from the background thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							TextView txtView= (TextView) view.findViewById(R.id.txtJoinStatus);
							txtView.setText("Pending");
						}
					});

				} else {
					isSuccess = false;
					message = jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null)
				if (pDialog.isShowing())
					pDialog.dismiss();

			// The toast shows the server's message on success or failure alike; after an exception
			// it shows whatever message held, possibly "".
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
