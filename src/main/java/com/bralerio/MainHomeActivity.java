/*
 * Hosts the five-tab home screen, where each tab view swaps one root fragment into R.id.container.
 * setIndicator keeps one tab selected and highlighted, and the click listeners read that selection
 * to ignore taps on the tab already shown. On creation it shows the Home tab's FeedList, refreshes
 * the stored user profile through UserProfileTask when the network is available, and signs in to
 * the chat service. onResume sends the user back to SplashFusedLocation when no access code is
 * stored. onBackPressed needs two presses to leave.
 */
package com.bralerio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.soundcloud.android.crop.Crop;
import com.bralerio.account.AccountProfile;
import com.bralerio.activity.ActivityListPager;
import com.bralerio.chat.MessageList;
import com.bralerio.feed.FeedList;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Utility;
import com.bralerio.inspire.InspirationList;
import com.bralerio.quickblox.ChatService;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainHomeActivity extends FragmentActivity {
    /**
     * Set to this activity in onCreate and used for preference reads, keyboard hiding and the
     * background profile task.
     */
    Context mContext;
    /**
     * Fetched by a field initializer, so it exists before onCreate runs, and it is shared by the
     * initial fragment load and all five tab listeners.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * True only during the 2000 ms window after a first back press on an empty back stack;
     * onBackPressed sets it and a delayed Handler post clears it.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The tabs in order Home, Workout, Inspire, Message and Account match setIndicator positions 1
     * to 5; each has a container, an icon and a label.
     */
    LinearLayout lltHome, lltWorkout, lltInspire, lltMessage, lltAccount;
    ImageView imgHome, imgWorkout, imgInspire, imgMessage, imgAccount;
    TextView txtHome, txtWorkout, txtInspire, txtMessage, txtAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);
        mContext = this;

        lltHome = (LinearLayout) findViewById(R.id.lltHome);
        lltWorkout = (LinearLayout) findViewById(R.id.lltWorkout);
        lltInspire = (LinearLayout) findViewById(R.id.lltInspire);
        lltMessage = (LinearLayout) findViewById(R.id.lltMessage);
        lltAccount = (LinearLayout) findViewById(R.id.lltAccount);

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgWorkout = (ImageView) findViewById(R.id.imgWorkout);
        imgInspire = (ImageView) findViewById(R.id.imgInspire);
        imgMessage = (ImageView) findViewById(R.id.imgMessage);
        imgAccount = (ImageView) findViewById(R.id.imgAccount);

        txtHome = (TextView) findViewById(R.id.txtHome);
        txtWorkout = (TextView) findViewById(R.id.txtWorkout);
        txtInspire = (TextView) findViewById(R.id.txtInspire);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtAccount = (TextView) findViewById(R.id.txtAccount);

        // The profile refresh is skipped when offline, so the preference values stored by an
        // earlier run stay in place.
        if (Utility.isNetworkAvailable(mContext)) {
            new UserProfileTask().execute();
        }

        // Home is the starting tab, so position 1 is marked before its fragment goes into the
        // container.
        setIndicator(1);
        // Popping the whole back stack first (null name with POP_BACK_STACK_INCLUSIVE) leaves only
        // the tab's root fragment in the container. The replace is not added to the back stack,
        // and every tab listener below repeats this pair of steps.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, FeedList.newInstance()).commit();

        // Runs before chatLogin, which works through ChatService.getInstance().
        ChatService.initIfNeed(this);
        chatLogin();

        lltHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setIndicator sets the selected flag, so a tap on the current tab does nothing
                // and its fragment is kept instead of being rebuilt.
                if (lltHome.isSelected()) {
                    // nothing
                } else {
                    setIndicator(1);
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(R.id.container, FeedList.newInstance()).commit();
                    Utility.hideKeyboard(mContext);
                }
            }
        });

        lltWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as Home: position 2 marks Workout and ActivityListPager replaces the
                // container.
                if (lltWorkout.isSelected()) {
                    // nothing
                } else {
                    setIndicator(2);
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(R.id.container, ActivityListPager.newInstance()).commit();
                    Utility.hideKeyboard(mContext);
                }
            }
        });

        lltInspire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps with position 3 and InspirationList.
                if (lltInspire.isSelected()) {
                    // nothing
                } else {
                    setIndicator(3);
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(R.id.container, InspirationList.newInstance()).commit();
                    Utility.hideKeyboard(mContext);
                }
            }
        });

        lltMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps with position 4 and MessageList, written with a named transaction.
                if (lltMessage.isSelected()) {
                    // nothing
                } else {
                    setIndicator(4);
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    android.support.v4.app.FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                    transaction2.replace(R.id.container, MessageList.newInstance()).commit();
                    Utility.hideKeyboard(mContext);
                }
            }
        });

        lltAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps with position 5 and AccountProfile.
                if (lltAccount.isSelected()) {
                    // nothing
                } else {
                    setIndicator(5);
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    android.support.v4.app.FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                    transaction2.replace(R.id.container, AccountProfile.newInstance()).commit();
                    Utility.hideKeyboard(mContext);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics object may be null, so both calls are guarded. While it exists, the
        // session is paused and queued events are submitted each time the activity pauses.
        if (GlobalApp.analytics != null) {
            GlobalApp.analytics.getSessionClient().pauseSession();
            GlobalApp.analytics.getEventClient().submitEvents();// send reports to server
        }
    }

    /**
     * Restyles all five tabs for one position. The chosen tab gets selected state, an opaque white
     * color filter on its icon, the primary background and white text. The other four get
     * unselected state, no filter, a white background and primary text. For example, position 3
     * highlights Inspire and resets Home, Workout, Message and Account.
     */
    public void setIndicator(int position) {
        switch (position) {
            case 1:
                lltHome.setSelected(true);
                lltWorkout.setSelected(false);
                lltInspire.setSelected(false);
                lltMessage.setSelected(false);
                lltAccount.setSelected(false);

                imgHome.setColorFilter(Color.argb(255, 255, 255, 255));
                imgWorkout.setColorFilter(null);
                imgInspire.setColorFilter(null);
                imgMessage.setColorFilter(null);
                imgAccount.setColorFilter(null);

                lltHome.setBackgroundColor(getResources().getColor(R.color.primary));
                lltWorkout.setBackgroundColor(getResources().getColor(R.color.white));
                lltInspire.setBackgroundColor(getResources().getColor(R.color.white));
                lltMessage.setBackgroundColor(getResources().getColor(R.color.white));
                lltAccount.setBackgroundColor(getResources().getColor(R.color.white));

                txtHome.setTextColor(getResources().getColor(R.color.white));
                txtWorkout.setTextColor(getResources().getColor(R.color.primary));
                txtInspire.setTextColor(getResources().getColor(R.color.primary));
                txtMessage.setTextColor(getResources().getColor(R.color.primary));
                txtAccount.setTextColor(getResources().getColor(R.color.primary));
                break;

            case 2:
                lltHome.setSelected(false);
                lltWorkout.setSelected(true);
                lltInspire.setSelected(false);
                lltMessage.setSelected(false);
                lltAccount.setSelected(false);

                imgHome.setColorFilter(null);
                imgWorkout.setColorFilter(Color.argb(255, 255, 255, 255));
                imgInspire.setColorFilter(null);
                imgMessage.setColorFilter(null);
                imgAccount.setColorFilter(null);

                lltHome.setBackgroundColor(getResources().getColor(R.color.white));
                lltWorkout.setBackgroundColor(getResources().getColor(R.color.primary));
                lltInspire.setBackgroundColor(getResources().getColor(R.color.white));
                lltMessage.setBackgroundColor(getResources().getColor(R.color.white));
                lltAccount.setBackgroundColor(getResources().getColor(R.color.white));

                txtHome.setTextColor(getResources().getColor(R.color.primary));
                txtWorkout.setTextColor(getResources().getColor(R.color.white));
                txtInspire.setTextColor(getResources().getColor(R.color.primary));
                txtMessage.setTextColor(getResources().getColor(R.color.primary));
                txtAccount.setTextColor(getResources().getColor(R.color.primary));
                break;

            case 3:
                lltHome.setSelected(false);
                lltWorkout.setSelected(false);
                lltInspire.setSelected(true);
                lltMessage.setSelected(false);
                lltAccount.setSelected(false);

                imgHome.setColorFilter(null);
                imgWorkout.setColorFilter(null);
                imgInspire.setColorFilter(Color.argb(255, 255, 255, 255));
                imgMessage.setColorFilter(null);
                imgAccount.setColorFilter(null);

                lltHome.setBackgroundColor(getResources().getColor(R.color.white));
                lltWorkout.setBackgroundColor(getResources().getColor(R.color.white));
                lltInspire.setBackgroundColor(getResources().getColor(R.color.primary));
                lltMessage.setBackgroundColor(getResources().getColor(R.color.white));
                lltAccount.setBackgroundColor(getResources().getColor(R.color.white));

                txtHome.setTextColor(getResources().getColor(R.color.primary));
                txtWorkout.setTextColor(getResources().getColor(R.color.primary));
                txtInspire.setTextColor(getResources().getColor(R.color.white));
                txtMessage.setTextColor(getResources().getColor(R.color.primary));
                txtAccount.setTextColor(getResources().getColor(R.color.primary));
                break;

            case 4:
                lltHome.setSelected(false);
                lltWorkout.setSelected(false);
                lltInspire.setSelected(false);
                lltMessage.setSelected(true);
                lltAccount.setSelected(false);

                imgHome.setColorFilter(null);
                imgWorkout.setColorFilter(null);
                imgInspire.setColorFilter(null);
                imgMessage.setColorFilter(Color.argb(255, 255, 255, 255));
                imgAccount.setColorFilter(null);

                lltHome.setBackgroundColor(getResources().getColor(R.color.white));
                lltWorkout.setBackgroundColor(getResources().getColor(R.color.white));
                lltInspire.setBackgroundColor(getResources().getColor(R.color.white));
                lltMessage.setBackgroundColor(getResources().getColor(R.color.primary));
                lltAccount.setBackgroundColor(getResources().getColor(R.color.white));

                txtHome.setTextColor(getResources().getColor(R.color.primary));
                txtWorkout.setTextColor(getResources().getColor(R.color.primary));
                txtInspire.setTextColor(getResources().getColor(R.color.primary));
                txtMessage.setTextColor(getResources().getColor(R.color.white));
                txtAccount.setTextColor(getResources().getColor(R.color.primary));
                break;

            case 5:
                lltHome.setSelected(false);
                lltWorkout.setSelected(false);
                lltInspire.setSelected(false);
                lltMessage.setSelected(false);
                lltAccount.setSelected(true);

                imgHome.setColorFilter(null);
                imgWorkout.setColorFilter(null);
                imgInspire.setColorFilter(null);
                imgMessage.setColorFilter(null);
                imgAccount.setColorFilter(Color.argb(255, 255, 255, 255));

                lltHome.setBackgroundColor(getResources().getColor(R.color.white));
                lltWorkout.setBackgroundColor(getResources().getColor(R.color.white));
                lltInspire.setBackgroundColor(getResources().getColor(R.color.white));
                lltMessage.setBackgroundColor(getResources().getColor(R.color.white));
                lltAccount.setBackgroundColor(getResources().getColor(R.color.primary));

                txtHome.setTextColor(getResources().getColor(R.color.primary));
                txtWorkout.setTextColor(getResources().getColor(R.color.primary));
                txtInspire.setTextColor(getResources().getColor(R.color.primary));
                txtMessage.setTextColor(getResources().getColor(R.color.primary));
                txtAccount.setTextColor(getResources().getColor(R.color.white));

                break;

            // Positions outside 1 to 5 leave every tab unchanged, including its selected flag.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image (Crop.REQUEST_PICK with RESULT_OK) is handed to AccountProfile to start
        // cropping, with this activity as the host.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            AccountProfile.beginCrop(data.getData(), MainHomeActivity.this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            AccountProfile.handleCrop(resultCode, data, MainHomeActivity.this);
        }
    }

    @Override
    protected void onResume() {
        Utility.hideKeyboard(mContext);

        // TextUtils.isEmpty treats both null and an empty string as no access code. In that case
        // the user is sent to SplashFusedLocation and this activity finishes.
        if (TextUtils.isEmpty(Utility.getAccesCodeFromPref(mContext))) {
            Intent i = new Intent(getApplicationContext(), SplashFusedLocation.class);
            // NEW_TASK with CLEAR_TOP starts the splash screen as a new task and closes any
            // activities above an existing instance of it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        super.onResume();
        // Mirrors onPause: the analytics session is resumed only when the analytics object exists.
        if (GlobalApp.analytics != null) {
            GlobalApp.analytics.getSessionClient().resumeSession();// resume session
        }
    }


    @Override
    public void onBackPressed() {
        // With no fragments on the back stack, the default handling would close the activity.
        // Exiting therefore needs two presses within 2000 ms: the first only shows a toast and
        // sets doubleBackToExitPressedOnce.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                // After 2000 ms the flag is cleared, so a second press after that starts the
                // sequence over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // All stacked fragments are popped at once, returning to the current tab's root
            // fragment instead of stepping back one entry.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Signs in to the chat service as a user built from the email stored in preferences.
     * UserProfileTask runs in parallel and may not have stored its email yet, so this can use the
     * value from an earlier run. With no existing login it logs in directly. Otherwise it requests
     * a session and logs in again only when that request reports an error. All other callbacks are
     * empty, so the outcome never reaches the UI.
     */
    public void chatLogin() {
        final QBUser user = new QBUser(Utility.getUserEmailFromPref(mContext), "password");

        if (!ChatService.getInstance().isLogedin()) {
            ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    super.onSuccess(o, bundle);
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(List list) {
                }
            });
        } else {
            ChatService.getInstance().getSession(user, new QBEntityCallbackImpl<QBSession>() {
                @Override
                public void onSuccess(QBSession qbSession, Bundle bundle) {
                    super.onSuccess(qbSession, bundle);
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(List<String> strings) {
                    // Otherwise, log in again to restore the chat connection
                    ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(List list) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the user's profile on a background thread and copies its fields into preferences.
     * onPostExecute then runs on the UI thread and reads the isSuccess value set in
     * doInBackground.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, Void> {
        /**
         * POST form fields, filled inside doInBackground.
         */
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        Bitmap imageBmp = null;
        /**
         * Set to true once the response text contains Success, then reset to false if any later
         * step throws.
         */
        boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            // The user id and access code stored in preferences identify the user to
            // WebUrl.viewProfile.
            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));

            // The request runs synchronously on the background thread, with JsonParser.POST as the
            // method argument.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.viewProfile, JsonParser.POST, postParams);

            try {
                // Matches the text Success anywhere in the serialized response. The getJSONObject
                // calls that follow then require a Success object holding a message object;
                // otherwise a JSONException goes to the catch and isSuccess ends false.
                if (jObj.toString().contains("Success")) {
                    Log.d("UserProfileTask Resp", jObj.toString());

                    isSuccess = true;
                    JSONObject jmessage = jObj.getJSONObject("Success");
                    JSONObject members = jmessage.getJSONObject("message");
                    if (members.has("email")) {

                    }

                    // set value into utility
                    Utility.setUserEmailToPref(mContext, members.getString("email"));
                    // The email is read without a has check just above, so a message without an
                    // email throws before userName, mobile or profilePicture are stored. These
                    // three are written only when present, and older preference values stay
                    // otherwise.
                    if (members.has("userName")) {
                        Utility.setUserNameToPref(mContext, members.getString("userName"));
                    }
                    if (members.has("mobile")) {
                        Utility.setUserMobileToPref(mContext, members.getString("mobile"));
                    }
                    if (members.has("profilePicture")) {
                        Utility.setUserImageToPref(mContext, members.getString("profilePicture"));
                    }
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            // The task returns no value; its outcome is carried by isSuccess.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isSuccess) {

            }
        }
    }
}
