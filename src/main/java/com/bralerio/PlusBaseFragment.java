package com.bralerio;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Base fragment that runs Google sign-in through a GoogleApiClient with the Plus API. Subclasses
 * get the connected client, blocking-UI toggles and button-state refreshes through the abstract
 * hooks.
 */
public abstract class PlusBaseFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = PlusBaseFragment.class.getSimpleName();
    /**
     * Tags the resolution started in startResolution so onActivityResult can tell its result apart
     * from others.
     */
    private static final int OUR_REQUEST_CODE = 49405;

    private GoogleApiClient mPlusClient;
    public boolean mPlusClientIsConnecting = false;
    private ConnectionResult mConnectionResult;
    /**
     * While true, a resolvable connection failure starts its resolution at once. While false, the
     * failure is only stored.
     */
    private boolean mAutoResolveOnFail;

    private static final int RESULT_OK = Activity.RESULT_OK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mPlusClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void googlePlusSignIn() {
        // A new client replaces mPlusClient on every call, so anything holding an earlier one from
        // getPlusClient keeps the old instance; it is disconnected first, so it calls back no more.
        if (mPlusClient != null) mPlusClient.disconnect();
        mPlusClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        if (!mPlusClient.isConnected()) {
            setProgressBarVisible(true);
            // Set before connecting so that a resolvable failure reported to onConnectionFailed is
            // resolved straight away.
            mAutoResolveOnFail = true;
            // A failure stored earlier is resolved directly instead of connecting first.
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
        // Connecting only when idle keeps a second connect() from being issued while one is in
        // flight.
        if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
            System.out.println("mPlusClient.isConnected YES");
            mPlusClient.connect();
        } else {
            System.out.println("mPlusClient.isConnected NOT");
        }
    }

    public void initiatePlusClientDisconnect() {
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    /**
     * Sign out from Google plus.
     */
    public void signOutFromGplus() {

        try {
            if (mPlusClient.isConnected()) {
                // The default account is cleared while the client is still connected and only then
                // disconnected, so the next sign-in offers the account chooser.
                mPlusClient.clearDefaultAccountAndReconnect();
                initiatePlusClientDisconnect();
                Log.v(TAG, "Sign out successful!");
            } else {
                Log.v(TAG, "Not Connected!");
            }
            updateConnectButtonState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Revoking access to Google plus.
     */
    public void revokeAccess() {
        if (mPlusClient.isConnected()) {
            // Clear the default account in order to allow the user to potentially choose a
            // different account from the account chooser.
            mPlusClient.clearDefaultAccountAndReconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isPlusClientConnecting() {
        return mPlusClientIsConnecting;
    }

    private void setProgressBarVisible(boolean flag) {
        // isPlusClientConnecting reports this flag, so it stays in step with the blocking UI.
        mPlusClientIsConnecting = flag;
        onPlusClientBlockingUI(flag);
    }

    /* A helper method to flip the mAutoResolveOnFail flag and start the resolution
     * of the ConnectionResult from the failed connect() call.
     */
    private void startResolution() {
        try {
            System.out.println("Here startResolution");
            // Don't start another resolution now until we have a result from the activity we're
            // about to start.
            mAutoResolveOnFail = false;
            // If we can resolve the error, then call start resolution and pass it an integer tag
            // we can use to track. This means that when we get the onActivityResult callback we'll
            // know it's from being started here.
            // Started from this fragment, so its result comes to this fragment's onActivityResult.
            startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), OUR_REQUEST_CODE,
                    null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            // If we get here, there was a problem with the resolution action so clean up and
            // connect again.
            mConnectionResult = null;
            initiatePlusClientConnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Check that it's from the same request that we started startResolution with.
        updateConnectButtonState();
        if (requestCode == OUR_REQUEST_CODE && responseCode == RESULT_OK) {
            //try to connect again.
            System.out.println("Here onActivityResult Result OK");
            // Auto-resolve is turned back on so a further resolvable failure on this reconnect
            // starts a new resolution.
            mAutoResolveOnFail = true;
            initiatePlusClientConnect();
        } else if (requestCode == OUR_REQUEST_CODE && responseCode != RESULT_OK) {
            // If we've got an error we can't resolve, we're no longer in the midst of signing
            // in, so we can stop the progress spinner.
            setProgressBarVisible(false);
            // mConnectionResult is kept, so the next googlePlusSignIn resolves it again without
            // connecting first.
            System.out.println("Here onActivityResult Result NOT OK");
        }
    }


    /*
     * This callback is invoked when plus client is connected to G+
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        System.out.println("Here onConnected");
        // We've resolved any connection errors.  mPlusClient can be used to
        // access Google APIs on behalf of the user.
        setProgressBarVisible(false);
        // The blocking UI is cleared before the subclass receives the client.
        onPlusClientSignIn(mPlusClient);

    }

    /*
     * This callback is invoked when plus client fails to connect to G+
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        updateConnectButtonState();
        // Failures without a resolution are not stored and start nothing; they end the sign-in, so
        // the blocking UI goes.
        if (result.hasResolution()) {
            // Save the error and try to resolve it if auto-resolve is on.
            mConnectionResult = result;
            // Auto-resolve is off before the first googlePlusSignIn and while a resolution is
            // pending, so a failure arriving then only replaces the stored result.
            if (mAutoResolveOnFail) {
                startResolution();
            }
        } else {
            setProgressBarVisible(false);
        }
    }

    public GoogleApiClient getPlusClient() {
        return mPlusClient;
    }

    /*
    *
    *  Methods to be implemented in subclasses.
    *
    * */

    protected abstract void onPlusClientSignIn(GoogleApiClient googlePlusClient);

    protected abstract void onPlusClientSignOut();

    protected abstract void onPlusClientBlockingUI(boolean show);

    protected abstract void updateConnectButtonState();

    protected abstract void onPlusClientRevokeAccess();
}
