/*
 * Shows one activity feed entry. onCreate reads userId and feedId from the starting intent, and
 * refreshViews, when online, runs an ActivityDetailsTask that posts the signed-in user's id, the
 * feedId and the access code to the feed details endpoint. Off the main thread, the task fills a
 * FeedListModel from the first element of the response's message array. onPostExecute then writes
 * those fields into the text views, converting the UTC start date and time to a local am/pm time
 * and reshaping the duration. Tapping the profile picture opens AccountProfileOthers with the
 * userId from the intent.
 */
package com.bralerio.feed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDetails extends BaseActionBarActivity {

    TextView txtHeader, txtUserName, txtActivityType, txtLocation, txtVenue, txtGroupSize, txtSkillLevel, txtStartTime;
    TextView txtDuration, txtDetails;
    RoundedImageView imgProfile;
    ImageView imgLeft;
    LinearLayout lltActivityDetailsMain;

    /**
     * The empty defaults are overwritten in onCreate by getStringExtra, which returns null when an
     * extra is missing.
     */
    String userId = "", feedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_activity);
        lltActivityDetailsMain = (LinearLayout) findViewById(R.id.lltActivityDetailsMain);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);

        imgProfile = (RoundedImageView) findViewById(R.id.imgProfile);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtActivityType = (TextView) findViewById(R.id.txtActivityType);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtVenue = (TextView) findViewById(R.id.txtVenue);
        txtGroupSize = (TextView) findViewById(R.id.txtGroupSize);
        txtSkillLevel = (TextView) findViewById(R.id.txtSkillLevel);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDetails = (TextView) findViewById(R.id.txtDetails);

        Intent i = getIntent();
        // Used only to open this user's profile on a picture tap; the request sends the signed-in
        // user's id and the feedId instead.
        userId = i.getStringExtra("userId");
        feedId = i.getStringExtra("feedId");

        Utility.applyTypeface(lltActivityDetailsMain, GlobalApp.fontHelveticaNeueNormal);

        txtHeader.setText("Activity Details");
        imgLeft.setImageResource(R.drawable.back_icon);
        // The fetch can start before the listeners below are set, because the results are applied
        // on the main thread only after onCreate returns.
        refreshViews();

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AccountProfileOthers.class);
                i.putExtra("userId", userId);
                mContext.startActivity(i);
            }
        });

    }

    public void refreshViews() {
        if (Utility.isNetworkAvailable(mContext)) {
            new ActivityDetailsTask().execute();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public class ActivityDetailsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog = new ProgressDialog(mContext);
        /**
         * One model per task; its fields are read only when isSuccess is true.
         */
        FeedListModel data = new FeedListModel();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        boolean isSuccess = false;
        Bitmap imageBmp = null;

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
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("feedId", feedId));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.getFeedDetails, JsonParser.POST, postParams);
            try {

                if (jObj.toString().contains("Success")) {
                    Log.d("ActivityDetailsTask Resp", jObj.toString());

                    isSuccess = true;

                    JSONObject jObjC = jObj.getJSONObject("Success");
                    JSONArray jarr = jObjC.getJSONArray("message");
                    // Only the first element is read. An empty array makes getJSONObject(0) throw,
                    // so the catch marks the fetch failed and nothing is shown.
                    JSONObject j = jarr.getJSONObject(0);

                    // userName is optional; every other key is required, and a missing one throws
                    // into the catch.
                    if (j.has("userName"))
                        data.setUserName(j.getString("userName"));
                    data.setUserImage(j.getString("profilePicture"));
                    data.setTypeName(j.getString("activityType"));
                    data.setActivityPlace(j.getString("activityPlace"));
                    data.setFitnessParticipants(j.getString("groupSize"));
                    data.setSkill(j.getString("activitySkill"));
                    data.setStartDate(j.getString("feedStartDate"));
                    data.setStartTime(j.getString("startTime"));
                    data.setActivityDuration(j.getString("activityDuration"));
                    data.setDetails(j.getString("details"));
                    data.setLocation(j.getString("location"));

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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // On failure the dialog closes, the views keep their layout defaults, and no message
            // is shown.
            if (isSuccess) {

//===========================  Set Feed Data ================

                Utility.setProfileImage(mContext, imgProfile, data.getUserImage());

                txtUserName.setText(data.getUserName());
                txtActivityType.setText(data.getTypeName());
                txtLocation.setText(data.getLocation());
                txtVenue.setText(data.getActivityPlace());
                txtGroupSize.setText(data.getFitnessParticipants());
                txtSkillLevel.setText(data.getSkill());


                try {
                    // The date and time are joined with a space and converted from UTC to a local
                    // string. That string is parsed with dbDateTimeFormat1 and re-formatted with
                    // AmPmTimeFormat. If any step throws, the start time view keeps its previous
                    // text.
                    String localTime = Utility.getLocalfromUtc(data.getStartDate() + " " + data.getStartTime());
                    String displayTime = Info.AmPmTimeFormat.format(Info.dbDateTimeFormat1.parse(localTime));
                    txtStartTime.setText(displayTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drops an Hr or hr suffix; for example, "2hr" becomes "2" and "01:30 Hr" becomes
                // "01:30".
                String m_duration1 = data.getActivityDuration().replace("Hr", "").replace("hr", "").trim();

                // A duration with no colon, or with a non-numeric hour, such as a whole number of
                // hours, is shown as it came.
                try {
                    // Parsing the hour strips its leading zero, so "01:30" is shown as "1:30 Hr";
                    // the minutes part is kept as text.
                    String m_duration = Integer.parseInt(m_duration1.split(":")[0]) + ":" + m_duration1.split(":")[1] + " Hr";
                    txtDuration.setText(m_duration);
                } catch (Exception e) {
                    txtDuration.setText(m_duration1 + " Hr");
                }
                txtDetails.setText(data.getDetails());

                // Empty or null details hide the view; nothing here makes it visible again.
                if (TextUtils.isEmpty(data.getDetails())) {
                    txtDetails.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished again after the default back handling, which already finishes
        // it.
        finish();
    }
}
