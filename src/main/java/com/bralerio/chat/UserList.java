/*
 * Shows the signed-in user's followers. When the network is up, refreshViews starts a
 * FollowListTask, which posts the user id and access code to the followers endpoint off the main
 * thread and parses each returned member into a PeopleListModel. Its onPostExecute then swaps
 * those rows into memberList and sets a fresh UserListAdapter on the list. Pulling the swipe
 * layout runs the same path, and the spinner stops when the task ends. Tapping a row starts a
 * private chat login with that member's QuickBlox id, and back closes the screen with a result
 * code for the caller.
 */
package com.bralerio.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.R;
import com.bralerio.account.PeopleListModel;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserList extends Activity {

    /**
     * Backs the adapter and is changed only on the main thread in onPostExecute, so an item
     * click's position indexes the same rows the list shows.
     */
    ArrayList<PeopleListModel> memberList = new ArrayList<>();
    private TextView txtNoFeed,txtHeader;
    private Display display;
    UserListAdapter adapter;
    private LinearLayout lltUserMain;

    private ListView lstUser;
    private ImageView imgLeft;
    private SwipeRefreshLayout mSwipeLayout;
    private ProgressBar progressBar;
    boolean isSwipeRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userlist);
        display = getWindowManager().getDefaultDisplay();

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNoFeed = (TextView) findViewById(R.id.txtNoData);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        lltUserMain = (LinearLayout) findViewById(R.id.lltUserMain);
        lstUser = (ListView) findViewById(R.id.lst_user);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);

        Utility.applyTypeface(lltUserMain, GlobalApp.fontHelveticaNeueNormal);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                refreshViews();
            }
        });
        // Starts the first fetch at once. The header text and click handlers set below are still
        // in place before any result is shown, because onPostExecute runs on the main thread only
        // after onCreate returns.
        refreshViews();

        txtHeader.setText("Followers");

        lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("position : " + position);
                System.out.println("Data : " + memberList.get(position));
                System.out.println("Data getQuickbloxId : " + memberList.get(position).getQuickbloxId());
                // The position indexes memberList directly, which is valid because the adapter is
                // built on this same list.
                Utility.privateChatLogin(UserList.this, memberList.get(position).getQuickbloxId());
            }
        });

        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        try {
            // The calling activity receives result code Info.LEAVE_GROUP when this screen is closed
            // with back.
            setResult(Info.LEAVE_GROUP);
            UserList.this.finish();
        } catch (Exception e) {
            Log.e("", "failed to release chat", e);
        }

        super.onBackPressed();
    }
    /**
     * The fetched rows replace the shown ones when the fetch ends, so a repeated fetch does not
     * append duplicates. When offline, the list keeps its rows and only the toast is shown.
     */
    public void refreshViews() {

        if (Utility.isNetworkAvailable(UserList.this)) {
            new FollowListTask().execute();
        } else {
            Toast.makeText(UserList.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public class FollowListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created when the task object is built, which happens on the main thread inside
         * refreshViews.
         */
        ProgressDialog pDialog = new ProgressDialog(UserList.this);
        /**
         * Each refresh builds a new task, so the parameters never pile up across fetches.
         */
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        // Filled here off the main thread; the shown memberList changes only in onPostExecute.
        ArrayList<PeopleListModel> found = new ArrayList<>();
        boolean isSuccess = false;
        /**
         * Stays empty unless the server answers with a Failure object; onPostExecute then falls
         * back to the check_internet text.
         */
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both the inline progress bar and a non-cancelable dialog are shown until
            // onPostExecute hides them.
            progressBar.setVisibility(View.VISIBLE);
            pDialog.setMessage("Processing...");
            pDialog.setCancelable(false);
            if (pDialog != null)
                pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(UserList.this)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(UserList.this)));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.followersList, JsonParser.POST, postParams);
            try {
                Log.d("FollowListTask Resp", jObj.toString());

                // The Success branch reads Success.message as an array of member objects. Each
                // member must carry all six keys, or getString throws and the catch marks the
                // fetch as failed.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    JSONObject jObjC = jObj.getJSONObject("Success");
                    JSONArray members = jObjC.getJSONArray("message");

                    if (members.length() > 0) {
                        JSONObject j;
                        PeopleListModel data;
                        for (int i = 0; i < members.length(); i++) {
                            j = members.getJSONObject(i);
                            data = new PeopleListModel();
                            data.setUserId(j.getString("userId"));
                            data.setUserName(j.getString("userName"));
                            data.setEmail(j.getString("email"));
                            data.setUserImage(j.getString("userImage"));
                            data.setIsFollowing(j.getString("following"));
                            data.setQuickBloxId(j.getString("quickbloxId"));
                            // Rows added before a throw stay in found and are still shown. For
                            // example, if the third member lacks email, the first two appear
                            // together with the failure toast.
                            found.add(data);
                        }
                    }
                } else {
                    isSuccess = false;
                    // On a Failure answer, its message becomes the toast text.
                    JSONObject jObjF = jObj.getJSONObject("Failure");
                    message = jObjF.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            progressBar.setVisibility(View.GONE);
            mSwipeLayout.setRefreshing(false);
            // A failure shows the server's message if it sent one, and the generic connection text
            // otherwise.
            if (!isSuccess) {
                Toast.makeText(UserList.this, message.isEmpty() ? getString(R.string.check_internet) : message,
                        Toast.LENGTH_SHORT).show();
            }
            // Runs on failure too, so the list is emptied or keeps only the partial rows. The
            // offline path in refreshViews leaves the list untouched instead.
            memberList.clear();
            memberList.addAll(found);
            // A new adapter is set on every refresh, and it shares memberList with this activity.
            adapter = new UserListAdapter(UserList.this, memberList);
            lstUser.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
