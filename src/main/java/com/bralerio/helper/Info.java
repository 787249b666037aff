/*
 * Static constants shared across the app: preference key strings, two integer codes, a version
 * label, a folder path under external storage, and ready-made date formats. Nothing here runs
 * beyond static initialisation when the class first loads.
 */
package com.bralerio.helper;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Info {

    /**
     * Key strings for stored user values. A value can only be read back under the same key it was
     * written with, so callers should use these constants rather than literal strings.
     */
    public static final String PREF_USER = "user";
    public static final String PREF_USER_ID = "userId";
    public static final String PREF_USER_NAME = "userName";
    public static final String PREF_USER_PWD = "userPwd";
    public static final String PREF_USER_MOBILE = "userMobile";
    public static final String PREF_USER_EMAIL = "userEmail";
    public static final String PREF_USER_GENDER = "userGender";
    public static final String PREF_USER_AGE = "userAge";
    public static final String PREF_USER_IMAGE = "userImage";
    public static final String PREF_ACCESS_CODE = "access_code";
    public static final String PREF_LATITUDE = "latitude";
    public static final String PREF_LONGITUDE = "longitude";
    public static final String PREF_REG_ID = "regId";
    public static final String PREF_SHOP_NAME = "shopName";
    public static final String PREF_INTRO_SKIP = "PREF_INTRO_SKIP";

    /**
     * Keys for four notification settings, kept apart from the user profile keys above.
     */
    public static final String PREF_NOTI_LIKES= "PREF_NOTI_LIKES";
    public static final String PREF_NOTI_FOLLOWERS = "PREF_NOTI_FOLLOWERS";
    public static final String PREF_NOTI_MESSAGE = "PREF_NOTI_MESSAGE";
    public static final String PREF_NOTI_JOINS = "PREF_NOTI_JOINS";

    /**
     * Keys for three per-field visibility settings on the user's mobile, email and location.
     */
    public static final String PREF_HIDE_MOBILE = "PREF_HIDE_MOBILE";
    public static final String PREF_HIDE_EMAIL = "PREF_HIDE_EMAIL";
    public static final String PREF_HIDE_LOCATION = "PREF_HIDE_LOCATION";

    /**
     * Computed once, when the class loads, from the external storage root. The trailing slash lets
     * file names be appended directly. For example, "/storage/emulated/0" gives
     * "/storage/emulated/0/BraleRio/".
     */
    public static String filepath = Environment.getExternalStorageDirectory()
            .toString() + "/BraleRio/";


    /**
     * Two distinct integer codes. A receiver can tell them apart only while their values differ.
     */
    public static final int LEAVE_GROUP = 10012;
    public static final int CAPTURE_IMG = 10013;

    public static final String VERSION_NAME = "1.0";

    /**
     * Each format is one shared instance whose locale is fixed at class load. SimpleDateFormat is
     * not synchronized, so one instance must not be used by several threads at once.
     */
    public static final SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE", Locale.getDefault());
    public static final SimpleDateFormat Hr24TimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat AmPmTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat("dd-MMM-yyyy,h:mm a", Locale.getDefault());
    /**
     * The two patterns starting with the year and the dash-separated date sort as text in date
     * order. The dd-MMM patterns spell the month name in the default locale's language.
     */
    public static final SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dbDateTimeFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dbDateTimeFormat2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    /**
     * The two spaces in the pattern are literal and appear in the output as written.
     */
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("EE, MMM dd  h:mm a", Locale.getDefault());






}
