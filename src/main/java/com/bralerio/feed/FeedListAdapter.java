/*
 * Binds a list of feed entries, each an activity posted by a user, to list rows, and lets the
 * viewer follow or unfollow the poster, join the activity, or open the details and profile
 * screens. getView reuses rows through a holder stored as the row's tag, fills the row's text from
 * the model at that position, and attaches click listeners that capture that position. Following
 * and joining each run as an AsyncTask that posts to a web service on a worker thread. On success
 * the task changes the shared list on the UI thread of the host fragment's activity and calls
 * notifyDataSetChanged so rows rebind. A progress dialog covers each request, and a toast shows
 * the server's message when it ends.
 */
package com.bralerio.feed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedListAdapter extends BaseAdapter {

	/**
	 * Backing list read by getView and changed by both tasks. The constructor stores the caller's
	 * list reference, so the models the tasks change are the caller's own objects.
	 */
	ArrayList<FeedListModel> memberList = new ArrayList<>();
	LayoutInflater inflater;
	/**
	 * Set by the join click handler just before the confirmation dialog opens. JoinFeedTask sends
	 * this value as its feedId parameter.
	 */
	String feedId;
	Context mContext;
	/**
	 * Host fragment. Its activity supplies the display used to size the join dialog and the UI
	 * thread that both tasks post list updates to.
	 */
	Fragment parentActivity;

	public FeedListAdapter(Context currContext,
                           ArrayList<FeedListModel> memberList,Fragment parentActivity) {
		try{
			this.mContext = currContext;
			this.memberList = memberList;
			inflater = LayoutInflater.from(currContext);
			this.parentActivity=parentActivity;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public int getCount() {

		// The row count follows the backing list, so entries added or removed there appear after
		// notifyDataSetChanged.
		return memberList.size();
	}

	@Override
	public Object getItem(int po) {

		return po;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FeedHolder holder = null;
		try{
		// Children are looked up only when no recycled row is offered. The holder kept in the tag
		// lets a recycled row skip findViewById.
		if (convertView == null) {
			holder = new FeedHolder();
			convertView = inflater.inflate(R.layout.item_feed_list, parent,
					false);
			holder.lltFeedListItemMain = (LinearLayout) convertView.findViewById(R.id.lltFeedListItemMain);
			holder.lltActivityDetails = (LinearLayout) convertView.findViewById(R.id.lltActivityDetails);
			holder.lltFollow = (LinearLayout) convertView.findViewById(R.id.lltFollow);
			holder.lltJoin = (LinearLayout) convertView.findViewById(R.id.lltJoin);
			holder.frmJoin = (FrameLayout) convertView.findViewById(R.id.frmJoin);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtActivityType = (TextView) convertView.findViewById(R.id.txtActivityType);
			holder.txtSkill = (TextView) convertView.findViewById(R.id.txtSkill);
			holder.txtGroupMembers = (TextView) convertView.findViewById(R.id.txtGroupMembers);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
			holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
			holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
			holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			holder.txtJoinStatus = (TextView) convertView.findViewById(R.id.txtJoinStatus);
			holder.txtFeedCount = (TextView) convertView.findViewById(R.id.txtFeedCount);
			
			holder.imgFollow = (ImageView) convertView.findViewById(R.id.imgFollow);
			holder.txtFollow = (TextView) convertView.findViewById(R.id.txtFollow);
			holder.imgJoin = (ImageView) convertView.findViewById(R.id.imgJoin);
			convertView.setTag(holder);

		} else {
			holder = (FeedHolder) convertView.getTag();
		} 
		
		// Owner of this entry. It is compared with the signed-in user to decide whether follow and
		// join are offered, and the join listener captures it.
		final String userId = memberList.get(position).getUserId();
		 Utility.applyTypeface(holder.lltFeedListItemMain, GlobalApp.fontHelveticaNeueNormal);
		 
		 try {
			 // The start time is first normalized to 24-hour form, joined to the start date with a
			 // space, and converted from UTC to local time. It is then reparsed and formatted for
			 // display, with am/pm made upper case. If any step throws, the time view keeps its
			 // old text, which on a recycled row belongs to the previous entry.
			 String datestr = Utility.getLocalfromUtc(memberList.get(position).getStartDate()+" "+Utility.getTimeIn24HourFormat(memberList.get(position).getStartTime()));
				 String time = Info.displayDateFormat.format(Info.dbDateTimeFormat1.parse(datestr));					
				 holder.txtTime.setText(time.replace("am", "AM").replace("pm", "PM"));
			 }catch (Exception e) {
			 e.printStackTrace();}
		 
		 String m_duration1 = memberList.get(position).getActivityDuration().replace("Hr", "").replace("hr", "").trim();		
		 // Turns a value like "02:30 Hr" into "2:30 Hr": the unit is stripped and the hour is
		 // parsed to drop its leading zero. A value without ':', or with a non-numeric hour, is
		 // shown as it came, and the rest of the row is still bound.
		 try {
			 String m_duration = Integer.parseInt(m_duration1.split(":")[0])+":"+m_duration1.split(":")[1]+" Hr";
			 holder.txtDuration.setText(m_duration);
		 } catch (Exception e) {
			 holder.txtDuration.setText(m_duration1 + " Hr");
		 }
		 holder.txtDistance.setText(memberList.get(position).getDistance());
		 
		 // Only the place name "Indoor", in any letter case, gives "(In)"; every other value gives
		 // "(Out)". For example, type "Yoga" indoors shows "Yoga (In)".
		 if(memberList.get(position).getPlaceName().equalsIgnoreCase("Indoor")){
			 holder.txtActivityType.setText(memberList.get(position).getTypeName() + " (In)");
		 } else {
			 holder.txtActivityType.setText(memberList.get(position).getTypeName() + " (Out)");
		 }
		
		 holder.txtSkill.setText(memberList.get(position).getSkill());
		 holder.txtGroupMembers.setText(memberList.get(position).getFitnessParticipants());
		 holder.txtUserName.setText(memberList.get(position).getUserName());
		 holder.txtFeedCount.setText(memberList.get(position).getFeedCount());
		 holder.txtJoinStatus.setText(memberList.get(position).getStatus());
		 
		// Follow controls are shown only on entries posted by someone else. On the viewer's own
		// entry the follow area is INVISIBLE, so it keeps its space in the layout. The join
		// handler below repeats the same user check.
		if(!Utility.getUserId(mContext).equalsIgnoreCase(userId)){
			 holder.lltFollow.setVisibility(View.VISIBLE);
			 holder.lltFollow.setClickable(true);
			 holder.lltJoin.setClickable(true);
			 // An isFollowing value of "1" means the viewer already follows this user, giving the
			 // blue icon and "Unfollow". Any other value gives the gray icon and " Follow ".
			 holder.imgFollow.setImageResource(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? R.drawable.follow_blue : R.drawable.follow_gray);
			 holder.txtFollow.setText(memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "Unfollow" :	 " Follow ");
		}
		
		else{
			holder.lltFollow.setVisibility(View.INVISIBLE);
			holder.lltFollow.setClickable(false);
			holder.lltJoin.setClickable(false);
		}
		
		Utility.setImage(mContext, holder.imgProfile, memberList.get(position).getUserImage());
		
		// Listeners are replaced on every bind so that each captures the current position, not the
		// one a recycled row was first built for.
		holder.lltFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request asks for the opposite of the current state: "1" sends "0"
				// (unfollow), and anything else sends "1".
				String isFollowing = memberList.get(position).getIsFollowing().equalsIgnoreCase("1") ? "0" :	 "1";
				new FollowUserAsync(isFollowing,memberList.get(position), position).execute();
			
				
			}
		});
		 
		 // The profile picture opens ActivityDetails and passes both the owner's user id and this
		 // feed's id as extras.
		 holder.imgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
						Intent intent = new Intent(mContext, ActivityDetails.class);
						intent.putExtra("userId", memberList.get(position).getUserId());
						intent.putExtra("feedId",memberList.get(position).getFeedId());
						mContext.startActivity(intent);

			}
		});
		 
		 // The details area opens the owner's profile screen and passes only the user id.
		 holder.lltActivityDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
						Intent intent = new Intent(mContext, AccountProfileOthers.class);
						intent.putExtra("userId", memberList.get(position).getUserId());
						mContext.startActivity(intent);

				}
			});
				    
		 holder.lltJoin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Entries the viewer posted never reach the join dialog, even when this area
					// receives a click.
					if(!Utility.getUserId(mContext).equalsIgnoreCase(userId))
					{
						
						// The id is stored on the adapter because JoinFeedTask reads feedId from
						// this field rather than from the model it is given.
						feedId =(memberList.get(position).getFeedId());
						
						openAlertDialog("Are you sure want to Join?",memberList.get(position), position);
					
					}

				}
			});
		 
		}catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Builds a borderless yes/no dialog whose width is set from the host activity's display, so
	 * the fragment must be attached when this runs. Yes starts a JoinFeedTask for the given model
	 * and position and then closes the dialog. No, or the back key since the dialog is cancelable,
	 * only closes it.
	 */
	public void openAlertDialog(String message, final FeedListModel m_Model, final int m_indexPosition) {  
		Display display = parentActivity.getActivity().getWindowManager().getDefaultDisplay();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own shape show around the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_yes_no);
		
		dialog.setCancelable(true);
		LinearLayout lltDialogAlert = (LinearLayout) dialog.findViewById(R.id.lltDialogAlert);
		TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
		TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
		TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);
		
		Utility.setWidthOfDialogLayout(mContext, lltDialogAlert, display);
		Utility.applyTypeface(lltDialogAlert , GlobalApp.fontHelveticaNeueNormal);
		txtAlertTitle.setText(message);
		dialog.show();
		/** Yes button click listener */
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new JoinFeedTask(m_Model, m_indexPosition).execute();
				dialog.dismiss();
						
			}
		});
		/** No button click listener */
		btnNo.setOnClickListener(new View.OnClickListener() {                     
			public void onClick(View view) { 
				        
				dialog.dismiss();                     
			 }
		});            

		}
	/**
	 * Holds one row's child views. getView stores it as the row's tag on inflation and reads it
	 * back on reuse.
	 */
	class FeedHolder {
		
		LinearLayout lltFeedListItemMain;
		LinearLayout lltActivityDetails;
		LinearLayout lltFollow;
		LinearLayout lltJoin;
		FrameLayout frmJoin;
		TextView txtTime;
		TextView txtActivityType;
		TextView txtSkill;
		TextView txtGroupMembers;
		TextView txtDistance;
		TextView txtDuration;
		ImageView imgProfile;
		TextView txtUserName;
		TextView txtJoinStatus;
		TextView txtFeedCount;
		
		ImageView imgFollow;
		TextView txtFollow;
		ImageView imgJoin;
	}
	
	/* Follows or unfollows the user of a feed */
	public class FollowUserAsync extends AsyncTask<Void,Void,Void>{

		ProgressDialog pDialog = new ProgressDialog(mContext);		
		/**
		 * Filled only in doInBackground, so each task instance is executed once.
		 */
		ArrayList<BasicNameValuePair> postParams =new ArrayList<BasicNameValuePair>(); 
		FeedListModel model = null;
		int indexPosition = 0;
		/**
		 * "1" asks to follow and "0" to unfollow. On success this value is also written into every
		 * matching list entry.
		 */
		String isFollowing = "0";
		String message = "";
		
		public FollowUserAsync(String mIsFollowing,FeedListModel m_Model, int m_indexPosition){
			this.isFollowing = mIsFollowing;
			this.model = m_Model;
			this.indexPosition = m_indexPosition;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			if (pDialog !=null) {
				pDialog.show();				
			}
			
			
		}

		/**
		 * Runs on a worker thread. It posts the signed-in user's id and access code, the feed
		 * owner's id as followerId, and the requested state to the follow endpoint.
		 */
		protected Void doInBackground(Void... params) {
			
			JsonParser jParser = new JsonParser();
		    postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));	
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("followerId",model.getUserId()));
			postParams.add(new BasicNameValuePair("isFollowing",isFollowing));
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser,JsonParser.POST,postParams);
				try {
					Log.d("Follow Resp", jObj.toString());
					
					// This matches the word anywhere in the serialized response. Otherwise the
					// message is taken from the "Failure" object.
					if(jObj.toString().contains("Success")){						
						message = jObj.getJSONObject("Success").getString("message");
						
						// The list change and notifyDataSetChanged run on the UI thread because
						// the list view reads the list while it lays out rows.
						parentActivity.getActivity().runOnUiThread(new Runnable() {
						        
						        public void run() {
						        	// Every entry by the same owner is updated, not only the
						        	// tapped one, so all rows for that user switch their follow
						        	// state together.
						        	for(int i=0 ; i<memberList.size() ; i++){
									if(memberList.get(i).getUserId().equalsIgnoreCase(model.getUserId())){
										memberList.get(i).setIsFollowing(isFollowing);
										//simple code to update the followings and refresh follows
										notifyDataSetChanged();
									}										
									}
						        }
						});
					}else{
						message = jObj.getJSONObject("Failure").getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// No reply, or one without a message: the failure still shows.
					if(message.isEmpty()) message = mContext.getString(R.string.check_internet);
				}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
		
			// Runs on the UI thread after doInBackground returns. It closes the progress dialog
			// whether or not the request succeeded.
			if(pDialog !=null && pDialog.isShowing())
				pDialog.dismiss();
				// Shown whatever the outcome.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();			

		}
		
	}
	/**
	 * Sends a join request for the feed chosen in the dialog. On success it marks the model it was
	 * given as "Pending" and rebinds the list.
	 */
	public class JoinFeedTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog  pDialog =new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams =new ArrayList<BasicNameValuePair>(); 
		boolean isSuccess = false;
		String message ="";
		FeedListModel model = null;
		int indexPosition = 0;
		
		public JoinFeedTask(FeedListModel m_Model, int m_indexPosition){
			this.model = m_Model;
			this.indexPosition = m_indexPosition;
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog shown here replaces the one
			// created with the task.
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Joining...");
			pDialog.setCancelable(false);
			pDialog.show();	
			
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			JsonParser jParser = new JsonParser();
		    postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));	
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			// The value comes from the adapter field set by the join click, not from
			// model.getFeedId().
			postParams.add(new BasicNameValuePair("feedId",feedId));
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.joinFeed,JsonParser.POST,postParams);			
			
				try {
					Log.d("JoinFeedTask Resp", jObj.toString());
					
					if(jObj.toString().contains("Success")){
						
						isSuccess = true;
						message = jObj.getJSONObject("Success").getString("message");
						
						parentActivity.getActivity().runOnUiThread(new Runnable() {
							
							public void run() {
								
								// Only the model passed in changes; after the rebind its status
								// view shows "Pending". Follow, by contrast, updates every row of
								// the same owner.
								model.setStatus("Pending");
								notifyDataSetChanged();									
							}
						});				
						
					}else{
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
			
				
			if(pDialog !=null && pDialog.isShowing())
				pDialog.dismiss();
				
				// Shows the message read from the Success or Failure object, whichever the
				// response carried.
				Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();			
		}
	}
}
