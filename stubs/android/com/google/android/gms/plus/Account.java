// Stand-in for Google Play services (play-services-plus): com.google.android.gms.plus.Account (Plus.AccountApi).
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;

/** The signed-in account: the device's first Google account (type "com.google"). */
public final class Account {

    Account() {
    }

    /** The signed-in email, or null when the client is not connected or there is no account. */
    public String getAccountName(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        android.accounts.Account[] accounts =
                AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
