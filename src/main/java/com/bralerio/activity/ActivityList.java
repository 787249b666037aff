/*
 * Shows one of three activity lists for the signed-in user: upcoming, completed, or incoming join
 * requests. The list is picked by comparing the whichTab argument with entries 0, 1 and 2 of
 * ActivityListPager.CONTENT. refreshViews starts the matching background task. That task posts
 * user id, access code and the current UTC date and time to the url argument, turns the Success
 * message array into ActivityListModel rows, and swaps them into memberList under a fresh adapter.
 * Accepting a request posts the decision, then runs a chat chain (chatLogin, then createGroup,
 * updateGroup or update) that shares pDialog, groupName and isChatRetried and ends by dismissing
 * the dialog and reloading.
 */
package com.bralerio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.CircleProgressBar;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityList extends Fragment{
	LinearLayout lltHeaderActionbar, lltFeedMain;
	ImageView imBack, iv_Add;
	TextView txtTitle, txtNoData;
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Set by the swipe listener and cleared nowhere in this class, so after the first swipe every
	 * later load skips the progress bar and the upcoming-list dialog.
	 */
	boolean isSwipeRefresh = false;
	Context mContext;
	CircleProgressBar progressBar;
	ListView m_ll_member;
	/**
	 * Rows on screen. Each list task clears and refills this same object, and RequestsListAdapter
	 * keeps a reference to it, so removing a row there also removes it here.
	 */
	ArrayList<ActivityListModel> memberList = new ArrayList<ActivityListModel>();
	/**
	 * Endpoint that all three list tasks post to; read from the arguments in onCreate.
	 */
	String url = "";
	/**
	 * Compared case-insensitively with ActivityListPager.CONTENT; a label matching none of the
	 * first three entries starts no load.
	 */
	String whichTab = "";
	/**
	 * Chat group name for the request being accepted. RequestAcceptRejectAsync rebuilds it on each
	 * run, and the chat chain receives it as a parameter.
	 */
	String groupName = "";
	/**
	 * Fragment-wide dialog replaced by each RequestAcceptRejectAsync and dismissed by the chat
	 * callbacks at the end of an accept. UpcomingListTask uses its own field of the same name
	 * instead.
	 */
	ProgressDialog pDialog;
	// Set once a failed chat step of an accepted request has been tried again.
	boolean isChatRetried = false;
	Display display;

	/**
	 * Stores endpoint and tab label in the argument bundle, which onCreate reads back and which is
	 * kept when the fragment is re-created.
	 */
	public static ActivityList newInstance(String url, String whichTab) {
		ActivityList fragment = new ActivityList();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("whichTab", whichTab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		try {
			// With no arguments both fields keep their empty defaults, and refreshViews then
			// starts no task.
			if (getArguments() != null) {
				url = getArguments().getString("url");
				whichTab = getArguments().getString("whichTab");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_feed, container, false);
		mContext = getActivity();
		display = getActivity().getWindowManager().getDefaultDisplay();
		lltHeaderActionbar = (LinearLayout) view.findViewById(R.id.lltHeaderActionbar);
		lltFeedMain = (LinearLayout) view.findViewById(R.id.lltFeedMain);
		progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		mSwipeLayout.setDistanceToTriggerSync(200);
		// A swipe marks the load as swipe-driven, so the tasks leave the spinning to the swipe
		// layout, which each task stops in onPostExecute.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isSwipeRefresh = true;
				refreshViews();
			}
		});

		// Starting the load before the list and empty-text views are looked up below works because
		// onPostExecute runs on the main thread, and so only after this method has returned.
		refreshViews();
		lltHeaderActionbar.setVisibility(View.GONE);
		Utility.applyTypeface(lltFeedMain, GlobalApp.fontHelveticaNeueNormal);
		m_ll_member = (ListView) view.findViewById(R.id.ll_member);
		txtNoData = (TextView) view.findViewById(R.id.txtNoData);

		return view;
	}
	
	/**
	 * Offline, only a toast is shown and no task starts, so a swipe's refresh indicator keeps
	 * spinning until a later load stops it.
	 */
	public void refreshViews() {
		if (Utility.isNetworkAvailable(mContext)) {
			if(whichTab.equalsIgnoreCase(ActivityListPager.CONTENT[0])){
				new UpcomingListTask().execute();
			}
			if(whichTab.equalsIgnoreCase(ActivityListPager.CONTENT[1])){
				new CompletedListTask().execute();
			}
			if(whichTab.equalsIgnoreCase(ActivityListPager.CONTENT[2])){
				new RequestListTask().execute();
			}
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume() {
		// Reloads on return only when RateActivity's static flag is set; nothing in this class
		// clears it, so once set, every resume reloads.
		if (RateActivity.isRatedSuccessfully) {
			refreshViews();
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * Loads upcoming activities; the only list task that also shows a blocking dialog while
	 * loading.
	 */
	public class UpcomingListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Its own dialog, separate from the fragment's pDialog, created with the task and
		 * dismissed in onPostExecute.
		 */
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		// Filled in the background; the shown list takes it in onPostExecute.
		ArrayList<ActivityListModel> found = new ArrayList<ActivityListModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isSwipeRefresh){
				progressBar.setVisibility(View.VISIBLE);
				pDialog.setMessage("Processing...");
				pDialog.setCancelable(false);
				if (pDialog != null) {
					pDialog.show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

			String currentDateFromPhone = Info.dbDateTimeFormat1.format(Calendar.getInstance().getTimeInMillis());
			String currentDateFromPhoneUTC = Utility.getUTCFromDateTime(currentDateFromPhone);
			// The phone time, formatted with Info.dbDateTimeFormat1 and converted to UTC, is split
			// at spaces. The first piece is sent as currentDate and the second as currentTime, so
			// the converted text must contain a space or reading index 1 throws outside the try.
			String[] arrDt = currentDateFromPhoneUTC.split(" ");
			String spCurrentDate = arrDt[0];
			String spCurrentTime = arrDt[1];

			postParams.add(new BasicNameValuePair("currentDate", spCurrentDate));
			postParams.add(new BasicNameValuePair("currentTime", spCurrentTime));

			JSONObject jObj = jParser.makeHttpRequest(url, JsonParser.POST,
					postParams);
			try {
				Log.d("UpcomingListTask Resp", jObj.toString());
				// Success is detected by the word appearing anywhere in the response text. If the
				// Success object or any row field is missing, the JSON getter throws, the catch
				// marks failure, and rows already added to found are kept.
				if (jObj.toString().contains("Success")) {
					
					isSuccess = true;
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					if (members.length() > 0) {
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							ActivityListModel data = new ActivityListModel();
							data.setUserId(j.getString("userId"));
							data.setFeedId(j.getString("feedId"));
							data.setUserName(j.getString("userName"));
							data.setUserImage(j.getString("profilePicture"));
							
							data.setStartDate(j.getString("feedStartDate"));
							data.setStartTime(j.getString("startTime"));
							data.setActivityPlace(j.getString("placeName"));
							data.setActivityType(j.getString("typeName"));
							data.setEdit(j.getString("edit"));
							data.setJoinStatus(j.getString("joinStatus"));
							
							found.add(data);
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
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The dialog is dismissed before this check so it is closed even when the fragment has
			// been detached; views are touched only while attached.
			if (!isAdded()) return;
			progressBar.setVisibility(View.GONE);
			// found is copied even when isSuccess is false, so rows parsed before an exception
			// still appear next to the no-data text.
			memberList.clear();
			memberList.addAll(found);
			
			// A new adapter is set on every load, which also gives the rows the layout of this
			// tab.
			UpcomingListAdapter adapter = new UpcomingListAdapter(getActivity(), memberList, ActivityList.this);
			m_ll_member.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Success with zero rows and failure show the same empty-list text; the server's
			// failure text kept in message is not displayed.
			if (isSuccess) {
				if(memberList.size() > 0){
					txtNoData.setVisibility(View.GONE);
				}else{
					txtNoData.setVisibility(View.VISIBLE);
					txtNoData.setText("You have no upcoming activities.");
				}
			}else{
				txtNoData.setVisibility(View.VISIBLE);
				txtNoData.setText("You have no upcoming activities.");
			}
			try {
				// Stops the swipe indicator whether or not this load was swipe-driven.
				mSwipeLayout.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Loads pending join requests. Unlike the other tasks it reads requesterUserId as the row's
	 * user id and keeps the requester's chat id and the feed's join count, which the accept flow
	 * needs.
	 */
	public class RequestListTask extends AsyncTask<Void, Void, Void> {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		// Filled in the background; the shown list takes it in onPostExecute.
		ArrayList<ActivityListModel> found = new ArrayList<ActivityListModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isSwipeRefresh){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

			String currentDateFromPhone = Info.dbDateTimeFormat1.format(Calendar.getInstance().getTimeInMillis());
			String currentDateFromPhoneUTC = Utility.getUTCFromDateTime(currentDateFromPhone);
			String[] arrDt = currentDateFromPhoneUTC.split(" ");
			String spCurrentDate = arrDt[0];
			String spCurrentTime = arrDt[1];

			postParams.add(new BasicNameValuePair("currentDate", spCurrentDate));
			postParams.add(new BasicNameValuePair("currentTime", spCurrentTime));

			JSONObject jObj = jParser.makeHttpRequest(url, JsonParser.POST,
					postParams);
			try {
				Log.d("RequestListTask Resp", jObj.toString());
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					if (members.length() > 0) {
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							ActivityListModel data = new ActivityListModel();
							data.setUserId(j.getString("requesterUserId"));
							data.setFeedId(j.getString("feedId"));
							data.setUserName(j.getString("userName"));
							data.setUserImage(j.getString("profilePicture"));
							data.setActivityType(j.getString("activityType"));
							data.setQuickbloxId(j.getString("quickbloxId"));
							// getLong throws when totalJoined is missing or not numeric, which
							// ends parsing at this row.
							data.setTotalJoined(j.getLong("totalJoined"));
							
							found.add(data);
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
			if (!isAdded()) return;
			progressBar.setVisibility(View.GONE);
			memberList.clear();
			memberList.addAll(found);
			
			RequestsListAdapter adapter = new RequestsListAdapter(getActivity(), memberList, ActivityList.this);
			m_ll_member.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (isSuccess) {
				if(memberList.size() > 0){
					txtNoData.setVisibility(View.GONE);
				}else{
					txtNoData.setVisibility(View.VISIBLE);
					txtNoData.setText("You have no pending requests.");
				}
			}else{
				txtNoData.setVisibility(View.VISIBLE);
				txtNoData.setText("You have no pending requests.");
			}
			try {
				mSwipeLayout.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads completed activities with each one's average rating and whether the user has rated it.
	 */
	public class CompletedListTask extends AsyncTask<Void, Void, Void> {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		// Filled in the background; the shown list takes it in onPostExecute.
		ArrayList<ActivityListModel> found = new ArrayList<ActivityListModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isSwipeRefresh){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

			String currentDateFromPhone = Info.dbDateTimeFormat1.format(Calendar.getInstance().getTimeInMillis());
			String currentDateFromPhoneUTC = Utility.getUTCFromDateTime(currentDateFromPhone);
			String[] arrDt = currentDateFromPhoneUTC.split(" ");
			String spCurrentDate = arrDt[0];
			String spCurrentTime = arrDt[1];

			postParams.add(new BasicNameValuePair("currentDate", spCurrentDate));
			postParams.add(new BasicNameValuePair("currentTime", spCurrentTime));

			JSONObject jObj = jParser.makeHttpRequest(url, JsonParser.POST,
					postParams);
			try {
				Log.d("CompletedListTask Resp", jObj.toString());
				if (jObj.toString().contains("Success")) {
					isSuccess = true;
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					if (members.length() > 0) {
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							ActivityListModel data = new ActivityListModel();
							data.setUserId(j.getString("userId"));
							data.setFeedId(j.getString("feedId"));
							data.setUserName(j.getString("userName"));
							data.setUserImage(j.getString("profilePicture"));
							data.setStartDate(j.getString("feedStartDate"));
							data.setStartTime(j.getString("startTime"));
							data.setActivityType(j.getString("activityType"));
							data.setAvgRating(j.getString("avg_rating"));
							data.setIsRated(j.getString("is_rated"));
							
							found.add(data);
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
			if (!isAdded()) return;
			progressBar.setVisibility(View.GONE);
			memberList.clear();
			memberList.addAll(found);
			
			CompletedListAdapter adapter = new CompletedListAdapter(getActivity(), memberList, ActivityList.this);
			m_ll_member.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (isSuccess) {
				if(memberList.size() > 0){
					txtNoData.setVisibility(View.GONE);
				}else{
					txtNoData.setVisibility(View.VISIBLE);
					txtNoData.setText("There are no completed activities.");
				}
			}else{
				txtNoData.setVisibility(View.VISIBLE);
				txtNoData.setText("There are no completed activities.");
			}
			try {
				mSwipeLayout.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Binds request rows and owns the accept and decline actions. Its memberList is the fragment's
	 * list object, because the constructor stores the reference it is given.
	 */
	public class RequestsListAdapter extends BaseAdapter {
		String feediD;
		Context mContext;
		ArrayList<ActivityListModel> memberList = new ArrayList<ActivityListModel>();
		LayoutInflater inflater;
		Fragment parentActivity;

		public RequestsListAdapter(Context context, ArrayList<ActivityListModel> memberList, Fragment parentActivity) {
			mContext = context;
			this.memberList = memberList;
			inflater = LayoutInflater.from(mContext);
			this.parentActivity = parentActivity;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a row model; getView reads rows straight
			// from memberList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int whichPosition, View currentView, ViewGroup parent) {
			MyHolder holder;
			// Rows are recycled through the holder in the view tag. All three click listeners are
			// replaced on every bind, so a recycled row never acts on its old model.
			if (currentView == null) {
				holder = new MyHolder();
				currentView = inflater.inflate(R.layout.item_requests, parent, false);
				
				holder.lltItemRequestMain = (LinearLayout) currentView.findViewById(R.id.lltItemRequestMain);
				holder.imgProfile = (RoundedImageView)currentView.findViewById(R.id.imgProfile);
				holder.txtUserName = (TextView)currentView.findViewById(R.id.txtUserName);
				holder.txtWorkout = (TextView)currentView.findViewById(R.id.txtWorkout);
				holder.txtTime = (TextView)currentView.findViewById(R.id.txtTime);
				holder.imgAccept = (ImageView) currentView.findViewById(R.id.imgAccept);
				holder.imgDecline = (ImageView) currentView.findViewById(R.id.imgDecline);
				
				currentView.setTag(holder);
			} else {
				holder = (MyHolder) currentView.getTag();
			}

			Utility.applyTypeface(holder.lltItemRequestMain, GlobalApp.fontHelveticaNeueNormal);
			
			// Captured as finals per bind, so each listener acts on the row shown when it was
			// bound.
			final ActivityListModel model = memberList.get(whichPosition);
			final String userId = memberList.get(whichPosition).getUserId();
			final String feedId = memberList.get(whichPosition).getFeedId();
			
			holder.txtUserName.setText(model.getUserName());
			Utility.setProfileImage(mContext, holder.imgProfile, model.getUserImage());
			holder.txtWorkout.setText("Would like to join "+model.getActivityType());
			
			holder.imgProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mIntentReq = new Intent(mContext, AccountProfileOthers.class);
					mIntentReq.putExtra("userId", userId);
					mContext.startActivity(mIntentReq);
				}
			});
			
			holder.imgAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A tap while offline does nothing and shows no message.
					if (Utility.isNetworkAvailable(mContext)) {
						// The bound position goes along so a successful decline can remove that
						// row; notifyDataSetChanged afterwards rebinds rows with their new
						// positions.
						new RequestAcceptRejectAsync("Accepted", model, whichPosition).execute();
					}
				}
			});
			
			holder.imgDecline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Utility.isNetworkAvailable(mContext)) {
						new RequestAcceptRejectAsync("Rejected", model, whichPosition).execute();
					}
				}
			});

			return currentView;
		}

		class MyHolder {
			LinearLayout lltItemRequestMain;
			RoundedImageView imgProfile;
			TextView txtUserName, txtWorkout, txtTime;
			ImageView imgAccept, imgDecline;
		}
		
		/**
		 * Posts one accept or decline decision. On a successful accept it hands off to the chat
		 * chain, which then owns closing the dialog and reloading the list.
		 */
		public class RequestAcceptRejectAsync extends AsyncTask<Void, Void, Void> {
			ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			ActivityListModel activityModel = null;
			int indexPosition = 0;
			boolean isSuccess = false;
			String status = "Accepted";
			String message = "";
			
			public RequestAcceptRejectAsync(String m_status, ActivityListModel m_activityModel, int m_indexPosition){
				status = m_status;
				activityModel = m_activityModel;
				indexPosition = m_indexPosition;
				// Assigns the fragment's pDialog, not a field of this task, so the chat callbacks
				// started later dismiss this same dialog.
				pDialog = new ProgressDialog(mContext);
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
			protected Void doInBackground(Void... params) {
				// Cleared and then always rebuilt, since the empty check below is true after this
				// reset; the name comes from the signed-in user's email and this feed id.
				groupName = "";
				JsonParser jParser = new JsonParser();
				postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
				postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
				postParams.add(new BasicNameValuePair("feedId", activityModel.getFeedId()));
				postParams.add(new BasicNameValuePair("requesterId", activityModel.getUserId()));
				postParams.add(new BasicNameValuePair("status", status));
				
				if(groupName.equalsIgnoreCase("")){
					groupName = Utility.getGroupName(Utility.getUserEmailFromPref(mContext), activityModel.getFeedId());
				}
				
				JSONObject jObj = jParser.makeHttpRequest(WebUrl.requestAcceptOrReject, JsonParser.POST, postParams);
				try {
					Log.d("RequestAcceptRejectAsync Resp", jObj.toString());
					if (jObj.toString().contains("Success")) {
						isSuccess = true;
						message = jObj.getJSONObject("Success").getString("message");
						// Chat calls are started on the main thread. This runnable is queued
						// before onPostExecute and uses the requester's chat id and the feed's
						// join count read by RequestListTask.
						parentActivity.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(status.equalsIgnoreCase("Accepted")){
									// Each accept starts with a fresh single retry for the whole
									// chat chain.
									isChatRetried = false;
									ActivityList.this.chatLogin(mContext, activityModel.getQuickBloxId(), activityModel.getTotalJoined(), groupName, Utility.getUserImageFromPref(mContext));
								}
							}
						});
					} else {
						isSuccess = false;
						message = jObj.getJSONObject("Failure").getString("message");
					}
				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// On an accepted success the dialog stays up for the chat chain to dismiss; any
				// failure, or a declined success, closes it here.
				if((!isSuccess || !status.equalsIgnoreCase("Accepted")) && pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
				// A declined request leaves the list; an accepted one leaves it with the reload
				// that follows the chat group.
				if (isSuccess && !status.equalsIgnoreCase("Accepted")) {
					memberList.remove(indexPosition);
					notifyDataSetChanged();
				}
				// Shows the server's text for success or failure; it stays empty when the response
				// could not be parsed.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*	execute this method from Async*/
	public void chatLogin(final Context mContext, final String userId, final long totalJoined, final String groupName, final String userImg){
		// userId here is the requester's chat id, passed on as the group occupant. A failed
		// session check falls back to a fresh login; a failed login closes the dialog and reloads
		// the list without a further try.
		final QBUser user = new QBUser(Utility.getUserEmailFromPref(mContext), "password");
		if (!ChatService.getInstance().isLogedin()) {
			ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
				@Override
				public void onSuccess() {
					// A request with totalJoined 0 goes straight to createGroup. One with
					// totalJoined 3 first looks the group up and creates it only if no matching
					// dialog comes back.
					if (totalJoined == 0) {
						createGroup(mContext, totalJoined, userId, groupName, userImg);
					}else{
						updateGroup(mContext, totalJoined, userId, groupName, userImg);
					}
				}

				@Override
				public void onError(List errors) {
					System.out.println("Login On error : " + errors);
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					refreshViews();
				}
			});

		} else {
			// Already logged in: the existing session is checked first, and a new login is tried
			// only if that check fails.
			ChatService.getInstance().getSession(user, new QBEntityCallbackImpl<QBSession>() {
				@Override
				public void onSuccess() {
					System.out.println("Session On success");
					if (totalJoined == 0) {
						createGroup(mContext, totalJoined, userId, groupName, userImg);
					}else{
						updateGroup(mContext, totalJoined, userId, groupName, userImg);
					}
				}

				@Override
				public void onError(List<String> errors) {
					System.out.println("Session On error : " + errors);
					ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
						@Override
						public void onSuccess() {
							if (totalJoined == 0) {
								createGroup(mContext, totalJoined, userId, groupName, userImg);
							}else{
								updateGroup(mContext, totalJoined, userId, groupName, userImg);
							}
						}

						@Override
						public void onError(List errors) {
							System.out.println("Session Login On error : " + errors);
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							refreshViews();
						}
					});
				}
			});
		}
	}
	
	/*Create group*/
	public void createGroup(final Context mContext, final long totalJoined, final String userId, final String groupName, final String userImg) {
		// Integer.valueOf throws unless the chat id is a decimal integer string; the group is
		// created with the requester as its only listed occupant.
		final ArrayList<Integer> occupantIdsList = new ArrayList<Integer>();
		occupantIdsList.add(Integer.valueOf(userId));

		ChatService.getInstance().createGroup(groupName, userImg, occupantIdsList, new QBEntityCallback() {

			@Override
			public void onSuccess(Object result, Bundle bundle) {
				System.out.println("Create Group success : " + result);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				refreshViews();
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(List list) {
				System.out.println("Create Group error : " + list);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// The first failure reruns the whole login-and-group sequence once. The dialog is
				// already closed and the reload below runs anyway, so the retry proceeds alongside
				// the reload with no dialog.
				if (!isChatRetried) {
					isChatRetried = true;
					chatLogin(mContext, userId, totalJoined, groupName, userImg);
				}
				refreshViews();
			}
		});
	}
	
	/**
	 * Looks up dialogs by groupName through Utility.getDialogs, then either updates the matching
	 * group with the requester's chat id or creates the group.
	 */
	public void updateGroup(final Context mContext, final long totalJoined, final String userId, final String groupName, final String userImg) {
		
		Utility.getDialogs(new QBEntityCallbackImpl() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result, Bundle params) {
				ArrayList<QBDialog> dialogs = (ArrayList<QBDialog>) result;
				// The named group comes first; when there is none of that name, it is created.
				if (dialogs.isEmpty() || !groupName.equals(dialogs.get(0).getName())) {
					createGroup(mContext, totalJoined, userId, groupName, userImg);
				} else {
					update(dialogs.get(0), mContext, totalJoined, userId, groupName, userImg);
				}
			}

			@Override
			public void onError(List errors) {
				System.out.println("Dialog  update:errors " + errors);
				// A lookup error retries only the lookup, without logging in again. The flag is
				// shared with createGroup and update, so a retry spent here leaves none for those
				// steps.
				if (!isChatRetried) {
					isChatRetried = true;
					updateGroup(mContext, totalJoined, userId, groupName, userImg);
				} else {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					refreshViews();
				}
			}
		}, groupName);
	}
	
	public void update(QBDialog dialog, final Context mContext, final long totalJoined, final String userId, final String groupName, final String userImg){
		// Passes the requester's chat id, parsed as an integer, to the chat service's update of
		// the found group.
		ChatService.getInstance().updateGroup(dialog, Integer.valueOf(userId), new QBEntityCallback() {

			@Override
			public void onSuccess(Object result, Bundle bundle) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				refreshViews();
			}

			@Override
			public void onSuccess() {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				refreshViews();
			}

			@Override
			public void onError(List list) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// An error reruns chatLogin once under the shared flag, and the list is reloaded
				// either way.
				if (!isChatRetried) {
					isChatRetried = true;
					chatLogin(mContext, userId, totalJoined, groupName, userImg);
				}
				refreshViews();
			}
		});
	}

	
}
