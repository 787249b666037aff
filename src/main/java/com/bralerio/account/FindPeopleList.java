/*
 * Fragment page that lists people for one tab (followers or following) of a given user.
 * newInstance stores the endpoint url, tab name and user id as arguments, and onCreate reads them
 * back. onCreateView binds the views and calls refreshViews, which empties the shown list and
 * starts FollowListTask. The task posts to the url on a background thread, parses the reply into
 * its own list, and in onPostExecute copies that list into memberList and attaches the adapter
 * chosen by the tab name. The static isNeedToRefresh flag makes onResume reload the page.
 */
package com.bralerio.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.bralerio.R;
import com.bralerio.helper.CircleProgressBar;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindPeopleList extends Fragment
{
	/**
	 * Static, so one value is shared by every page. While true, each page reloads on every resume;
	 * nothing here resets it.
	 */
	static public boolean isNeedToRefresh = false;
	Display display;
	
	LinearLayout lltHeaderActionbar,lltFeedMain;
	ImageView iv_Add;
	ImageView imBack;
	TextView txtTitle;
	TextView btnContinue;

	Context mContext;
	/**
	 * Handed to the adapters as the same list object, so clearing or refilling it changes what the
	 * list shows once the adapter is notified.
	 */
	ArrayList<PeopleListModel> memberList = new ArrayList<PeopleListModel>();
	String url = "", userId = "";
	
	ListView m_ll_member;
	CircleProgressBar progressBar;
	
	String whichTab = "";
	FollowListTask listTask;

	/**
	 * The three values travel as fragment arguments so onCreate can read them back when the
	 * fragment is created.
	 */
	public static FindPeopleList newInstance(String url, String whichTab, String m_userId)
	{
		FindPeopleList fragment = new FindPeopleList();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("whichTab", whichTab);
		args.putString("userId", m_userId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set again in onCreateView; the task's dialog and the toasts use it.
		mContext = getActivity();
		try {
			if (getArguments() != null) {
				url = getArguments().getString("url");
				whichTab = getArguments().getString("whichTab");
				userId = getArguments().getString("userId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public FindPeopleList() 
	{
		super();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_find_people, container, false);
		
		mContext = getActivity();
		display = getActivity().getWindowManager().getDefaultDisplay();

		progressBar=(CircleProgressBar) view.findViewById(R.id.progressBar);
		lltHeaderActionbar=(LinearLayout)view.findViewById(R.id.lltHeaderActionbar);
		lltFeedMain=(LinearLayout)view.findViewById(R.id.lltFeedMain);
		
		m_ll_member=(ListView)view.findViewById(R.id.ll_member);
		btnContinue=(TextView)view.findViewById(R.id.btnContinue);

		lltHeaderActionbar.setVisibility(View.GONE);
		
		Utility.applyTypeface(lltFeedMain, GlobalApp.fontHelveticaNeueNormal);

		// Opens SearchPeopleActivity.
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SearchPeopleActivity.class);
				startActivity(intent);
			}
		});

		refreshViews();
		return view;
	}
	
	public void refreshViews(){
		// The list is cleared before the request, so a failed load shows an empty list rather than
		// stale rows; the shown adapter is told at once.
		memberList.clear();
		if (m_ll_member.getAdapter() != null) ((BaseAdapter) m_ll_member.getAdapter()).notifyDataSetChanged();
		if(Utility.isNetworkAvailable(mContext))
		{
			(listTask = new FollowListTask()).execute();
		}
		else
		{
			Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads one page of people and hands the result to memberList only on the UI thread.
	 */
	public class FollowListTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pDialog = new ProgressDialog(mContext);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		boolean isSuccess = false;
		String message = "";
		ArrayList<PeopleListModel> found = new ArrayList<PeopleListModel>();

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
			// myUserId is always the signed-in user and userId is the user whose list is shown.
			postParams.add(new BasicNameValuePair("myUserId", Utility.getUserId(mContext)));
			postParams.add(new BasicNameValuePair("userId", userId));
			postParams.add(new BasicNameValuePair("accessCode",Utility.getAccesCodeFromPref(mContext)));
			JSONObject jObj = jParser.makeHttpRequest(url, JsonParser.POST, postParams);

			// Parsed into the task's own list; the shown list is refilled only in onPostExecute.
			try
			{
				Log.d("FollowListTask Resp", jObj.toString());
				// Success is detected by searching the response text; otherwise a "Failure" object
				// is expected, and if it is missing the catch supplies a message.
				if(jObj.toString().contains("Success"))
				{
					isSuccess = true;
					JSONArray members = jObj.getJSONObject("Success").getJSONArray("message");

					// An empty array still counts as success: no toast and an empty list.
					if(members.length()>0)
					{
						for(int i=0;i<members.length();i++)
						{
							JSONObject j = members.getJSONObject(i);
							PeopleListModel data = new PeopleListModel();
							data.setUserId(j.getString("userId"));
							data.setUserName(j.getString("userName"));
							data.setEmail(j.getString("email"));
							data.setUserImage(j.getString("userImage"));
							data.setIsFollowing(j.getString("following"));

							// quickbloxId is optional and is copied only when present.
							if(j.has("quickbloxId"))
							{
								data.setQuickBloxId(j.getString("quickbloxId"));
								System.out.println("getQuickbloxId : "+data.getQuickbloxId());
							}

							found.add(data);
						}
					}
				}
				else
				{
					isSuccess = false;
					JSONObject j = jObj.getJSONObject("Failure");
					message = j.getString("message");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isSuccess = false;
				// A message already read from a Failure reply is kept; otherwise the no-internet
				// text is shown, for example when the reply could not be read at all.
				if(message.isEmpty()) message = mContext.getString(R.string.check_internet);
			}
			return null;
		}

		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			// The dialog is closed first, then a page no longer attached to its activity leaves
			// its views alone.
			if (!isAdded()) return;
			progressBar.setVisibility(View.GONE);
			memberList.clear();
			memberList.addAll(found);
			if(!isSuccess) Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

			// The tab name picks the adapter. CONTENT[0] (Followers) uses FollowersListAdapter,
			// CONTENT[1] (Following) uses FollowingListAdapter, and any other name leaves the list's
			// adapter unchanged.
			if(whichTab.equalsIgnoreCase(FindPeopleListPager.CONTENT[0])) {
				FollowersListAdapter adapter = new FollowersListAdapter(getActivity(), memberList, FindPeopleList.this);
				m_ll_member.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			if(whichTab.equalsIgnoreCase(FindPeopleListPager.CONTENT[1])) {
				FollowingListAdapter adapter = new FollowingListAdapter(getActivity(), memberList, FindPeopleList.this);
				m_ll_member.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		// A load still running when the page goes (the screen turned) closes its dialog with it;
		// its onPostExecute then leaves the gone page alone.
		if (listTask != null && listTask.pDialog.isShowing()) {
			listTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the first load in onCreateView, so with the flag set a newly created page
		// requests twice.
		if(isNeedToRefresh)
		{
			refreshViews();
		}
	}
}
