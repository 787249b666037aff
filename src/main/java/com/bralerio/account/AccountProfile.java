/*
 * A fragment that loads the signed-in user's profile from the server, shows it in editable fields
 * and sends the edited version back. onCreateView binds the views, wires the listeners and calls
 * refreshViews. refreshViews runs ViewProfileTask, which posts userId and accessCode and fills the
 * fields when the reply parses. The tick image checks the name and age, then runs SaveProfileTask,
 * which sends every field as a multipart post, with the cropped picture added when imgStr is set.
 * The static members imgProfile, imgStr, txtLocation and isNeedToRefresh are shared with the
 * static crop methods and can be reached from outside, so they always refer to the most recently
 * created view.
 */
package com.bralerio.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.bralerio.R;
import com.bralerio.SplashFusedLocation;
import com.bralerio.google_place.ActivitySearchLocation;
import com.bralerio.helper.CircleProgressBar;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.AndroidMultiPartEntity;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The task fields and both async tasks read the view fields bound in onCreateView, so no task may
 * be built or run before that call has finished.
 */
public class AccountProfile extends Fragment {

    /**
     * Public and static, so code outside this class can change the location label; SaveProfileTask
     * sends whatever text it holds as the location.
     */
    public static TextView txtLocation;
    Context mContext;
    FragmentActivity parentActivity;
    EditText edtUserName, edtMobile, edtAge, edtBio, edtAffiliation,
            edtGoals, edtFavoriteActivities, edtFavWorkout;
    CircleProgressBar progressBar;
    LinearLayout lltAccountMain, lltFollowers,
            lltFollowing, lltGender, lltLocation, lltFitnessPro, lltFollow;

    ImageView imgLeft, imgRight, imgGender;
    /**
     * Static so that beginCrop and handleCrop can reach it without an instance; it points at the
     * image bound by the last onCreateView call.
     */
    static ImageView imgProfile;
    TextView txtHeader, txtEmail, txtTotalFollowers, txtTotalFollowing,
            txtTotalActivity, txtGender;
    /**
     * Path of the cropped picture, set only by handleCrop; an empty value means no picture part is
     * sent, and nothing here clears it, so later saves send the same file again.
     */
    static String imgStr = "";
    CheckBox chkFitnessPro;
    public static String latitude = "";
    public static String longitude = "";

    /**
     * Read by onResume and reset by refreshViews; nothing in this class sets it to true, but it is
     * public and static, so other code can.
     */
    public static boolean isNeedToRefresh = false;
    /**
     * Hold the latest task of each kind so that onDestroy can reach their progress dialogs.
     */
    ViewProfileTask profileTask;
    SaveProfileTask saveTask;

    public static AccountProfile newInstance() {
        return new AccountProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_account, container, false);

