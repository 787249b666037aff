/*
 * Lists the comments on one inspiration item and lets the user post a new one. onCreate reads the
 * item id and its feed position from the launching Intent, then calls refreshViews, which starts
 * CommentsListTask to fetch the comments into memberList and attach an adapter over it.
 * SendCommentsAsync posts the typed text and, on success, appends it to that same memberList. It
 * also sets the static fields isCommented and totalComments, which the feed fragment reads when it
 * resumes. The adapter and both tasks all work on the one memberList instance.
 */
package com.bralerio.inspire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsActivity extends Activity {

    Context mContext;
    LinearLayout lltCommentsMain;
    ListView ll_member;
    ImageView imgLeft;
    TextView txtHeader;
    ProgressBar progressBar;

    EditText edtMessage;
    ImageView imgSend;

    /**
     * Static, so these values outlive this screen. InspirationList.onResume checks isCommented,
     * then writes totalComments into its entry at indexPosition and clears the flag.
     */
    public static boolean isCommented = false;
    public static int totalComments = 0;
    public static int indexPosition = 0;


    /**
     * The adapter holds this same ArrayList by reference, so adding to it and calling
     * notifyDataSetChanged is enough to show a new row.
     */
    ArrayList<CommentsListModel> memberList = new ArrayList<>();
    CommentsListAdapter adapter;

    /**
     * Sent as the item id with both the load request and the post request. It is replaced by the
     * Intent extra in onCreate.
     */
    String inspirationId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        mContext = this;
        lltCommentsMain = (LinearLayout) findViewById(R.id.lltCommentsMain);
        ll_member = (ListView) findViewById(R.id.ll_member);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        edtMessage = (EditText) findViewById(R.id.edtMessage);
        imgSend = (ImageView) findViewById(R.id.imgSend);

        Utility.applyTypeface(lltCommentsMain, GlobalApp.fontHelveticaNeueNormal);

        imgLeft.setImageResource(R.drawable.back_icon_gray);
        txtHeader.setText("Comments");

        // Created before any load finishes so that a post made while offline can still notify an
        // adapter.
        adapter = new CommentsListAdapter(mContext , memberList);

        Intent i = getIntent();
        inspirationId = i.getStringExtra("inspirationId");
        // Defaults to 0 when the launcher passes no position. This value then points at the feed's
        // first entry.
        indexPosition = i.getIntExtra("position",0);
        refreshViews();

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is refused with an inline error. The
                // trimmed text is what gets sent.
                if (TextUtils.isEmpty(edtMessage.getText().toString().trim())){
                    edtMessage.setError("Please enter your comments");
                }else{
                    new SendCommentsAsync(edtMessage.getText().toString().trim()).execute();
                }

            }
        });


    }

    /**
     * Clearing first stops a reload from showing the previous load's comments twice.
     */
    public void refreshViews() {

        memberList.clear();

        if (Utility.isNetworkAvailable(mContext)) {
            new CommentsListTask().execute();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            // No load will set the adapter, so a comment posted later is still shown.
            ll_member.setAdapter(adapter);
        }
    }

    /**
     * Posts the user id, access code and item id, then appends each comment found under
     * Success.message[0].comments to memberList.
     */
    public class CommentsListTask extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            isSuccess = true;

            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("inspirationId", inspirationId));

            // A null response would throw at the first toString inside the try below and end as a
            // failure, like any parse error.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.getInspirationComments, JsonParser.POST, postParams);

            try {

                Log.d("CommentsListTask Resp", jObj.toString());
                // A substring test on the whole response text, so "Success" appearing anywhere
                // takes this branch. If there is then no Success object, getJSONObject throws and
                // the load ends as a failure.
                if (jObj.toString().contains("Success")) {

                    isSuccess = true;

                    // An empty message array throws at index 0 and is caught, which leaves the
                    // list empty.
                    JSONArray members = jObj.getJSONObject("Success").getJSONArray("message").getJSONObject(0).getJSONArray("comments");

                    if (members.length() > 0) {

                        JSONObject j;
                        for (int i = 0; i < members.length(); i++) {
                            j = members.getJSONObject(i);
                            CommentsListModel data = new CommentsListModel();
                            // Only userId is optional. The other three keys are required: a
                            // missing one throws, stops the loop, and keeps the rows already
                            // added.
                            if (j.has("userId")) {
                                data.setUserId(j.getString("userId"));
                            }
                            data.setUserName(j.getString("userName"));
                            data.setProfilePicture(j.getString("profilePicture"));
                            data.setComment(j.getString("comment"));

                            memberList.add(data);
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
            // A new adapter over the same memberList replaces the old one. setAdapter resets the
            // scroll position, so the scroll to the last row is posted after it.
            adapter = new CommentsListAdapter(mContext , memberList);
            ll_member.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Scroll to the newest comment once the list has been laid out
            ll_member.post(new Runnable() {
                @Override
                public void run() {
                    ll_member.setSelection(ll_member.getCount() - 1);
                }
            });

        }
    }

    /**
     * Binds comment rows from the list it was given, which is the activity's memberList. getItem
     * returns the position, not the model.
     */
    public class CommentsListAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<CommentsListModel> memberList = new ArrayList<>();
        String feediD;
        LayoutInflater inflater;

        public CommentsListAdapter(Context context, ArrayList<CommentsListModel> mList) {
            this.mContext = context;
            this.memberList = mList;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and stored in the row's tag. A
            // recycled convertView reuses that holder instead of searching again.
            FeedHolder holder = null;
            if (convertView == null) {
                holder = new FeedHolder();
                convertView = inflater.inflate(R.layout.item_comments, parent, false);

                holder.lltItemComments = (LinearLayout) convertView.findViewById(R.id.lltItemComments);
                holder.imgProfile = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.txtComments = (TextView) convertView.findViewById(R.id.txtComment);
                convertView.setTag(holder);
            } else {
                holder = (FeedHolder) convertView.getTag();
            }


            final CommentsListModel model = memberList.get(position);

            // Applied on every bind, so recycled rows also get the typeface.
            Utility.applyTypeface(holder.lltItemComments, GlobalApp.fontHelveticaNeueNormal);

            Utility.setProfileImage(mContext, holder.imgProfile,
                    model.getProfilePicture());
            holder.txtUserName.setText(model.getUserName());
            // The time text is set and then hidden, so every row shows without a time.
            holder.txtTime.setText(model.getTime());
            holder.txtComments.setText(model.getComment());
            holder.txtTime.setVisibility(View.GONE);


            // The listener is set again on each bind, so a recycled row opens the profile of the
            // comment now at this position, read from the captured model.
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, AccountProfileOthers.class);
                    intent.putExtra("userId", model.getUserId());
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }

        class FeedHolder {
            RoundedImageView imgProfile;
            TextView txtUserName, txtTime, txtComments;
            LinearLayout lltItemComments;

        }
    }


    /**
     * Posts one comment, given at construction, for this screen's item. On success it appends the
     * comment to the list locally without refetching.
     */
    public class SendCommentsAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed in the click handler. Being non-cancelable, it blocks
         * input until onPostExecute dismisses it.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        String message = "", comment = "";
        boolean isSuccess = false;

        public SendCommentsAsync(String mComment){
            this.comment = mComment;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            if (pDialog != null)
                pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("inspirationId", inspirationId));
            postParams.add(new BasicNameValuePair("comment", comment));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.inspirationComment, JsonParser.POST, postParams);

            try {

                Log.d("SendCommentsAsync Resp", jObj.toString());
                // The same substring test as the load. On failure the server's Failure.message is
                // kept for the toast. If that object is missing, the toast text stays empty.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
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

            if (isSuccess) {

                // Append the posted comment locally instead of reloading the list
                CommentsListModel data = new CommentsListModel();

                // The new row uses the signed-in user's stored id, name and image, not values
                // returned by the server.
                data.setUserId(Utility.getUserId(mContext));
                data.setUserName(Utility.getUserNameFromPref(mContext));
                data.setProfilePicture(Utility.getUserImageFromPref(mContext));
                data.setComment(comment);
                memberList.add(data);
                adapter.notifyDataSetChanged();
                isCommented = true;
                // Counts the loaded comments plus the ones posted here. For example, 3 loaded and
                // 1 posted gives 4.
                totalComments = memberList.size();
                // The input is cleared only on success, so the text of a failed post stays for
                // another try.
                edtMessage.setText("");
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
