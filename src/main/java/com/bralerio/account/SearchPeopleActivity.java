/*
 * Lets the user search for other users by keyword and follow or unfollow them from the results. A
 * tap on the search icon, or Enter or d-pad center in the text field, calls searchUsers, which
 * starts a UserListTask. That task posts the keyword to the search endpoint and, back on the UI
 * thread, copies the parsed users into memberList, the one list the activity and its
 * UsersListAdapter share. Each row's follow control starts a FollowUserAsync, which posts the
 * toggled state and, on success, updates that row's model in the same list and redraws. Tapping a
 * row's picture opens AccountProfileOthers for that user.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchPeopleActivity extends BaseActionBarActivity {
	LinearLayout lltSearchLocationMain;	
	ImageView imgLeft;
	ImageView imgSearch;		
	TextView txtHeader;		
	ProgressBar progressbar;
	AutoCompleteTextView autoCompView;
	ListView lstSearchItems;
	UsersListAdapter adapter;
	/**
	 * Shared by reference with every UsersListAdapter built here, so changes show after
	 * notifyDataSetChanged; it is changed only on the UI thread, in onPostExecute and in the
	 * follow task's posted Runnable.
	 */
	ArrayList<PeopleListModel> memberList = new ArrayList<PeopleListModel>();	 
	boolean isTyping=true;	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		
		lltSearchLocationMain = (LinearLayout) findViewById(R.id.lltSearchLocationMain);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgSearch = (ImageView) findViewById(R.id.imgSearch);
		txtHeader = (TextView) findViewById(R.id.txtHeader);				
		autoCompView = (AutoCompleteTextView) findViewById(R.id.atv_places);
		lstSearchItems = (ListView) findViewById(R.id.lstSearchItems);
		
		Utility.applyTypeface(lltSearchLocationMain, GlobalApp.fontHelveticaNeueNormal);
		
		imgLeft.setImageResource(R.drawable.back_icon);
		txtHeader.setText("Search People");
		// Built now but not set on lstSearchItems; the list view gets an adapter only when a
		// search returns at least one user, and until then notifyDataSetChanged goes to this
		// detached one.
		adapter = new UsersListAdapter(mContext, memberList);
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imgSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchUsers(autoCompView.getText().toString());
			}
		});
		// Only the suggestion drop-down waits for three characters; a search itself runs on the
		// icon or key events whatever the length.
		autoCompView.setThreshold(3);		
		// search when enter or the d-pad center key is pressed
		autoCompView.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {			
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
			           switch (keyCode) {
			               case KeyEvent.KEYCODE_DPAD_CENTER:
			            case KeyEvent.KEYCODE_ENTER:
			            	searchUsers(autoCompView.getText().toString());
			            	return true;
			               default:
			                   break;
			           }
			        }
				return false;
			}
		});		
		
	}
	
	/**
	 * Blank or whitespace-only keywords start nothing, but the task gets the keyword untrimmed, so
	 * "  shoes " is posted with its spaces. A running search is not cancelled, and whichever task
	 * finishes last fills the list.
	 */
	public synchronized void searchUsers(String searchKeyword) {
        if (!TextUtils.isEmpty(searchKeyword.trim())) {
        	new UserListTask(searchKeyword).execute();
        }
    }
	
	/**
	 * Parses into found off the UI thread; only onPostExecute touches the views and memberList.
	 */
	public class UserListTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess=false;
		String message="";
		String searchKeyword="";
		ArrayList<PeopleListModel> found = new ArrayList<PeopleListModel>();
		
		public UserListTask(String m_searchKeyword) {
			this.searchKeyword = m_searchKeyword;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
												
			progressbar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			JsonParser jParser = new JsonParser();
			postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			postParams.add(new BasicNameValuePair("searchKeyword",searchKeyword));

			// Blocks this background thread until a reply is parsed; if null comes back, the
			// toString below throws and the catch records failure.
			JSONObject jObj = jParser.makeHttpRequest(WebUrl.searchUser, JsonParser.POST, postParams);
			try{
				Log.d("UserListTask Resp", jObj.toString());
				// Success is judged by the text Success appearing anywhere in the serialized
				// reply, not by the key; the array is then read from Success.message, and a reply
				// without that array throws into the catch.
				if(jObj.toString().contains("Success")){
					isSuccess = true;
	
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");
					// Parsed into the task's own list; the shown list changes only in onPostExecute.
					// If an entry lacks one of the five fields, the loop stops, the entries already
					// added stay, and isSuccess drops to false.
					if (members.length() > 0) {
						for (int i = 0; i < members.length(); i++) {
							JSONObject j = members.getJSONObject(i);
							PeopleListModel data = new PeopleListModel();
							data.setUserId(j.getString("userId"));
							data.setUserName(j.getString("userName"));
							data.setEmail(j.getString("email"));
							data.setUserImage(j.getString("userImage"));
							data.setIsFollowing(j.getString("following"));		
							found.add(data);
						}
					}				
				}else{
					isSuccess = false;
					// This message is kept but never shown; a failed search only empties the list.
					message = jObj.getJSONObject("Failure").getString("message");
				}
			}catch(Exception e){
				e.printStackTrace();
				isSuccess=false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			// The list is refilled before isSuccess is checked, then emptied again on every failed
			// or empty result. For example, if parsing stopped after 2 of 5 entries, found holds
			// 2, isSuccess is false, and the user sees an empty list.
			memberList.clear();
			memberList.addAll(found);
			if(isSuccess){	
				if(memberList.size()>0){
					// Each non-empty result attaches a fresh adapter over the same memberList;
					// this is where lstSearchItems first gets one.
					adapter = new UsersListAdapter(mContext, memberList);
					lstSearchItems.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					memberList.clear();
					adapter.notifyDataSetChanged();
				}
				
			}else{
				memberList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	class UsersListAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater inflater;
		ArrayList<PeopleListModel> memberList = new ArrayList<PeopleListModel>();
		String feediD;
		
		@SuppressWarnings("static-access")
		public UsersListAdapter(Context context,ArrayList<PeopleListModel> memberList) {
		
			mContext = context;
			this.memberList = memberList;
			inflater = inflater.from(mContext);
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the model; rows read memberList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// On a fresh row the child views are looked up once and kept in the tag; a recycled
			// row reuses them, so every visibility, text and listener below must be set on each
			// call.
			MyHolder holder = null;	
			if (convertView == null) {
				holder = new MyHolder();
				convertView = inflater.inflate(R.layout.item_followers, parent, false);
				holder.lltItemFollowersMain = (LinearLayout) convertView.findViewById(R.id.lltItemFollowersMain);
				holder.lltMessage = (LinearLayout) convertView.findViewById(R.id.lltMessage);
				holder.lltFollow = (LinearLayout) convertView.findViewById(R.id.lltFollow);		
				holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
				holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);							
				holder.imgFollow = (ImageView) convertView.findViewById(R.id.imgFollow);
				holder.txtFollow = (TextView) convertView.findViewById(R.id.txtFollow);	
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			PeopleListModel model = memberList.get(position);
			final String userId = model.getUserId();
			Utility.applyTypeface(holder.lltItemFollowersMain, GlobalApp.fontHelveticaNeueNormal);
			holder.txtUserName.setText(model.getUserName());		
			Utility.setProfileImage(mContext, holder.imgProfile,model.getUserImage());
			// message button is hidden
			holder.lltMessage.setVisibility(View.GONE);	
			// The signed-in user's own row gets no follow control; the id comparison ignores case.
			if(userId.equalsIgnoreCase(Utility.getUserId(mContext))){
				holder.lltFollow.setVisibility(View.GONE);
			}else{
				holder.lltFollow.setVisibility(View.VISIBLE);
				// A following value of "1" means already followed: blue icon and "Unfollow"; any
				// other value shows the gray icon and " Follow ".
				holder.imgFollow.setImageResource(memberList.get(position).getIsFollowing().equalsIgnoreCase("1")?R.drawable.follow_blue:R.drawable.follow_gray);
				holder.txtFollow.setText(memberList.get(position).getIsFollowing().equalsIgnoreCase("1")?"Unfollow":" Follow ");	
			}					
						
			
			holder.lltFollow.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Sends the opposite state: "1" becomes "0" (unfollow), anything else becomes
					// "1" (follow). The position is fixed when the row is drawn, but the model is
					// read at tap time.
					String isFollowing = memberList.get(position).getIsFollowing().equalsIgnoreCase("1")?"0":"1";
					new FollowUserAsync(isFollowing, memberList.get(position), position).execute();
				}
			});
			
			holder.imgProfile.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent_others = new Intent(mContext, AccountProfileOthers.class);
					intent_others.putExtra("userId", userId);
					mContext.startActivity(intent_others);
				}
			});
			return convertView;
		}
		class MyHolder{
			LinearLayout lltItemFollowersMain;
			LinearLayout lltFollow;
			LinearLayout lltMessage;	
			RoundedImageView imgProfile;
			TextView txtUserName;			
			ImageView imgFollow;
			TextView txtFollow;
		}		
		
		/**
		 * Posts one follow or unfollow for the given row while a modal, non-cancelable dialog
		 * covers the screen.
		 */
		public class FollowUserAsync extends AsyncTask<Void, Void, Void>{
			ProgressDialog pDialog = new ProgressDialog(mContext);
			ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			PeopleListModel model = null;
			int indexPosition = 0;
			String isFollowing="0";
			String message="";
			boolean isSuccess=false;
			
			public FollowUserAsync(String mIsFollowing,PeopleListModel m_model,int m_indexPosition) {
				this.isFollowing = mIsFollowing;
				this.model = m_model;
				this.indexPosition = m_indexPosition;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog.setMessage("Processing...");
				pDialog.setCancelable(false);
				if(pDialog!=null){pDialog.show();}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				JsonParser jParser = new JsonParser();

				postParams.add(new BasicNameValuePair("userId",Utility.getUserId(mContext)));
				postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
				postParams.add(new BasicNameValuePair("followerId",model.getUserId()));
				postParams.add(new BasicNameValuePair("isFollowing",isFollowing));

				JSONObject jObj = jParser.makeHttpRequest(WebUrl.followUser, JsonParser.POST, postParams);
				try{
					Log.d("Follow Resp", jObj.toString());
					if(jObj.toString().contains("Success")){
						isSuccess = true;
						message = jObj.getJSONObject("Success").getString("message");
						
						// notifyDataSetChanged must run on the UI thread, so the flag change, the
						// remove and re-insert of the same model at its index, the redraw and
						// setting FindPeopleList.isNeedToRefresh are posted there.
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								model.setIsFollowing(isFollowing);
								memberList.remove(indexPosition);
								memberList.add(indexPosition,model);
								notifyDataSetChanged();
								FindPeopleList.isNeedToRefresh = true;
							}
						});						
					}else{
						isSuccess = false;
						message = jObj.getJSONObject("Failure").getString("message");
					}
				}catch(Exception e){
					e.printStackTrace();
					isSuccess=false;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(pDialog!=null && pDialog.isShowing()){pDialog.dismiss();}
				// Shows Success.message or Failure.message; after an exception message is still
				// the empty string it started as.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();											
			}
		}
	}
}
