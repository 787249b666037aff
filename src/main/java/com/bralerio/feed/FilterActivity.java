/*
 * Lets the user edit a saved feed filter: two gender switches, a one-thumb distance slider, a
 * two-thumb age slider and a two-thumb workout-time slider in quarter-hour steps. onCreate wires
 * every widget with the default values held in the fields, then, if a network is available, starts
 * UserGetFilter. That task fetches the saved filter on a background thread, writes it into the
 * same fields, and its onPostExecute moves the sliders and labels to match. The check icon starts
 * UserSaveFilter, which reads the widgets, posts them, and on success sets the static
 * isFilterApplied flag and closes the screen.
 */
package com.bralerio.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerio.BaseActionBarActivity;
import com.bralerio.R;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FilterActivity extends BaseActionBarActivity {

    Context mContext;

    LinearLayout lltFilterMain;

    MultiSlider rangeBarDistance, rangeBarAge;
    TextView txtCurrentDistance, txtCurrentAgeRange, txtCurrentWorkoutRange;
    ImageView imgLeft, imgRight;
    TextView txtHeader;
    Switch switchMen, switchWomen;

    MultiSlider rangeBarWorkoutTime;

    /**
     * Set to true only after a successful save; being static, it outlives this activity, and
     * nothing in this class sets it back to false.
     */
    public static boolean isFilterApplied = false;

    /**
     * Gender flags as "1"/"0" strings from the server; they are only read when the loaded filter
     * is applied to the switches, never when saving.
     */
    String men = "1", women = "1";
    /**
     * Defaults shown until the server reply arrives; distance is also kept current by the distance
     * listener, while the age bounds are re-read from the slider at save time.
     */
    int distance = 50, ageMin = 20, ageMax = 30;
    /**
     * Times as hour:minute:second strings; "24:00:00" stands for the end of the day and maps to
     * slider step 96 (24*4 + 0/15) in calculateTime.
     */
    String workoutTimeMin = "00:00:00", workoutTimeMax = "24:00:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        mContext = FilterActivity.this;

        try {
            lltFilterMain = (LinearLayout) findViewById(R.id.lltFilterMain);

            txtHeader = (TextView) findViewById(R.id.txtHeader);
            imgLeft = (ImageView) findViewById(R.id.imgLeft);
            imgRight = (ImageView) findViewById(R.id.imgRight);

            switchMen = (Switch) findViewById(R.id.switchMen);
            switchWomen = (Switch) findViewById(R.id.switchWomen);

            txtCurrentDistance = (TextView) findViewById(R.id.txtCurrentDistance);
            txtCurrentAgeRange = (TextView) findViewById(R.id.txtCurrentAgeRange);
            txtCurrentWorkoutRange = (TextView) findViewById(R.id.txtCurrentWorkoutRange);

            rangeBarDistance = (MultiSlider) findViewById(R.id.rangeBarDistance);
            rangeBarAge = (MultiSlider) findViewById(R.id.rangeBarAge);

            rangeBarWorkoutTime = (MultiSlider) findViewById(R.id.rangeBarWorkoutTime);

            Utility.applyTypeface(lltFilterMain, GlobalApp.fontHelveticaNeueNormal);

            txtHeader.setText("Filter");
            imgLeft.setImageResource(R.drawable.back_icon);
            imgRight.setImageResource(R.drawable.check_white);

            // Range 1–200, so the singular " mile" label below appears only at the minimum.
            rangeBarDistance.setMin(1);
            rangeBarDistance.setMax(200);

            rangeBarDistance.getThumb(0).setValue(distance);
            txtCurrentDistance.setText(rangeBarDistance.getThumb(0).getValue() + " miles");

            rangeBarDistance.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    if (value == 1) {
                        txtCurrentDistance.setText(value + " mile");
                    } else {
                        txtCurrentDistance.setText(value + " miles");
                    }
                    // Only the distance field is stored here; the save task sends this field, not
                    // the thumb value.
                    distance = value;
                }
            });

            rangeBarAge.setMin(18);
            rangeBarAge.setMax(60);

            rangeBarAge.getThumb(0).setValue(ageMin);
            rangeBarAge.getThumb(1).setValue(ageMax);

            String s = rangeBarAge.getThumb(0).getValue() + "-" + rangeBarAge.getThumb(1).getValue() + " yrs";
            txtCurrentAgeRange.setText(s);

            // Keeps at least 10 years between the two age thumbs by pushing the thumb that was not
            // dragged, e.g. max 30 and thumb 0 dragged to 25 gives 30-25 = 5 < 10, so thumb 1
            // moves to 35.
            rangeBarAge.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    int min = rangeBarAge.getThumb(0).getValue();
                    int max = rangeBarAge.getThumb(1).getValue();

                    if (thumbIndex== 0 ) {
                        if ((max - min) < 10 )
                        rangeBarAge.getThumb(1).setValue( min + 10);
                    } else {
                        if ((max - min) < 10 )
                        rangeBarAge.getThumb(0).setValue(max - 10);
                    }

                    // Re-read after the possible push so the label shows the final pair rather
                    // than the values before adjustment.
                    min = rangeBarAge.getThumb(0).getValue();
                    max = rangeBarAge.getThumb(1).getValue();
                    String s = min + "-" + max + " yrs";
                    txtCurrentAgeRange.setText(s);
                }
            });

            int workoutMin = 0, workoutMax = 24 * 4;// One step per quarter hour of the day.
            rangeBarWorkoutTime.setMin(workoutMin);
            rangeBarWorkoutTime.setMax(workoutMax);

            rangeBarWorkoutTime.getThumb(0).setValue(workoutMin);
            rangeBarWorkoutTime.getThumb(1).setValue(workoutMax);

            // Fixed text matching the full 0–96 range, since the listener only builds the label
            // after a drag.
            txtCurrentWorkoutRange.setText("00:00 AM-12:00 AM");

            rangeBarWorkoutTime.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    int min = rangeBarWorkoutTime.getThumb(0).getValue();
                    int max = rangeBarWorkoutTime.getThumb(1).getValue();

                    // Same rule as the age slider with a gap of one step, so the start and end
                    // times always differ by at least 15 minutes.
                    if (thumbIndex== 0 ) {
                        if ((max - min) < 1 )
                            rangeBarWorkoutTime.getThumb(1).setValue( min + 1);
                    } else {
                        if ((max - min) < 1 )
                            rangeBarWorkoutTime.getThumb(0).setValue(max - 1);
                    }

                    min = rangeBarWorkoutTime.getThumb(0).getValue();
                    max = rangeBarWorkoutTime.getThumb(1).getValue();


                    // A step becomes milliseconds after local midnight, e.g. step 34 gives
                    // 34*15*60*1000 = 30,600,000 ms, i.e. 8:30; the largest value, 96*900,000 =
                    // 86,400,000, still fits in int arithmetic and lands on the next midnight.
                    long timeMin = todayStartTime().getTime() + min * 15 * 60 * 1000;
                    long timeMax = todayStartTime().getTime() + max * 15 * 60 * 1000;

                    String s1 = Info.AmPmTimeFormat.format(timeMin);
                    String s2 = Info.AmPmTimeFormat.format(timeMax);

                    String ss = (s1 + "-" + s2).toUpperCase(Locale.getDefault());
                    txtCurrentWorkoutRange.setText(ss);
                }
            });

            // Together with the women listener below, this keeps at least one gender on: switching
            // off the last one checks the other switch again and shows a toast.
            switchMen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b && !switchWomen.isChecked()) {
                        switchWomen.setChecked(true);
                        Toast.makeText(mContext, "You should have at least one of the filter enabled from Men and Women.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            switchWomen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b && !switchMen.isChecked()) {
                        switchMen.setChecked(true);
                        Toast.makeText(mContext, "You should have at least one of the filter enabled from Men and Women.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Saving needs a connection; offline, only a toast appears and the screen stays open.
            imgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utility.isNetworkAvailable(mContext)) {
                        new UserSaveFilter().execute();
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The saved filter is fetched once per creation; until it returns, the defaults set
            // above stay visible.
            if (Utility.isNetworkAvailable(mContext)) {
                new UserGetFilter().execute();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, which can leave later widgets without
            // listeners.
            e.printStackTrace();
        }
    }

    /**
     * Builds today's midnight in the device's default time zone by zeroing hour, minute, second
     * and millisecond; both sliders' labels and the save task offset from it.
     */
    public Date todayStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Turns "HH:mm[:ss]" into a slider step, truncating minutes to the quarter hour, e.g.
     * "08:40:00" gives 8*4 + 40/15 = 32 + 2 = 34 and "24:00:00" gives 96; a string without a colon
     * or with non-numeric parts throws.
     */
    public int calculateTime(String time) {
        String[] arrTime = time.split(":");
        int hour = Integer.parseInt(arrTime[0]);
        int min = Integer.parseInt(arrTime[1]);

        return ((hour* 4) + (min / 15));
    }

    /**
     * Posts the current widget values; onPreExecute and onPostExecute run on the UI thread around
     * the background request.
     */
    public class UserSaveFilter extends AsyncTask<Void,Void,Void> {

        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        boolean isSuccess = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.setMessage(mContext.getResources().getString(R.string.saving));
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JsonParser jParser = new JsonParser();

            // The user id and access code come from the stored preferences and identify whose
            // filter is saved.
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

            // The age bounds and the workout steps are read from the sliders here, while distance
            // comes from the field the listener maintains.
            ageMin = rangeBarAge.getThumb(0).getValue();
            ageMax = rangeBarAge.getThumb(1).getValue();

            int min = rangeBarWorkoutTime.getThumb(0).getValue();
            int max = rangeBarWorkoutTime.getThumb(1).getValue();

            long timeMin = todayStartTime().getTime() + min * 15 * 60 * 1000;
            long timeMax = todayStartTime().getTime() + max * 15 * 60 * 1000;

            // Steps are converted through todayStartTime into the 24-hour format the server
            // expects, the same way the workout listener builds its label.
            workoutTimeMin = Info.Hr24TimeFormat.format(timeMin);
            workoutTimeMax = Info.Hr24TimeFormat.format(timeMax);

            // The switches, not the men/women fields, decide these flags, so edits made after
            // loading are the ones sent.
            postParams.add(new BasicNameValuePair("men", switchMen.isChecked() ? "1" : "0"));
            postParams.add(new BasicNameValuePair("women", switchWomen.isChecked() ? "1" : "0"));
            postParams.add(new BasicNameValuePair("distance", distance + ""));
            postParams.add(new BasicNameValuePair("ageStart", ageMin + ""));
            postParams.add(new BasicNameValuePair("ageEnd", ageMax + ""));
            postParams.add(new BasicNameValuePair("sessionStart", workoutTimeMin + ""));
            postParams.add(new BasicNameValuePair("sessionEnd", workoutTimeMax + ""));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.saveUserFilters, JsonParser.POST, postParams);
            try {
                // Success is detected by the substring "Success" anywhere in the reply text; the
                // message then comes from Success.message, otherwise from Failure.message. A null
                // reply or a missing key throws and is handled in the catch below.
                if (jObj.toString().contains("Success")) {
                    Log.d("UserSaveFilter Resp", jObj.toString());

                    isSuccess = true;
                    message = jObj.getJSONObject("Success").getString("message");
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                // No reply, or one without a message: the failure still shows.
                if (message.isEmpty()) message = mContext.getString(R.string.check_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // On success the flag is raised and the screen closes; on any failure the message is
            // shown and the user can retry.
            if (isSuccess) {
                isFilterApplied = true;
                onBackPressed();
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the saved filter and, only on success, applies it to the widgets; the background step
     * fills the outer fields and onPostExecute reads them.
     */
    public class UserGetFilter extends AsyncTask<Void,Void,Void> {

        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        boolean isSuccess = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.setMessage(mContext.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            if (pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

            JSONObject jObj = jParser.makeHttpRequest(WebUrl.getUserFilters, JsonParser.POST, postParams);
            try {
                if (jObj.toString().contains("Success")) {
                    Log.d("UserGetFilter Resp", jObj.toString());

                    isSuccess = true;
                    JSONObject members = jObj.getJSONObject("Success").getJSONObject("message");

                    // Server values are strings; distance and the ages are parsed here, so a
                    // non-numeric value throws into the catch below with some fields already
                    // overwritten.
                    men = members.getString("men");
                    women = members.getString("women");
                    distance = Integer.parseInt(members.getString("distance"));
                    ageMin = Integer.parseInt(members.getString("ageStart"));
                    ageMax = Integer.parseInt(members.getString("ageEnd"));
                    workoutTimeMin = members.getString("sessionStart");
                    workoutTimeMax = members.getString("sessionEnd");

                    // A saved end of "00:00:00" means end of day; turning it into "24:00:00" makes
                    // calculateTime give 96 instead of 0, which would otherwise sit below the
                    // start thumb.
                    if (workoutTimeMax.equalsIgnoreCase("00:00:00")) {
                        workoutTimeMax = "24:00:00";
                    }
                } else {
                    isSuccess = false;
                    message = jObj.getJSONObject("Failure").getString("message");
                }
            } catch (Exception e) {
                // On any failure isSuccess stays false, so onPostExecute leaves the defaults on
                // screen and no message is shown.
                e.printStackTrace();
                isSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (isSuccess) {
                // setChecked runs the gender listeners, so applying "0" to one switch while the
                // other is off turns that other switch back on.
                switchMen.setChecked(men.equalsIgnoreCase("1"));
                switchWomen.setChecked(women.equalsIgnoreCase("1"));

                rangeBarDistance.getThumb(0).setValue(distance);
                if (distance == 1) {
                    txtCurrentDistance.setText(rangeBarDistance.getThumb(0).getValue() + " mile");
                } else {
                    txtCurrentDistance.setText(rangeBarDistance.getThumb(0).getValue() + " miles");
                }

                // The upper thumb is set first so the lower one is not placed above the old upper
                // one, e.g. with 20–30 showing and 40–55 saved, setting 40 first would put the
                // lower thumb above 30; the label uses the fields, not re-read thumb values.
                rangeBarAge.getThumb(1).setValue(ageMax);
                rangeBarAge.getThumb(0).setValue(ageMin);
                txtCurrentAgeRange.setText(ageMin + "-" + ageMax + " yrs");

                // Same upper-first order, with the saved times converted to quarter-hour steps.
                rangeBarWorkoutTime.getThumb(1).setValue(calculateTime(workoutTimeMax));
                rangeBarWorkoutTime.getThumb(0).setValue(calculateTime(workoutTimeMin));

                // The label is built from the saved hour and minute parts rather than from the
                // thumbs, so unrounded minutes still show as saved.
                String minTime = Utility.getTimeIn12HourFormat(workoutTimeMin.split(":")[0], workoutTimeMin.split(":")[1]);
                String maxTime = Utility.getTimeIn12HourFormat(workoutTimeMax.split(":")[0], workoutTimeMax.split(":")[1]);
                txtCurrentWorkoutRange.setText(minTime + "-" + maxTime);
            }
        }
    }

    /**
     * finish() closes the activity after the default back handling; both the back icon and a
     * successful save route through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
