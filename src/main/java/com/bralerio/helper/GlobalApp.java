package com.bralerio.helper;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

/**
 * The application: keeps the app context and the two app fonts (assets/fonts).
 */
public class GlobalApp extends Application {

    private static Context appContext;

    public static Typeface fontHelveticaNeueNormal;
    public static Typeface fontHelveticaNeueBold;

    /** Analytics session; stays null when analytics is not set up (callers check). */
    public static MobileAnalyticsManager analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        fontHelveticaNeueNormal = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");
        fontHelveticaNeueBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.ttf");
    }

    public static Context getAppContext() {
        return appContext;
    }
}
