/*
 * Fragment showing the inspiration feed. refreshViews starts InspirationFeedListTask, which posts
 * the user's credentials, parses the Success.message array into the task's own list, and then, on
 * the main thread, swaps those items into memberList and binds an InspirationListAdapter. Loads
 * start when the view is created, on a pull-to-refresh, and from onResume after UploadMedia or
 * UploadMediaEditMode set their upload flags. onResume also writes back a comment count reported
 * through CommentsActivity's static fields. isSwipeRefresh lets a swipe-started load skip its own
 * dialog and progress bar.
 */
package com.bralerio.inspire;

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
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InspirationList extends Fragment {

    Context mContext;
    LinearLayout lltInspireMain;
    TextView txtHeader , txtNoData;
    ImageView imgRight;
    ListView m_ll_member;
    InspirationListAdapter inspiration_Adapter;
    ArrayList<InspirationModel> memberList = new ArrayList<>();
    CircleProgressBar progressBar;
    Display display;

    SwipeRefreshLayout mSwipeLayout;

    /**
     * Set by the swipe listener just before refreshViews runs, and cleared at the end of
     * refreshViews.
     */
    boolean isSwipeRefresh = false;


    public static InspirationList newInstance() {
        InspirationList mFragment = new InspirationList();
        return mFragment;
    }

    /**
     * An instance method, so it needs an existing fragment to call it. It returns a new fragment
     * whose arguments hold the message under the key "inspiration".
     */
    public InspirationList newInstance(String message) {
        InspirationList mFragment = new InspirationList();
        Bundle mBundle = new Bundle();
        mBundle.putString("inspiration", message);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_feed, container, false);
        mContext = getActivity();
        lltInspireMain = (LinearLayout) view.findViewById(R.id.lltFeedMain);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        m_ll_member = (ListView) view.findViewById(R.id.ll_member);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);

        Utility.applyTypeface(lltInspireMain, GlobalApp.fontHelveticaNeueNormal);

        txtHeader.setText("Inspiration Feed");

        imgRight.setImageResource(R.drawable.plus_icon);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        mSwipeLayout.setDistanceToTriggerSync(200);
        // A swipe marks the next load as swipe-started, so only the layout's own spinner shows.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                refreshViews();
            }
        });

        // Runs on every view creation, so returning to this fragment after its view is destroyed
        // loads the feed again.
        refreshViews();


        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), UploadMedia.class);
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Parses the feed off the main thread into the task's own list. The shown list is changed only
     * in onPostExecute.
     */
    public class InspirationFeedListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        boolean isSuccess = false;
        ArrayList<InspirationModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // execute() runs onPreExecute on the calling thread before it returns, and
            // refreshViews clears isSwipeRefresh only after execute. This is why the flag still
            // holds the swipe's value here.
            if (!isSwipeRefresh) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog.setMessage("Processing...");
                pDialog.setCancelable(false);
                if (pDialog != null)
                    pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.viewInspiration, JsonParser.POST, postParams);

            try {

                Log.d("InspirationFeedListTask Resp", jObj.toString());
                if (jObj.toString().contains("Success")) {

                    isSuccess = true;

                    // Feed items are the Success.message array, parsed into the task's own list; the
                    // shown list changes only in onPostExecute. Every key read below is required;
                    // a missing one throws, ends parsing, and leaves the items added so far in the
                    // list.
                    JSONObject j1 = jObj.getJSONObject("Success");

                    JSONArray members = j1.getJSONArray("message");

                    if (members.length() > 0) {

                        for (int i = 0; i < members.length(); i++) {
                            JSONObject j = members.getJSONObject(i);

                            InspirationModel data = new InspirationModel();

                            data.setUserId(j.getString("userId"));
                            data.setInspirationId(j.getString("inspirationId"));
                            data.setEmail(j.getString("email"));
                            data.setFirstName(j.getString("userName"));
                            data.setUserIamge(j.getString("userImage"));
                            data.setMessage(j.getString("message"));
                            data.setUploadMedia(j.getString("uploadMedia"));
                            // The flag decides which keys each entry of uploadMedia is read from
                            // below.
                            data.setFlag_video(j.getString("flag"));
                            data.setFollowing(j.getString("following"));
                            data.setLike(j.getString("like"));
                            data.setTotalLikes(j.getString("totalLikes"));
                            data.setTotalComments(j.getString("totalComments"));

                            JSONArray jMediaArr = j.getJSONArray("uploadMedia");

                            ArrayList<String> lstMediaUrls = new ArrayList<>();
                            ArrayList<String> lstImageUrls = new ArrayList<>();

                            String mediaUrl = "";
                            String imageUrl = "";

                            // Each media entry adds one URL to both lists at the same index. For
                            // example, a video entry adds its video URL and its thumbnail URL. A
                            // flag that is neither image nor video adds two empty strings, so the
                            // lists stay aligned.
                            for (int k = 0; k < jMediaArr.length(); k++) {

                                JSONObject jObj2 = jMediaArr.getJSONObject(k);
                                mediaUrl = "";
                                imageUrl = "";
                                // Images use the same URL for media and preview; videos use their thumbnail as preview
                                if (j.getString("flag").equalsIgnoreCase("image")) {

                                    // This field is overwritten for each entry, so the last entry
                                    // that has the key decides the stored id.
                                    if (jObj2.has("inspirationMediaId")) {
                                        data.setInspirationMediaId(jObj2.getString("inspirationMediaId"));
                                    }
                                    mediaUrl = jObj2.getString("image");
                                    imageUrl = jObj2.getString("image");

                                } else if (j.getString("flag").equalsIgnoreCase("video")) {

                                    if (jObj2.has("inspirationMediaId")) {
                                        data.setInspirationMediaId(jObj2.getString("inspirationMediaId"));
                                    }
                                    mediaUrl = jObj2.getString("video");
                                    imageUrl = jObj2.getString("thumbnail");
                                }

                                lstMediaUrls.add(mediaUrl);
                                lstImageUrls.add(imageUrl);
                            }
                            data.setUploadMediaUrls(lstMediaUrls);
                            data.setUploadImageUrl(lstImageUrls);
                            loaded.add(data);
                        }
                    }

                } else {
                    isSuccess = false;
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

            progressBar.setVisibility(View.GONE);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The shown list is replaced on failure too. In that case loaded holds whatever was
            // parsed before the error, which may be nothing.
            memberList.clear();
            memberList.addAll(loaded);
            // Notifying the old adapter first keeps it from showing removed rows while the no-data
            // text is displayed.
            if (inspiration_Adapter != null) inspiration_Adapter.notifyDataSetChanged();

            if (isSuccess) {

                if (memberList.size() > 0) {
                    txtNoData.setVisibility(View.GONE);
                    // A new adapter is bound on each non-empty load. It gets this fragment as its
                    // third argument.
                    inspiration_Adapter = new InspirationListAdapter(getActivity(), memberList, InspirationList.this);
                    m_ll_member.setAdapter(inspiration_Adapter);
                    inspiration_Adapter.notifyDataSetChanged();

                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                    txtNoData.setText("Come again to get inspired!");
                }

            } else {
                txtNoData.setVisibility(View.VISIBLE);
                txtNoData.setText("Come again to get inspired!");
            }

            try {
                mSwipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The shown list is replaced by the load's own list when it ends, so reloads do not duplicate
     * items; offline, it stays as it is.
     */
    public void refreshViews() {

        if (Utility.isNetworkAvailable(mContext)) {
            new InspirationFeedListTask().execute();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            // No task runs to stop a swipe's spinner.
            mSwipeLayout.setRefreshing(false);
        }
        // A swipe's flag is spent: onPreExecute has read it, and later loads show their progress.
        isSwipeRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs memberList to still hold an entry at CommentsActivity.indexPosition and an adapter
        // to exist. For example, a totalComments of 4 is stored as the string "4".
        if (CommentsActivity.isCommented) {
            CommentsActivity.isCommented = false;
            memberList.get(CommentsActivity.indexPosition).setTotalComments("" + CommentsActivity.totalComments);
            inspiration_Adapter.notifyDataSetChanged();
        }

        // Each flag is cleared before reloading so one upload causes one reload. If both flags are
        // set, two loads start.
        if (UploadMedia.isMediaUploaded) {
            UploadMedia.isMediaUploaded = false;
            refreshViews();
        }
        if (UploadMediaEditMode.isMediaUploaded) {
            UploadMediaEditMode.isMediaUploaded = false;
            refreshViews();
        }
    }
}