        // Both refer to the host activity; listeners and tasks use mContext, which is null until
        // this line runs.
        mContext = getActivity();
        parentActivity = getActivity();
        progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);

        lltAccountMain = (LinearLayout) view
                .findViewById(R.id.lltAccountMain);

        lltFollowers = (LinearLayout) view
                .findViewById(R.id.lltFollowers);

        lltFollowing = (LinearLayout) view
                .findViewById(R.id.lltFollowing);
        lltGender = (LinearLayout) view
                .findViewById(R.id.lltGender);
        lltLocation = (LinearLayout) view
                .findViewById(R.id.lltLocation);
        lltFitnessPro = (LinearLayout) view.findViewById(R.id.lltFitnessPro);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);

        imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);
        lltFollow = (LinearLayout) view
                .findViewById(R.id.lltFollow);
        edtUserName = (EditText) view
                .findViewById(R.id.edtUserName);
        txtEmail = (TextView) view
                .findViewById(R.id.txtEmail);
        txtTotalFollowers = (TextView) view
                .findViewById(R.id.txtTotalFollowers);
        txtTotalFollowing = (TextView) view
                .findViewById(R.id.txtTotalFollowing);
        txtTotalActivity = (TextView) view
                .findViewById(R.id.txtTotalActivity);
        edtMobile = (EditText) view
                .findViewById(R.id.edtMobile);
        edtAge = (EditText) view
                .findViewById(R.id.edtAge);
        edtBio = (EditText) view
                .findViewById(R.id.edtBio);

        imgGender = (ImageView) view
                .findViewById(R.id.imgGender);

        txtGender = (TextView) view
                .findViewById(R.id.txtGender);

        txtLocation = (TextView) view
                .findViewById(R.id.txtLocation);
        edtAffiliation = (EditText) view
                .findViewById(R.id.edtAffiliation);

        edtGoals = (EditText) view
                .findViewById(R.id.edtGoals);
        edtFavoriteActivities = (EditText) view
                .findViewById(R.id.edtFavoriteActivities);
        edtFavWorkout = (EditText) view
                .findViewById(R.id.edtFavWorkout);
        chkFitnessPro = (CheckBox) view.findViewById(R.id.chkFitnessPro);


        // The typeface is applied to the whole main layout at once, before the header text and
        // icons below are set.
        Utility.applyTypeface(lltAccountMain,
                GlobalApp.fontHelveticaNeueNormal);
        txtHeader.setText("Account");
        imgLeft.setImageResource(R.drawable.check_white);
        imgRight.setImageResource(R.drawable.ic_settings);
        // The follow row and the fitness-pro row are hidden, but chkFitnessPro is still filled on
        // load and still sent on save.
        lltFollow.setVisibility(View.GONE);
        lltFitnessPro.setVisibility(View.GONE);

        imgProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pick is started with the activity rather than the fragment, so its result
                // goes to the activity; this is why beginCrop and handleCrop are static and take
                // the activity as a parameter.
                Crop.pickImage(getActivity());
            }
        });
        lltGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGenderDialog();
            }
        });

        lltFollowers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        FindPeopleListPager.class);
                // Tab 0 opens the followers list and tab 1 opens the following list; both lists
                // use the signed-in user's own id.
                intent.putExtra(FindPeopleListPager.TAG, 0);
                intent.putExtra("userId",
                        Utility.getUserId(mContext));
                mContext.startActivity(intent);
            }
        });
        lltFollowing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        FindPeopleListPager.class);
                intent.putExtra(FindPeopleListPager.TAG, 1);
                intent.putExtra("userId",
                        Utility.getUserId(mContext));
                mContext.startActivity(intent);

            }
        });
        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty name, then an age that
                // is not a whole number of at most nine digits after trimming, then an age under 18.
                // Nothing is sent until all three pass.
                if (Utility.isNetworkAvailable(mContext)) {
                    if (TextUtils.isEmpty(edtUserName.getText().toString())) {
                        edtUserName.setError("Please Enter Name");
                    } else if(!edtAge.getText().toString().trim().matches("\\p{Nd}{1,9}")) {
                        edtAge.setError("Please Enter Valid Age");

                    } else if(Integer.parseInt(edtAge.getText().toString().trim()) < 18) {
                        edtAge.setError("Minimum Age Requirement is 18");

                    } else {
                        // save profile data to server
                        (saveTask = new SaveProfileTask()).execute();

                    }
                } else {
                    // When the device is offline, only this toast is shown and no field is
                    // validated.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        SettingsActivity.class);
                startActivity(intent);

            }
        });
        lltLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen is opened with activityName set to "AccountProfile", which
                // tells it which screen launched it.
                Intent intent = new Intent(mContext, ActivitySearchLocation.class);
                intent.putExtra("activityName", "AccountProfile");
                startActivity(intent);

            }
        });
        refreshViews();
        return view;
    }

    /**
     * Reloads every field from the server, so any unsaved edits are overwritten once the load
     * succeeds.
     */
    public void refreshViews() {
        // The flag is cleared before the network check, so it is cleared even when the device is
        // offline and no reload happens; in that case the fields keep their old values.
        isNeedToRefresh = false;
        if (Utility.isNetworkAvailable(mContext)) {
            (profileTask = new ViewProfileTask()).execute();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * invoke cropping utility and start cropping
     * @param source
     * @param mActivity
     */
    public static void beginCrop(Uri source, FragmentActivity mActivity) {
        // Every crop writes to the same file, "cropped", in the cache directory, so each new crop
        // replaces the previous one at the same path.
        Uri destination = Uri.fromFile(new File(mActivity.getCacheDir(), "cropped"));
        // withAspect sets the same aspect values as asSquare and is called after it, so the crop
        // box ends up 16:9; the output is capped at 1000 by 500 pixels.
        Crop.of(source, destination).asSquare().withAspect(16, 9).withMaxSize(1000, 500).start(mActivity, Crop.REQUEST_CROP);
    }

    /**
     * use to handle cropped result and show into view as a croppped image
     * @param resultCode
     * @param result
     * @param mActivity
     */
    public static void handleCrop(int resultCode, Intent result, FragmentActivity mActivity) {
        // Any other result code, such as a cancelled crop, changes nothing, so the earlier picture
        // and imgStr stay as they were.
        if (resultCode == FragmentActivity.RESULT_OK) {
            // The old image is cleared before the new bitmap is set; the output path is always the
            // same file, so the path alone cannot tell one crop from the next.
            imgProfile.setImageURI(null);
            Bitmap bmp=Utility.rotateImageIfNeeded(Crop.getOutput(result).getPath());
            // The path is saved so the next save uploads this file as profilePicture.
            imgStr=Crop.getOutput(result).getPath();
            imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgProfile.setImageBitmap(bmp);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(mActivity, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        // An empty access code means the user is not signed in, so the app returns to the splash
        // screen with the task cleared and this activity finished; no reload happens in that case.
        if (TextUtils.isEmpty((Utility.getAccesCodeFromPref(mContext)))) {
            Intent i = new Intent(mContext, SplashFusedLocation.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            getActivity().finish();
        }else if(isNeedToRefresh){
            refreshViews();
        }

        // The parent's onResume is called only after the sign-in check and any reload have been
        // started.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A load or save still running when the screen goes (turned) closes its dialog with it, so
        // its onPostExecute finds the dialog closed.
        if (profileTask != null && profileTask.pDialog.isShowing()) profileTask.pDialog.dismiss();
        if (saveTask != null && saveTask.pDialog.isShowing()) saveTask.pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * ACCOUNT PROFILE TASK TO SAVE WHILE EDIT PROFILE ON CLICK ON THE TICK
     * MARK ON THE TOP OF THIS SCREEN
     */

    public class SaveProfileTask extends AsyncTask<Void, Void, String> {
        /**
         * The dialog is created when the task object is constructed, using mContext, so the task
         * has to be built after onCreateView.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        boolean isSuccess = false;

        String message = "";

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Processing...");
            pDialog.setCancelable(false);
            if (pDialog != null)
                pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            System.out.println("FILE PATH--> " + imgStr);
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(WebUrl.profile_edit);
            // Defaults to "M"; only a label equal to "female", in any letter case, sends "F". For
            // example, "Female" sends "F", and an empty label sends "M".
            String gender = "M";
            if (txtGender.getText().toString().equalsIgnoreCase("female"))
                gender = "F";
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });
                entity.addPart("userId",
                        new StringBody(Utility.getUserId(mContext)));
                entity.addPart("accessCode",
                        new StringBody(Utility.getAccesCodeFromPref(mContext)));
                entity.addPart("userName",
                        new StringBody(edtUserName.getText().toString()));
                entity.addPart("mobile",
                        new StringBody(edtMobile.getText().toString()));
                entity.addPart("age",
                        new StringBody(edtAge.getText().toString()));
                entity.addPart("gender", new StringBody(gender));
                entity.addPart("location",
                        new StringBody(txtLocation.getText().toString()));
                entity.addPart("bio",
                        new StringBody(edtBio.getText().toString()));
                entity.addPart("affiliation", new StringBody(edtAffiliation
                        .getText().toString()));
                entity.addPart("goals",
                        new StringBody(edtGoals.getText().toString()));
                entity.addPart("favActivitiy", new StringBody(
                        edtFavoriteActivities.getText().toString()));
                entity.addPart("favWorkout",
                        new StringBody(edtFavWorkout.getText().toString()));

                // The checkbox is sent as "1" when checked and "0" otherwise, even though its row
                // is hidden.
                entity.addPart("fitnessPro", new StringBody(chkFitnessPro
                        .isChecked() ? "1" : "0"));

                // The picture part is added only once a crop has set imgStr.
                if (!TextUtils.isEmpty(imgStr)) {
                    File sourceFile = new File(imgStr);
                    entity.addPart("profilePicture", new FileBody(sourceFile));

                }

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                // The response entity is read in only one branch, either as the success body or as
                // the error body.
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success and returns the body. Other codes return an
                // error text, and an exception returns its string. In both of those cases
                // isSuccess stays false, and message holds the server's Failure.message, else that
                // text.
                if (statusCode == 200) {
                    // Server response
                    isSuccess = true;
                    // If reading the body throws here, isSuccess is already true and the exception
                    // text is returned, so onPostExecute fails to parse it and only logs the
                    // error.
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    isSuccess = false;
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    message = responseString;
                    // Example: a 500 reply with a body that is not JSON throws here; message keeps
                    // the "Http Status Code: 500" text from the line above, and the catch returns
                    // the exception string instead.
                    message = new JSONObject(EntityUtils.toString(r_entity)).getJSONObject("Failure").getString("message");
                }

            } catch (Exception e) {
                responseString = e.toString();
                // When the request itself fails, no status text has been set yet, so message
                // becomes the exception string and that is what the toast shows.
                if (TextUtils.isEmpty(message)) message = responseString;
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The body is parsed only after a 200 response. It must contain Success.data with
                // userName and profilePicture, which are stored in preferences. A parse failure is
                // only logged, and no toast is shown. A failed save shows message.
                if (isSuccess) {
                    // After a 200 response, result is the raw response body returned by
                    // uploadFile.
                    JSONObject jObj = new JSONObject(result);
                    JSONObject messageObj = jObj.getJSONObject("Success");
                    JSONObject members = messageObj.getJSONObject("data");
                    Utility.setUserNameToPref(mContext,
                            members.getString("userName"));
                    Utility.setUserImageToPref(mContext,
                            members.getString("profilePicture"));

                    Toast.makeText(mContext, "Profile Updated Successfully",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * VIEW PROFILE TASK TO GET ALL THE DATA FROM SERVER
     */

    public class ViewProfileTask extends AsyncTask<Void, Void, Void> {
        /**
         * Like the save task, this task creates its dialog from mContext when it is constructed.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ProfileModel data = new ProfileModel();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        Bitmap imageBmp = null;

        boolean isSuccess = false;

        protected void onPreExecute() {
            super.onPreExecute();
            // The inline progress bar and the modal dialog are both shown, and the main layout
            // stays unclickable until onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
            lltAccountMain.setClickable(false);
            pDialog.setMessage("Processing...");
            pDialog.setCancelable(false);
            if (pDialog != null)
                pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();
            postParams.add(new BasicNameValuePair("userId", Utility
                    .getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility
                    .getAccesCodeFromPref(mContext)));
            // If jObj is null, the toString call below throws inside the try, and the load is
            // treated as failed.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.viewProfile,
                    JsonParser.POST, postParams);

            try {
                // The test looks for the text "Success" anywhere in the serialized reply, not for
                // the key; a failure reply that merely contains the word goes on to getJSONObject,
                // which throws, and the catch sets isSuccess back to false.
                if (jObj.toString().contains("Success")) {
                    Log.d("UserProfileTask Resp", jObj.toString());
                    isSuccess = true;
                    JSONObject messageObj = jObj.getJSONObject("Success");
                    // This reply keeps its fields under Success.message, while the save reply
                    // keeps them under Success.data.
                    JSONObject members = messageObj.getJSONObject("message");

                    // Each getString throws if its key is missing, so one missing key turns the
                    // whole load into a failure and no field is shown.
                    data.setEmail(members.getString("email"));
                    data.setUserName(members.getString("userName"));
                    data.setMobile(members.getString("mobile"));
                    data.setProfilePicture(members.getString("profilePicture"));
                    data.setAge(members.getString("age"));
                    // "m" or "M" becomes "Male"; any other value, including an empty one, becomes
                    // "Female".
                    data.setGender(members.getString("gender")
                            .equalsIgnoreCase("m") ? "Male" : "Female");

                    data.setLocation(members.getString("location"));
                    data.setAffiliation(members.getString("affiliation"));

                    data.setGoals(members.getString("goals"));

                    data.setFavActivitiy(members.getString("favActivitiy"));
                    data.setFavWorkout(members.getString("favWorkout"));
                    data.setBio(members.getString("bio"));
                    data.setRepRating(members.getString("repRating"));
                    data.setTotalFollower(members.getString("totalFollowers"));
                    data.setTotalFollowing(members.getString("totalFollowing"));

                    data.setTotalActivity(members.getString("totalActivity"));
                    data.setFitnessPro(members.getString("fitnessPro"));
                    data.setApprovedFitnessPro(members
                            .getString("approvedFitnessPro"));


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

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            lltAccountMain.setClickable(true);

            // A failed load shows no message, and every field keeps what it showed before.
            if (isSuccess) {

                Utility.setProfileImage(mContext, imgProfile,
                        data.getProfilePicture());

                edtUserName.setText(data.getUserName());
                txtEmail.setText(data.getEmail());
                edtMobile.setText(data.getMobile());
                edtAge.setText(data.getAge());
                txtTotalFollowers.setText(data.getTotalFollower());
                txtTotalFollowing.setText(data.getTotalFollowing());

                txtTotalActivity.setText(data.getTotalActivity());

                edtBio.setText(data.getBio());
                // The gender is always "Male" or "Female" after the mapping in doInBackground, so
                // the branch below resets the same label and picks the matching icon.
                txtGender.setText(data.getGender());
                if (data.getGender().equalsIgnoreCase("Male")) {
                    txtGender.setText("Male");
                    imgGender
                            .setImageResource(R.drawable.male);
                } else {
                    txtGender.setText("Female");
                    imgGender
                            .setImageResource(R.drawable.female);
                }
                txtLocation.setText(data.getLocation());
                edtAffiliation.setText(data.getAffiliation());
                edtGoals.setText(data.getGoals());
                edtFavoriteActivities.setText(data.getFavActivitiy());
                edtFavWorkout.setText(data.getFavWorkout());
                // Only "1", in any letter case, checks the box.
                chkFitnessPro.setChecked(data.getFitnessPro()
                        .equalsIgnoreCase("1") ? true : false);

            }
        }
    }

    /**
     * method to open dialog for set gender
     */
    public void openGenderDialog() {
        // The display size is passed on to set the dialog's layout width.
        final Display display = getActivity()
                .getWindowManager().getDefaultDisplay();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_gender);
        dialog.setCancelable(true);

        LinearLayout lltDialogGender = (LinearLayout) dialog.findViewById(R.id.lltDialogGender);
        RadioButton m_radioMale = (RadioButton) dialog
                .findViewById(R.id.radioMale);
        RadioButton m_radioFemale = (RadioButton) dialog
                .findViewById(R.id.radioFemale);

        final ImageView m_imgGender = (ImageView) dialog.findViewById(R.id.imgGender);
        TextView btnYes = (TextView) dialog.findViewById(R.id.btnOk);

        Utility.setWidthOfDialogLayout(mContext, lltDialogGender,
                display);
        Utility.applyTypeface(lltDialogGender,
                GlobalApp.fontHelveticaNeueNormal);
        dialog.show();

        // The current label chooses the starting radio button, and any label other than "Female"
        // selects Male; the listeners are attached only after this step, so setting the starting
        // state does not fire them.
        if (txtGender.getText().toString().equalsIgnoreCase("Female")) {
            m_radioFemale.setChecked(true);
            m_imgGender.setImageResource(R.drawable.female);
        } else {
            m_radioMale.setChecked(true);
            m_imgGender.setImageResource(R.drawable.male);
        }

        // Each listener handles both the checked and the unchecked state, so whichever radio
        // button fires last, the dialog icon, the screen icon and the label all agree.
        m_radioMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    m_imgGender.setImageResource(R.drawable.male);
                    imgGender.setImageResource(R.drawable.male);
                    txtGender.setText("Male");

                } else {
                    m_imgGender.setImageResource(R.drawable.female);

                    imgGender.setImageResource(R.drawable.female);

                    txtGender.setText("Female");

                }

            }

        });

        m_radioFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    m_imgGender.setImageResource(R.drawable.female);
                    imgGender.setImageResource(R.drawable.female);
                    txtGender.setText("Female");

                } else {
                    m_imgGender.setImageResource(R.drawable.male);
                    imgGender.setImageResource(R.drawable.male);
                    txtGender.setText("Male");

                }

            }

        });

        // The gender is applied to the screen as soon as a radio button changes, so OK only closes
        // the dialog; closing it by cancelling keeps the change too, and nothing is sent until the
        // tick is pressed.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
