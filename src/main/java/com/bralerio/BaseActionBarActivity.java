/*
 * Base activity whose subclasses get the window's default display and the activity as a context.
 * On creation it resets the support action bar to standard navigation with the title shown, then
 * hides it; any exception there is printed and ignored.
 */
package com.bralerio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;

import com.bralerio.helper.Utility;

public class BaseActionBarActivity extends ActionBarActivity {
    private static final String LOG_TAG = BaseActionBarActivity.class.getSimpleName();

    protected Display display;
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        display = getWindowManager().getDefaultDisplay();
        restoreActionBar();
    }

    public void restoreActionBar() {
        try {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden only after the default back handling has run, using the context
        // stored in onCreate.
        Utility.hideKeyboard(mContext);
    }
}
