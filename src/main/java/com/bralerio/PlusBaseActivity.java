package com.bralerio;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public abstract class PlusBaseActivity extends BaseActionBarActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = PlusBaseActivity.class
            .getSimpleName();

    public boolean mPlusClientIsConnecting = false;

    private ConnectionResult mConnectionResult;
    private GoogleApiClient mPlusClient;

    private boolean mAutoResolveOnFail;

    protected abstract void onPlusClientSignIn(GoogleApiClient googleApiClient);

    protected abstract void onPlusClientBlockingUI(boolean show);

    protected abstract void updateConnectButtonState();

    protected abstract void onPlusClientSignOut();

    protected abstract void onPlusClientRevokeAccess();

    private static final int OUR_REQUEST_CODE = 49405;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlusClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    public void googlePlusSignIn() {

        if (!mPlusClient.isConnected()) {
            setProgressBarVisible(true);

            mAutoResolveOnFail = true;
            if (mConnectionResult != null) {
                startResolution();
            } else {
                initiatePlusClientConnect();
            }
        }
        updateConnectButtonState();
    }

    public void initiatePlusClientConnect() {
        System.out.println("Here initiatePlusClientConnect");
        if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
            System.out.println("mPlusClient.isConnected YES");
            mPlusClient.connect();
        } else
            System.out.println("mPlusClient.isConnected NOT");

    }

    // google plus sign out

    public void initiatePlusClientDisconnect() {
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    public synchronized void signOutFromGplus() {
        try {
            if (mPlusClient.isConnected()) {
                mPlusClient.clearDefaultAccountAndReconnect();
                initiatePlusClientDisconnect();
                Log.v(LOG_TAG, "Sign out successful!");
            } else {
                Log.v(LOG_TAG, "Not Connected!");
            }
            updateConnectButtonState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void revokeAccess() {
        if (mPlusClient.isConnected()) {
            mPlusClient.clearDefaultAccountAndReconnect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean isPlusClientConnecting() {
        return mPlusClientIsConnecting;
    }

    private void setProgressBarVisible(boolean flag) {
        mPlusClientIsConnecting = flag;
        onPlusClientBlockingUI(flag);
    }

    /*
     * If we are resolving an error, pop a dialog on startActivityForResult and
     * mAutoResolveOnFail is true and connectionResult has a resolution start
     * the pending intent for the resolution.
     */
    private void startResolution() {
        try {
            // Don't start another resolution now until we have a
            // result from the activity we're about to start.
            System.out.println("Here startResolution");
            mAutoResolveOnFail = false;
            // If we can resolve the error, then call start resolution and pass
            // it an integer tag
            // we can use to track. This means that when we get the
            // onActivityResult callback we'll know its from
            // being started by a startResolutionForResult(), and not some other
            // activity.
            mConnectionResult.startResolutionForResult(this, OUR_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // At least try reconnection.
            mConnectionResult = null;
            initiatePlusClientConnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        updateConnectButtonState();
        if (requestCode == OUR_REQUEST_CODE
                && responseCode == RESULT_OK) {
            // If we have a successful result, we will want to be able to
            // resolve
            // any further errors, so turn on resolution with our flag.
            System.out.println("Here onActivityResult Result OK");
            mAutoResolveOnFail = true;
            // If we have a successful result, lets call connect() again. If
            // there are any more errors to
            // resolve we'll get our onConnectionFailed, but if not, we'll get
            // onConnected.
            initiatePlusClientConnect();
        } else if (requestCode == OUR_REQUEST_CODE
                && responseCode != RESULT_OK) {
            // If we've got an error we can't resolve, we're no
            // longer in the midst of signing in, so we can stop
            // the progress spinner.
            setProgressBarVisible(false);
            System.out.println("Here onActivityResult Result NOT OK");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors. mPlusClient can be used
        // to access Google APIs on behalf of the user.
        System.out.println("Here onConnected");
        setProgressBarVisible(false);
        onPlusClientSignIn(mPlusClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        updateConnectButtonState();
        if (result.hasResolution()) {
            mConnectionResult = result;
            if (mAutoResolveOnFail) {
                // This is a local helper function that starts
                // the resolution of the problem, which may be
                // showing the user an account chooser or similar.
                startResolution();
            }
        } else {
            // If we can't resolve the error, sign-in is over: the blocking UI goes.
            setProgressBarVisible(false);
        }
    }

    public GoogleApiClient getPlusClient() {
        return mPlusClient;
    }
}
