/*
 * Lets the user give a star rating and an optional text review for one feed item and posts both to
 * the rate web service. onCreate reads feedId from the launching intent, tints the stars and wires
 * the submit button, which starts RateActivityAsync only when the network is available. The task
 * builds a POST from the stored user id and access code, the feedId, the rating and the trimmed
 * review text. It then picks a toast message from the reply. On success it also sets the static
 * isRatedSuccessfully flag and leaves the screen.
 */
package com.bralerio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RateActivity extends BaseActionBarActivity {

    LinearLayout lltRateMain;
    ImageView imgLeft;
    TextView txtHeader;
    RatingBar ratingBar;
    EditText edtReview;
    TextView btnSubmit;

    Context mContext;
    String feedId = "";
    int listPosition = 0;
    /**
     * Static, so it outlives this screen and other code can read it after the screen closes; only
     * a successful reply sets it to true here, and nothing in this class resets it.
     */
    public static boolean isRatedSuccessfully = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = RateActivity.this;
        setContentView(R.layout.activity_rate);

        lltRateMain = (LinearLayout) findViewById(R.id.lltRateMain);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        edtReview = (EditText) findViewById(R.id.edtReview);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);

        Utility.applyTypeface(lltRateMain, GlobalApp.fontHelveticaNeueNormal);

        imgLeft.setImageResource(R.drawable.back_icon);
        txtHeader.setText("Rate Activity");

        // Only layers 1 and 2 of the star drawable get the primary colour, so layer 0 keeps its
        // own colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(1).setColorFilter(mContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);

        Intent i = getIntent();
        // getStringExtra gives null when the launcher passed no feedId, and that null replaces the
        // empty default and goes into the request.
        feedId = i.getStringExtra("feedId");
        listPosition = i.getIntExtra("position", 0);

        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With no network the tap starts no request, and the rating stays on screen for
                // another try.
                if (Utility.isNetworkAvailable(mContext)) {
                    new RateActivityAsync().execute();
                }
            }
        });

        imgLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class RateActivityAsync extends AsyncTask<Void, Void, Void> {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        ActivityListModel activityModel = null;
        boolean isSuccess = false;
        String message = "";

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("feedId", feedId));
            // The float rating is sent as its string form, for example 3.5 stars becomes "3.5".
            postParams.add(new BasicNameValuePair("rating", ratingBar.getRating() + ""));
            postParams.add(new BasicNameValuePair("ratDescription", edtReview.getText().toString().trim()));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.rateActivity, JsonParser.POST, postParams);

            try {
                Log.d("RateActivityAsync Resp", jObj.toString());

                // The reply is judged by searching its whole JSON text for "Success"; the message
                // is then read from the object under that key or under "Failure".
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    message = jObj.getJSONObject("Success").getString("message");
                    isRatedSuccessfully = true;
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }

            } catch (Exception e) {
                // Any failure while reading the response, including a missing message, ends here.
                // With no message read, the toast gives the network hint.
                isSuccess = false;
                e.printStackTrace();
                if (message.isEmpty()) message = getString(R.string.check_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The toast appears on both outcomes, and only a success then closes the screen
            // through onBackPressed.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                onBackPressed();
            }
        }
    }
}
