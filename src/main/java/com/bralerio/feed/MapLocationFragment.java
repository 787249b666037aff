/*
 * Shows feed entries from a web service as markers on a map, with a custom popup that follows the
 * selected marker. refreshViews starts MapActivityListTask, which fills memberList;
 * addMarkersToMap then packs each entry's fields into a marker snippet that render and onClick
 * split apart again. A marker click stores the marker and its position, and a layout listener
 * records the popup's size. A main-thread runnable started in onViewCreated reads both every 16 ms
 * to place the popup above the marker. The popup's Join action goes through a confirm dialog to
 * JoinFeedTask.
 */
package com.bralerio.feed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapLocationFragment extends MapFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener{
	Context mContext;
	GoogleMap mMap;
	/**
	 * Layout params of the popup inside its AbsoluteLayout parent, obtained once and reused; the
	 * position updater changes only x and y and sets them back.
	 */
	AbsoluteLayout.LayoutParams overlayLayoutParams;
	/**
	 * Popup height and half its width in pixels, written by InfoWindowLayoutListener. They stay 0
	 * until the popup has been laid out once.
	 */
	int popupYOffset;
	int popupXOffset;
	View infoWindowContainer;
	/**
	 * Map position of the selected marker. It is null until the first marker click, and the
	 * position updater skips work while it is null.
	 */
	LatLng trackedPosition;
	Handler handler;
	ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;
	Runnable positionUpdaterRunnable;
	static final int ANIMATION_DURATION = 500;
	/**
	 * Milliseconds between popup position checks, roughly one frame at 60 frames per second.
	 */
	static final int POPUP_POSITION_REFRESH_INTERVAL = 16;
	int markerHeight=39; // marker icon height
	LinearLayout lltDetails,lltJoin;
	/**
	 * Filled by MapActivityListTask off the main thread and read in onPostExecute on the main
	 * thread.
	 */
	ArrayList<FeedListModel> memberList = new ArrayList<FeedListModel>();
	/**
	 * Set by onMarkerClick before the popup is first made visible; onClick reads its snippet for
	 * the ids.
	 */
	Marker currentMarker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map view from MapFragment is nested inside this layout, so the popup container sits
		// in the same hierarchy above the map.
		View rootView = inflater.inflate(R.layout.fragment_map, null);
		FrameLayout containerMap = (FrameLayout)rootView.findViewById(R.id.container_map);
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		containerMap.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		mMap = getMap();		
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setMapToolbarEnabled(true);
		mMap.setMyLocationEnabled(true);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.clear();
		/************************** for custom window */
		infoWindowContainer = rootView.findViewById(R.id.container_popup);
		infoWindowLayoutListener = new InfoWindowLayoutListener();
		// Keeps popupXOffset and popupYOffset matched to the popup's size, which changes as render
		// fills it with different text.
		infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListener);
		overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();

		lltDetails = (LinearLayout)infoWindowContainer.findViewById(R.id.lltDetails);
		lltJoin = (LinearLayout)infoWindowContainer.findViewById(R.id.lltJoin);
		lltDetails.setOnClickListener(this);
		lltJoin.setOnClickListener(this);
		// The fetch starts before onViewCreated creates the handler. It reports back through
		// AsyncTask, not through the handler, so the handler is not needed yet.
		refreshViews();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		handler = new Handler(Looper.getMainLooper());
		positionUpdaterRunnable = new PositionUpdaterRunnable();
		// Posted only once here; PositionUpdaterRunnable reposts itself, so this starts a loop
		// that lasts until onDestroyView removes it.
		handler.post(positionUpdaterRunnable);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering both stops the layout listener and the 16 ms loop from touching views
		// after they are gone.
		infoWindowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(infoWindowLayoutListener);
		handler.removeCallbacks(positionUpdaterRunnable);
		handler = null;

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lltDetails:			
			Intent i=new Intent(mContext, ActivityDetails.class); 
			// Snippet field 0 is the owner's user id and field 1 is the feed id, in the order
			// addMarkersToMap writes them.
			i.putExtra("userId", currentMarker.getSnippet().split("_:_")[0]);
			i.putExtra("feedId", currentMarker.getSnippet().split("_:_")[1]);
			startActivity(i);
			break;
		case R.id.lltJoin:
			// Own entries are skipped here as well as hidden in render; the comparison ignores
			// case.
			if(!Utility.getUserId(mContext).equalsIgnoreCase(currentMarker.getSnippet().split("_:_")[0])){
				openAlertDialog("Are you sure want to Join?", currentMarker.getSnippet().split("_:_")[1], infoWindowContainer);
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void onMapClick(LatLng latLng) {
		// Hiding the popup also pauses repositioning, because the updater only moves a visible
		// popup.
		infoWindowContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		mMap.getUiSettings().setMapToolbarEnabled(true);
		Projection projection = mMap.getProjection();
		trackedPosition = marker.getPosition();
		Point trackedPoint = projection.toScreenLocation(trackedPosition);
		// Moves the camera target up by half the popup height, so the marker lands below centre
		// with room for the popup above it. Example: a marker at screen y 800 with a 300 px popup
		// gives target y 650, so after the animation the marker sits 150 px below centre.
		trackedPoint.y -= popupYOffset/2;
		LatLng newCameraLocation = projection.fromScreenLocation(trackedPoint);
		mMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraLocation), ANIMATION_DURATION, null);
		/* for custom window	*/
		currentMarker = marker;
		render(marker, infoWindowContainer);
		infoWindowContainer.setVisibility(View.VISIBLE);
	    // Returning true keeps the map's default marker handling (centring the marker, its own
	    // info window) from running over the offset animation and the popup.
	    return true;
	}

	/***************************************** custom window ***/
	public void render(Marker marker, View view) {
		RoundedImageView imgProfie = (RoundedImageView) view.findViewById(R.id.imgProfile);
		TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
		TextView txtActivityType = (TextView) view.findViewById(R.id.txtActivityType);
		lltDetails = (LinearLayout) view.findViewById(R.id.lltDetails);
		lltJoin = (LinearLayout) view.findViewById(R.id.lltJoin);
		TextView txtFeedCount = (TextView) view.findViewById(R.id.txtFeedCount);
		TextView txtJoinStatus = (TextView) view.findViewById(R.id.txtJoinStatus);
		
		String snippet = marker.getSnippet();		
		// Fields are read back by position, so their order must match addMarkersToMap: userId,
		// feedId, profileImage, activityName, activityPlace, status, feedCount.
		String snippetCustom[]= snippet.split("_:_");

		String title = marker.getTitle();
		String userId = snippetCustom[0];
		String feedId = snippetCustom[1];
		String profileImage = snippetCustom[2];
		String activityName = snippetCustom[3];
		String activityType = snippetCustom[4];
		String status = snippetCustom[5];
		String feedCount = snippetCustom[6];

		// Any place other than Indoor, ignoring case, counts as outdoor. Name Yoga with place
		// indoor shows Yoga(In); with place Park it shows Yoga(Out).
		if(activityType.equalsIgnoreCase("Indoor")){
			activityType=activityName+"(In)";
		}else{
			activityType=activityName+"(Out)";
		}
		
		Utility.setProfileImage(mContext, imgProfie, profileImage);
		txtUserName.setText(title);
		txtActivityType.setText(activityType);
		txtJoinStatus.setText(status);
		txtFeedCount.setText(feedCount);
		// Users do not see Join on their own entries.
		if(Utility.getUserId(mContext).equalsIgnoreCase(userId)){
			lltJoin.setVisibility(View.GONE);
		}else{
			lltJoin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on every layout pass of the view tree, so the offsets follow size changes after render
	 * sets new text.
	 */
	class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override public void onGlobalLayout() {
			popupXOffset = infoWindowContainer.getWidth() / 2;
			popupYOffset = infoWindowContainer.getHeight();
		}
	}

	class PositionUpdaterRunnable implements Runnable {
		/**
		 * Starting at Integer.MIN_VALUE makes the first check differ from any real screen point,
		 * so the popup is always placed on the first pass.
		 */
		int lastXPosition = Integer.MIN_VALUE;
		int lastYPosition = Integer.MIN_VALUE;
		@Override public void run() {
			// Reposting first keeps the loop going every 16 ms whichever branch below is taken.
			handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
			
			if (trackedPosition != null && infoWindowContainer.getVisibility() == View.VISIBLE) {
				Point targetPosition = getMap().getProjection().toScreenLocation(trackedPosition);
				// Layout params are reapplied only when the marker's screen point has changed,
				// which avoids a relayout on every tick while the map is still.
				if (lastXPosition != targetPosition.x || lastYPosition != targetPosition.y) {
					overlayLayoutParams.x = targetPosition.x - popupXOffset;
					// Centres the popup horizontally on the marker and puts its bottom edge 69 px
					// above the marker point (39 plus 30). Example: a marker at (540, 900) with a
					// 400x300 popup gives x 340 and y 531.
					overlayLayoutParams.y = targetPosition.y - popupYOffset - markerHeight - 30 ;
					
					infoWindowContainer.setLayoutParams(overlayLayoutParams);
					this.lastXPosition = targetPosition.x;
					this.lastYPosition = targetPosition.y;
				}
			}
		}
	}

	public void refreshViews() {
		if (Utility.isNetworkAvailable(mContext)) {
			// Cleared before the task starts so a repeated refresh does not add entries twice.
			// Without a network, the list and the map are left as they are.
			memberList.clear();
			MapActivityListTask mapActivityListTask = new MapActivityListTask();
			mapActivityListTask.execute();
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
		}
	}

	private void addMarkersToMap() {
		
		for(int i=0;i<memberList.size();i++){
			// Coordinates arrive as strings. A value that is not a number makes parseDouble throw
			// NumberFormatException here, on the main thread.
			LatLng mLatLong=new LatLng(Double.parseDouble(memberList.get(i).getLatitude()), Double.parseDouble(memberList.get(i).getLongitude()));
			// The seven fields are joined with _:_, and render and onClick split on the same
			// separator.
			MarkerOptions marker= new MarkerOptions().position(mLatLong).
					title(memberList.get(i).getUserName()).snippet(
							memberList.get(i).getUserId()+"_:_"
					+memberList.get(i).getFeedId()+"_:_"
					+memberList.get(i).getUserImage()+"_:_"
					+memberList.get(i).getActivityName()+"_:_"
					+memberList.get(i).getActivityPlace()+"_:_"
					+memberList.get(i).getStatus()+"_:_"
					+memberList.get(i).getFeedCount())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false).
					infoWindowAnchor(-10, -10);
			mMap.addMarker(marker);
		}
	}
	public class MapActivityListTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Built with mContext, so the task can only be created after onCreate has set it.
		 */
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams= new ArrayList<BasicNameValuePair>();
		boolean isSuccess=false;
		String  message ="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if(pDialog!=null){
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();
			// Sends the user's id, access code and stored coordinates, all obtained through
			// Utility.
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("lattitude", Utility.getLatitudeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("longitude", Utility.getLongitudeFromPref(mContext)));
			JSONObject jObj=jParser.makeHttpRequest(WebUrl.getMapData, JsonParser.POST, postParams);
			try {
				Log.d("MapActivityListTask Resp",jObj.toString());

				// Success means the text Success appears anywhere in the reply; the entries are
				// then read from the array under Success.message. Otherwise the error text comes
				// from Failure.message.
				if(jObj.toString().contains("Success")){
					isSuccess=true;
					JSONArray members=jObj.getJSONObject("Success").getJSONArray("message");
					if(members.length()>0){
						for (int i=0;i<members.length();i++){
							JSONObject j=members.getJSONObject(i);
							FeedListModel data= new FeedListModel();
							data.setUserId(j.getString("userId"));
							data.setFeedId(j.getString("feedUserId"));						
							data.setUserName(j.getString("userName"));
							data.setUserImage(j.getString("profileImage"));
							data.setStatus(j.getString("joinStatus"));
							data.setFeedCount(j.getString("feedCount"));
							data.setActivityName(j.getString("activityName"));
							data.setActivityPlace(j.getString("activityPlace"));
							data.setLatitude(j.getString("lattitude"));
							data.setLongitude(j.getString("longitude"));
							memberList.add(data);
						}
					}
				}else{
					isSuccess=false;
					message= jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null reply or missing keys end up here. Only an empty message is replaced, so
				// a Failure message that was already read is kept.
				isSuccess=false;
				// No reply, or one without the expected keys: the failure still shows.
				if(message.isEmpty()) message=mContext.getString(R.string.check_internet);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			// Markers are drawn only for a successful, non-empty list; a failure shows the message
			// instead.
			if(isSuccess){
				if(memberList.size()>0){
					addMarkersToMap();
				}
			}else{
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			

				// The camera moves to the stored coordinates at zoom 10 whether or not the fetch
				// succeeded.
				LatLng mLatLong= new LatLng(Double.parseDouble(Utility.getLatitudeFromPref(mContext)), 
						Double.parseDouble(Utility.getLongitudeFromPref(mContext)));
				CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLong).zoom(10).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		}
	}
	public void openAlertDialog(String message, final String feedId, final View view){
		Display display = MapLocationFragment.this.getActivity().getWindowManager().getDefaultDisplay();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No title and a transparent window background, so only the dialog_yes_no layout shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.setCancelable(true);

		LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
		TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
		TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
		TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);
		Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);

		Utility.applyTypeface(lltDialogAlert, GlobalApp.fontHelveticaNeueNormal);
		txtAlertTitle.setText(message);

		dialog.show();

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// The popup view is passed along so the task can mark it Pending after a
				// successful join.
				JoinFeedTask joinFeedTask = new JoinFeedTask(feedId,view);
				joinFeedTask.execute();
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
	//Join Request at background
	public class JoinFeedTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams= new ArrayList<BasicNameValuePair>();
		boolean isSuccess=false;
		String  message ="";
		String feedId="";
		View view;
		public JoinFeedTask(String mFeedId, View mView) {
			this.feedId=mFeedId;
			this.view=mView;
		}

		@Override
		protected void onPreExecute() {
			// A fresh dialog replaces the one built with the field, so onPostExecute dismisses the
			// one shown here.
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Joining...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("feedId", feedId));
			JSONObject jObj=jParser.makeHttpRequest(WebUrl.joinFeed, JsonParser.POST, postParams);
			try {
				Log.d("JoinFeedTask Resp", jObj.toString());

				// Uses the same reply check as the map fetch: the text Success anywhere counts as
				// success, and its message is shown later.
				if(jObj.toString().contains("Success")){
					isSuccess=true;												
					message=jObj.getJSONObject("Success").getString("message");
					// doInBackground runs off the main thread, so the status label is changed
					// through runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView txtJoinStatus = (TextView) view.findViewById(R.id.txtJoinStatus);
							txtJoinStatus.setText("Pending");
						}
					});
				}else{
					isSuccess=false;
					message=jObj.getJSONObject("Failure").getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess=false;
			}		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			// The toast shows the server's message for both outcomes.
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}
}
