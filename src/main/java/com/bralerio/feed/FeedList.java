/*
 * Shows an activity feed fetched from a web service and gets a single device location fix through
 * Google Play services. The location path runs from onCreate, which checks Play services and
 * builds the client and request, to onResume, which connects; onConnected then checks location
 * settings, onResult asks for updates, and onLocationChanged saves the coordinates to preferences.
 * The feed path runs from refreshViews to FeedListTask, which posts the user, the saved
 * coordinates and the current UTC date and time, then swaps the parsed items into memberList and a
 * new adapter. The two paths are not linked: a load uses whatever coordinates are saved when it
 * starts. The static isNewLocation flag is set by a stored fix and cleared on each failure path.
 */
package com.bralerio.feed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.helper.CircleProgressBar;
import com.bralerio.helper.GlobalApp;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedList extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        LocationListener{

    LinearLayout lltFeedMain;
    Context mContext;
    ImageView imgLeft, imgRight, imBack, iv_Add;
    ListView m_ll_member;
    FeedListAdapter m_FeedList_Adapter;
    TextView txtHeader, txtTitle, txtNoFeed;
    Display display;

    CircleProgressBar progressBar;

    /**
     * Static, so ErrorDialogFragment can clear it and the value outlasts any one fragment
     * instance; it is set true only in onLocationChanged.
     */
    public static boolean isNewLocation = false;

    /**
     * Both stay null when readyToGo fails or building throws, which is why onResume and onPause
     * check client for null.
     */
    GoogleApiClient client = null;
    LocationRequest request = null;
    /** Set once the location settings dialog has been shown; a declined dialog is not shown again. */
    boolean isSettingsAsked = false;

    static final int RESOLUTION_REQUEST_ID = 1337;
    static final int SETTINGS_REQUEST_ID = 1338;
    static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

    /**
     * One list object is kept for the fragment's life and handed to each new adapter;
     * onPostExecute replaces its contents rather than the list.
     */
    ArrayList<FeedListModel> memberList = new ArrayList<>();
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Set by the swipe listener so the next load skips the progress dialog and spinner, since the
     * swipe layout draws its own indicator.
     */
    boolean isSwipeRefresh = false;


    public static Fragment newInstance() {
        FeedList fragment = new FeedList();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity is the context for preferences, toasts and dialogs; readyToGo also
        // casts it to MainHomeActivity.
        mContext = getActivity();
        display = getActivity().getWindowManager().getDefaultDisplay();

        try {
            if (readyToGo()) {
                client = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

                // Asks for one fix only, expiring 1 * 60 * 1000 = 60000 ms after the request, at a
                // 1000 ms interval with balanced power use.
                request = new LocationRequest()
                        .setNumUpdates(1)
                        .setExpirationDuration(1 * 60 * 1000)
                        .setInterval(1000)
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Connecting leads to onConnected and requestSettings, so each resume re-checks the
            // settings and, if they allow it, asks for a new fix.
            if (client != null && !client.isConnected()) {
                client.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is not cleared here, so each resume while it stays true reloads the feed.
        if (FilterActivity.isFilterApplied) {
            refreshViews();
        }
    }

    @Override
    public void onPause() {
        try {
            if (client != null && client.isConnected()) {
                // Updates are removed before disconnecting because the call needs a connected
                // client; a single fix still pending when the fragment pauses is dropped.
                LocationServices.FusedLocationApi.removeLocationUpdates(client,
                        this);
                client.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a cancelled settings dialog is handled here. Leaving the dialog resumes the
        // fragment, which reconnects and checks the settings again, without showing the dialog.
        if (requestCode == SETTINGS_REQUEST_ID) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isNewLocation = false;
            }
        }
    }

    /**
     * Returns true only for SUCCESS. A user-recoverable error shows ErrorDialogFragment and
     * returns false, leaving client null; any other error also clears isNewLocation.
     */
    public boolean readyToGo() {
        boolean servicesConnected = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        if (resultCode == ConnectionResult.SUCCESS) {
            servicesConnected = true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                ErrorDialogFragment.newInstance(resultCode)
                        .show(((MainHomeActivity) mContext).getFragmentManager(), TAG_ERROR_DIALOG_FRAGMENT);
            } else {
                isNewLocation = false;
            }
        }

        return servicesConnected;
    }

    @Override
    public void onLocationChanged(Location location) {

        System.out.println("Latitude -> " + location.getLatitude());
        System.out.println("Longitude -> " + location.getLongitude());

        // The coordinates are saved as strings built by concatenation, so 12.5 becomes "12.5";
        // FeedListTask later reads them back and sends them as the lattitude and longitude
        // parameters.
        Utility.setLatitudePref(mContext, location.getLatitude() + "");
        Utility.setLongitudePref(mContext, location.getLongitude() + "");

        isNewLocation = true;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        // This stays true for any status other than SUCCESS, for a resolution that could not be
        // started, and for one already shown once. In those cases isNewLocation is cleared.
        boolean thingsPlumbBusted = true;

        // There is no default case, so any other status code leaves thingsPlumbBusted true.
        switch (locationSettingsResult.getStatus().getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocations();

                thingsPlumbBusted = false;
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                if (isSettingsAsked) break;
                try {
                    // Shows the system dialog that lets the user change location settings; the
                    // request code is what onActivityResult matches on.
                    locationSettingsResult.getStatus().startResolutionForResult(getActivity(), SETTINGS_REQUEST_ID);

                    isSettingsAsked = true;
                    thingsPlumbBusted = false;
                } catch (SendIntentException e) {
                }
                break;
        }

        if (thingsPlumbBusted) {
            isNewLocation = false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Becomes true only when a resolution activity was started; every other outcome clears
        // isNewLocation.
        boolean anyLuck = false;

        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), RESOLUTION_REQUEST_ID);

                anyLuck = true;
            } catch (SendIntentException e) {
                Log.e(getClass().getSimpleName(),
                        "Exception trying to startResolutionForResult()", e);
            }
        }

        if (!anyLuck) {
            isNewLocation = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each connection starts the chain: settings check, then onResult, then requestLocations.
        requestSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void requestSettings() {
        // The settings check covers the same single-fix request that requestLocations will later
        // use.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(client, builder.build());

        // The answer arrives in this fragment's onResult.
        result.setResultCallback(this);
    }

    private void requestLocations() {
        // This fragment is the listener, so the fix arrives in onLocationChanged; the callback
        // below only reports whether the request was registered.
        PendingResult<Status> result = LocationServices.FusedLocationApi
                .requestLocationUpdates(client, request, this);

        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (!status.isSuccess()) {
                    Toast.makeText(mContext, status.getStatusMessage(),
                            Toast.LENGTH_LONG).show();
                    isNewLocation = false;
                }
            }
        });
    }

    /**
     * A platform DialogFragment, shown through the activity's platform fragment manager; the
     * status code travels in its arguments, so onCreateDialog can rebuild the dialog from them.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_STATUS = "status";

        static ErrorDialogFragment newInstance(int status) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, status);

            ErrorDialogFragment result = new ErrorDialogFragment();

            result.setArguments(args);

            return (result);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int status = getArguments().getInt(ARG_STATUS);

            // Play services supplies the dialog that matches the status code; 0 is the request
            // code it uses.
            return GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dlg) {
            // The flag is cleared only while the dialog is still attached to an activity.
            if (getActivity() != null) {
                isNewLocation = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_feed, container, false);

        lltFeedMain = (LinearLayout) view.findViewById(R.id.lltFeedMain);

        imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtNoFeed = (TextView) view.findViewById(R.id.txtNoData);

        Utility.applyTypeface(lltFeedMain, GlobalApp.fontHelveticaNeueNormal);

        imgLeft.setImageResource(R.drawable.ic_filter);
        imgRight.setImageResource(R.drawable.ic_map);
        txtHeader.setText("Activity Feed");

        m_ll_member = (ListView) view.findViewById(R.id.ll_member);

        progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        // The user must pull 200 units down before a refresh starts.
        mSwipeLayout.setDistanceToTriggerSync(200);
        // setting on refresh listener
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                refreshViews();
            }
        });

        // Each new view starts a load at once, using the coordinates already saved, since the
        // location fix arrives later and asynchronously.
        refreshViews();

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FilterActivity.class);
                startActivity(intent);
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapActivityNew.class);
                startActivity(intent);
            }
        });

        return view;
    }

    public void refreshViews() {
        // Without a network only a toast is shown and no task starts.
        if (Utility.isNetworkAvailable(mContext)) {
            new FeedListTask().execute();
        } else
            Toast.makeText(mContext, getResources().getString(R.string.check_internet),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * An AsyncTask can run only once, so each refresh creates a new instance; as an inner class it
     * reaches the fragment's views and fields.
     */
    public class FeedListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed in refreshViews, on the calling thread, before
         * execute.
         */
        ProgressDialog pDialog = new ProgressDialog(mContext);
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        boolean isSuccess = false;
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * returned.
         */
        ArrayList<FeedListModel> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isSwipeRefresh) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog.setMessage("Processing...");
                pDialog.setCancelable(false);
                if (pDialog != null) {
                    pDialog.show();
                }
            }
            // The mark holds for this load only; later loads show the dialog and spinner again.
            isSwipeRefresh = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser jParser = new JsonParser();

            postParams.add(new BasicNameValuePair("userId", Utility.getUserId(mContext)));
            postParams.add(new BasicNameValuePair("accessCode", Utility.getAccesCodeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("lattitude", Utility.getLatitudeFromPref(mContext)));
            postParams.add(new BasicNameValuePair("longitude", Utility.getLongitudeFromPref(mContext)));

            // The current time is formatted with Info.dbDateTimeFormat1, converted to UTC by
            // Utility and split on spaces. Element 0 is the text before the first space and
            // element 1 the text after it, so the converted string must contain a space. This runs
            // outside the try block.
            String[] dateTimeArr = Utility.getUTCFromDateTime(Info.dbDateTimeFormat1.format(Calendar.getInstance()
                    .getTimeInMillis())).split(" ");

            postParams.add(new BasicNameValuePair("currentDate", dateTimeArr[0]));
            postParams.add(new BasicNameValuePair("currentTime", dateTimeArr[1]));

            // The parameters go to WebUrl.news_feed by POST; the reply is expected in the form
            // {"Success":{"message":[items]}}.
            JSONObject jObj = jParser.makeHttpRequest(WebUrl.news_feed, JsonParser.POST, postParams);
            // Parsed into the task's own list, which replaces the shown list in onPostExecute, so a
            // failed or empty response ends with the no-feed message.

            try {

                Log.d("FeedListTask Resp", jObj.toString());
                // This tests the whole reply text, so "Success" anywhere in it matches. If there
                // is no top-level Success object, getJSONObject throws, and the catch below sets
                // isSuccess false.
                if (jObj.toString().contains("Success")) {
                    isSuccess = true;
                    JSONArray getList = jObj.getJSONObject("Success").getJSONArray("message");

                    // An empty message array leaves found empty, which onPostExecute shows as the
                    // no-feed message.
                    if (getList.length() > 0) {
                        for (int i = 0; i < getList.length(); i++) {
                            JSONObject j = getList.getJSONObject(i);
                            FeedListModel data = new FeedListModel();

                            // Every key except userName is required. A missing key throws and
                            // stops the loop, but items already added stay in the task's list.
                            data.setUserId(j.getString("userId"));
                            data.setFeedId(j.getString("feedId"));
                            data.setUserImage(j.getString("userImage"));
                            data.setDistance(j.getString("distance"));
                            data.setFitnessParticipants(j.getString("fitnessParticipants"));
                            data.setActivityDuration(j.getString("activityDuration"));
                            data.setPlaceName(j.getString("placeName"));
                            data.setTypeName(j.getString("typeName"));

                            // userName is read only if present, so items without it keep the
                            // model's default.
                            if (j.has("userName")) {
                                data.setUserName(j.getString("userName"));
                            }

                            data.setSkill(j.getString("skill"));
                            data.setStartDate(j.getString("startDate"));
                            data.setStartTime(j.getString("startTime"));
                            data.setFeedCount(j.getString("feedCount"));
                            data.setIsFollowing(j.getString("isFollowing"));
                            data.setStatus(j.getString("status"));

                            found.add(data);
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
            // Returns early if the fragment is no longer attached, so it does not touch views or
            // resources after detaching.
            if (!isAdded()) return;

            progressBar.setVisibility(View.GONE);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The old items are always dropped, even when the load failed. A new adapter gets this
            // fragment as a reference and is set on the list.
            memberList.clear();
            memberList.addAll(found);
            m_FeedList_Adapter = new FeedListAdapter(getActivity(), memberList, FeedList.this);
            m_ll_member.setAdapter(m_FeedList_Adapter);
            m_FeedList_Adapter.notifyDataSetChanged();

            // An empty list hides the list view and shows the no-feed text from resources.
            if (memberList.size() > 0) {
                m_ll_member.setVisibility(View.VISIBLE);
                txtNoFeed.setVisibility(View.GONE);
            } else {
                txtNoFeed.setVisibility(View.VISIBLE);
                txtNoFeed.setText(mContext.getResources().getString(R.string.no_feed));

                m_ll_member.setVisibility(View.GONE);
                txtNoFeed.setVisibility(View.VISIBLE);
            }

            try {
                // Stops the swipe indicator after every finished load, whether or not a swipe
                // started it.
                mSwipeLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
