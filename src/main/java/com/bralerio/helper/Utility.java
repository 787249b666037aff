/*
 * Static helpers shared by the screens: typed getters and setters over one private preferences
 * file, device and view utilities, chat entry points passed on to ChatService, and an image loader
 * backed by a shared memory cache. Preference reads fall back to a default, and writes use
 * apply(), so a later read sees the new value at once while the disk write finishes in the
 * background. URL images go through loadImage: a cache hit is shown at once; otherwise a
 * placeholder shows, the download and sampled decode run in the background, and pendingUrls is
 * checked before the view is updated. The local-file and date helpers return null or the input
 * unchanged when they cannot decode or parse.
 */
package com.bralerio.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerio.R;
import com.bralerio.chat.ChatActivity;
import com.bralerio.quickblox.ChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.bralerio.webservice.Tags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Static helpers: the session and settings preferences (keys in {@link Info}), network and
 * keyboard checks, image loading, date-time conversion and small file helpers.
 */
public class Utility {

    /**
     * Pattern for stored date-times; format() pairs it with Locale.US, so digits and separators do
     * not follow the device language.
     */
    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Target side for sampled decoding; sampleSize keeps both decoded sides at or above it when
     * the source is that large, so it is not an upper cap.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Bitmaps keyed by trimmed URL, bounded at 8 MiB of pixel bytes because sizeOf reports each
     * bitmap's byte count. A 1024x768 ARGB_8888 bitmap takes 3 of the 8 MiB; least recently used
     * entries are evicted past the limit.
     */
    private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The last URL asked for each view, so a recycled list row keeps only its newest image.
    private static final Map<ImageView, String> pendingUrls = new WeakHashMap<ImageView, String>();

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(Context context) {
        // Every getter and setter in this class goes through this one private file named by
        // Info.PREF_USER.
        return context.getSharedPreferences(Info.PREF_USER, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        String value = prefs(context).getString(key, def);
        // Each caller passes a non-null default, so these reads return def and never null.
        return value == null ? def : value;
    }

    private static void putString(Context context, String key, String value) {
        // A null value is stored as "", so a later read returns "" and not the key's default. For
        // example, setLatitudePref(context, null) makes getLatitudeFromPref return "" rather than
        // "0.0".
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getUserId(Context context) {
        return getString(context, Info.PREF_USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        putString(context, Info.PREF_USER_ID, userId);
    }

    /** Empty when no one is signed in. */
    public static String getAccesCodeFromPref(Context context) {
        return getString(context, Info.PREF_ACCESS_CODE, "");
    }

    public static void setAccessCodeToPref(Context context, String accessCode) {
        putString(context, Info.PREF_ACCESS_CODE, accessCode);
    }

    public static String getUserEmailFromPref(Context context) {
        return getString(context, Info.PREF_USER_EMAIL, "");
    }

    public static void setUserEmailToPref(Context context, String email) {
        putString(context, Info.PREF_USER_EMAIL, email);
    }

    public static String getUserNameFromPref(Context context) {
        return getString(context, Info.PREF_USER_NAME, "");
    }

    public static void setUserNameToPref(Context context, String name) {
        putString(context, Info.PREF_USER_NAME, name);
    }

    public static String getUserMobileFromPref(Context context) {
        return getString(context, Info.PREF_USER_MOBILE, "");
    }

    public static void setUserMobileToPref(Context context, String mobile) {
        putString(context, Info.PREF_USER_MOBILE, mobile);
    }

    public static String getUserAgeFromPref(Context context) {
        return getString(context, Info.PREF_USER_AGE, "");
    }

    public static String getUserGenderFromPref(Context context) {
        return getString(context, Info.PREF_USER_GENDER, "");
    }

    public static String getUserImageFromPref(Context context) {
        return getString(context, Info.PREF_USER_IMAGE, "");
    }

    public static void setUserImageToPref(Context context, String image) {
        putString(context, Info.PREF_USER_IMAGE, image);
    }

    /** "0" while the profile is not completed yet. */
    public static String getNewUserFromPref(Context context) {
        // This key comes from Tags, not Info; clearUserPref removes it with the same constant.
        return getString(context, Tags.NEW_USER, "");
    }

    public static void setNewUserToPref(Context context, String newUser) {
        putString(context, Tags.NEW_USER, newUser);
    }

    public static boolean getIntroSkipFromPref(Context context) {
        return prefs(context).getBoolean(Info.PREF_INTRO_SKIP, false);
    }

    public static void setIntroSkipToPref(Context context, boolean skip) {
        putBoolean(context, Info.PREF_INTRO_SKIP, skip);
    }

    /** The GCM registration id. */
    public static String getRegIdFromPref(Context context) {
        return getString(context, Info.PREF_REG_ID, "");
    }

    public static void setRegIdToPref(Context context, String regId) {
        putString(context, Info.PREF_REG_ID, regId);
    }

    public static String getLatitudeFromPref(Context context) {
        // Unlike the other string getters, the default here is the parseable "0.0"; it becomes ""
        // only if null was saved.
        return getString(context, Info.PREF_LATITUDE, "0.0");
    }

    public static void setLatitudePref(Context context, String latitude) {
        putString(context, Info.PREF_LATITUDE, latitude);
    }

    public static String getLongitudeFromPref(Context context) {
        return getString(context, Info.PREF_LONGITUDE, "0.0");
    }

    public static void setLongitudePref(Context context, String longitude) {
        putString(context, Info.PREF_LONGITUDE, longitude);
    }

    public static boolean getNotificationMessage(Context context) {
        // The notification switches default to on when never set or after clearUserPref removes
        // them; the hide flags below default to off.
        return prefs(context).getBoolean(Info.PREF_NOTI_MESSAGE, true);
    }

    public static void setNotificationMessage(Context context, boolean on) {
        putBoolean(context, Info.PREF_NOTI_MESSAGE, on);
    }

    public static boolean getNotificationLikes(Context context) {
        return prefs(context).getBoolean(Info.PREF_NOTI_LIKES, true);
    }

    public static void setNotificationLikes(Context context, boolean on) {
        putBoolean(context, Info.PREF_NOTI_LIKES, on);
    }

    public static boolean getNotificationJoins(Context context) {
        return prefs(context).getBoolean(Info.PREF_NOTI_JOINS, true);
    }

    public static void setNotificationJoins(Context context, boolean on) {
        putBoolean(context, Info.PREF_NOTI_JOINS, on);
    }

    public static boolean getNotificationNewFollowers(Context context) {
        return prefs(context).getBoolean(Info.PREF_NOTI_FOLLOWERS, true);
    }

    public static void setNotificationNewFollowers(Context context, boolean on) {
        putBoolean(context, Info.PREF_NOTI_FOLLOWERS, on);
    }

    public static boolean getHideEmail(Context context) {
        return prefs(context).getBoolean(Info.PREF_HIDE_EMAIL, false);
    }

    public static void setHideEmail(Context context, boolean hide) {
        putBoolean(context, Info.PREF_HIDE_EMAIL, hide);
    }

    public static boolean getHideMobile(Context context) {
        return prefs(context).getBoolean(Info.PREF_HIDE_MOBILE, false);
    }

    public static void setHideMobile(Context context, boolean hide) {
        putBoolean(context, Info.PREF_HIDE_MOBILE, hide);
    }

    public static boolean getHideLocation(Context context) {
        return prefs(context).getBoolean(Info.PREF_HIDE_LOCATION, false);
    }

    public static void setHideLocation(Context context, boolean hide) {
        putBoolean(context, Info.PREF_HIDE_LOCATION, hide);
    }

    /**
     * Log out: forgets the signed-in user and their settings. The intro-skip flag, the GCM id
     * and the last location belong to the device and stay.
     */
    public static void clearUserPref(Context context) {
        // All removals go through one editor and one apply(), so they take effect together; keys
        // not listed here keep their values.
        prefs(context).edit()
                .remove(Info.PREF_USER_ID).remove(Info.PREF_ACCESS_CODE)
                .remove(Info.PREF_USER_EMAIL).remove(Info.PREF_USER_NAME)
                .remove(Info.PREF_USER_MOBILE).remove(Info.PREF_USER_AGE)
                .remove(Info.PREF_USER_GENDER).remove(Info.PREF_USER_IMAGE)
                .remove(Info.PREF_USER_PWD).remove(Tags.NEW_USER)
                .remove(Info.PREF_NOTI_MESSAGE).remove(Info.PREF_NOTI_LIKES)
                .remove(Info.PREF_NOTI_JOINS).remove(Info.PREF_NOTI_FOLLOWERS)
                .remove(Info.PREF_HIDE_EMAIL).remove(Info.PREF_HIDE_MOBILE)
                .remove(Info.PREF_HIDE_LOCATION)
                .apply();
    }

    // ---------------------------------------------------------------- device and views

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device counts as offline; an active network that is
        // not yet connected also gives false.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view and window token here; other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the window, so the keyboard can
        // still be closed.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Colours the status and navigation bars with the app's primary colour (API 21+). */
    public static void changeStatus_NavBarColors(Context context) {
        // Below API 21 the window has no bar colour setters, so the method returns before calling
        // them.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        int color = ContextCompat.getColor(context, R.color.primary);
        // Without this flag the window does not draw the system bar backgrounds, so the colours
        // set next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /** Sets the typeface on every TextView (EditText and Button included) under root. */
    public static void applyTypeface(ViewGroup root, Typeface typeface) {
        if (root == null || typeface == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Groups are recursed into, so nesting of any depth is covered; views that are neither
            // a group nor a TextView are left alone.
            if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** Makes a custom dialog's root 90% as wide as the display. */
    public static void setWidthOfDialogLayout(Context context, View dialogRoot, Display display) {
        Point size = new Point();
        display.getSize(size);
        // The width is truncated to whole pixels: a 1080 px display gives 972 px.
        int width = (int) (size.x * 0.9f);
        ViewGroup.LayoutParams params = dialogRoot.getLayoutParams();
        // A root that is not yet attached has no layout params, so new ones get the computed width
        // and wrap-content height; otherwise only the width changes.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        dialogRoot.setLayoutParams(params);
    }

    public static void setDialogLayout(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Fills the screen both ways; it does nothing when the dialog has no window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Read only: the text stays visible but cannot be focused or edited. */
    public static void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        // Removing the key listener stops typing even if focus is regained later, which the focus
        // flags alone would not.
        editText.setKeyListener(null);
    }

    /** Opens the app's store page, or its web page when no store app is there. */
    public static void openAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme is tried first; when no app handles it, ActivityNotFoundException
            // leads to the store's https page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The named chat groups (comma-joined names) and the user's private chats, through ChatService. */
    public static void getDialogs(QBEntityCallbackImpl callback, String groupName) {
        ChatService.getInstance().getDialogs(callback, groupName);
    }

    /** Opens the private chat with a chat user, creating the dialog the first time. */
    public static void privateChatLogin(final Context context, String quickbloxId) {
        // quickbloxId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException before any chat call. Only onSuccess is overridden, and it opens
        // ChatActivity with the dialog plus an empty group name and image.
        ChatService.getInstance().getPrivateDialog(Integer.valueOf(quickbloxId), new QBEntityCallbackImpl() {
            @Override
            public void onSuccess(Object dialog, Bundle params) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("dialog", (QBDialog) dialog);
                intent.putExtra("group_name", "");
                intent.putExtra("group_img", "");
                context.startActivity(intent);
            }
        });
    }

    /** Name of an activity's group chat: "&lt;email without dashes&gt;-&lt;feedId&gt;". */
    public static String getGroupName(String hostEmail, String feedId) {
        String owner = hostEmail == null ? "" : hostEmail.replace("-", "");
        return owner + "-" + feedId;
    }

    // ---------------------------------------------------------------- images from URLs

    /** Avatar: the default profile picture while loading and for an empty, "null" or bad URL. */
    public static void setProfileImage(Context context, ImageView imageView, String url) {
        loadImage(imageView, url, null, null, R.drawable.ic_default_profile);
    }

    /**
     * A placeholder of 0 clears the view instead of showing a default image while loading or after
     * a failure.
     */
    public static void setImage(Context context, ImageView imageView, String url) {
        loadImage(imageView, url, null, null, 0);
    }

    public static void setImageCenterCrop(Context context, ImageView imageView, String url) {
        loadImage(imageView, url, ImageView.ScaleType.CENTER_CROP, null, 0);
    }

    /** Shows the first ProgressBar found inside root while the image loads. */
    public static void setImageCenterCropWithLoading(Context context, View root, ImageView imageView, String url) {
        loadImage(imageView, url, ImageView.ScaleType.CENTER_CROP, findProgressBar(root), 0);
    }

    /**
     * Depth-first in child order, so the first ProgressBar met wins, root included. It returns
     * null when there is none, and loadImage then skips the progress updates.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void loadImage(final ImageView imageView, final String url, final ImageView.ScaleType scaleType,
                                  final ProgressBar progress, final int placeholder) {
        if (imageView == null) {
            return;
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        // An empty URL, or the text "null" in any case with spaces trimmed, means no image. The
        // view's pending entry is dropped, so a download still running for it cannot replace the
        // placeholder.
        if (TextUtils.isEmpty(url) || url.trim().equalsIgnoreCase("null")) {
            pendingUrls.remove(imageView);
            setPlaceholder(imageView, placeholder);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            return;
        }
        // The trimmed URL is both the cache key and the download address, so " x" and "x" share
        // one entry.
        final String key = url.trim();
        // Recorded before the cache lookup, so even a cache hit replaces any older download still
        // running for this view.
        pendingUrls.put(imageView, key);
        Bitmap cached = imageCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            return;
        }
        // The placeholder and progress bar are shown only on a cache miss.
        setPlaceholder(imageView, placeholder);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // THREAD_POOL_EXECUTOR, passed below, lets several images download in parallel instead of
        // queuing on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                byte[] data = download(key);
                // Decoding also runs in the background, and only successful bitmaps are cached, so
                // a failed URL is tried again on its next request.
                Bitmap bitmap = data == null ? null : decodeSampled(data, MAX_IMAGE_SIDE);
                if (bitmap != null) {
                    imageCache.put(key, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A mismatch also happens when the view was cleared with an empty URL. The
                // progress bar stays as the newer request set it, and the bitmap is still cached
                // for later requests.
                if (!key.equals(pendingUrls.get(imageView))) {
                    return; // the view was given another URL meanwhile
                }
                // Removing the entry once it is handled keeps finished requests out of the map.
                pendingUrls.remove(imageView);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A failed download or decode falls back to the placeholder, or to an empty
                    // view when it is 0.
                    setPlaceholder(imageView, placeholder);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void setPlaceholder(ImageView imageView, int placeholder) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /** The body of a GET, or null when it fails. */
    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for each read, so a stalled server ends in null rather than
            // a task that never finishes.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, such as 404 or a redirect that was not followed, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KiB chunks until the end of the stream; the whole body is held in memory
            // before decoding.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // Bad URLs, I/O errors and timeouts all end here as null; the disconnect in finally
            // runs on every path.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decodeSampled(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, allocating no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSide, maxSide);
        options.inJustDecodeBounds = false;
        // Gives null when the bytes are not an image BitmapFactory can read.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // A zero or negative request turns sampling off.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles the sample while both sides, halved again, would still reach the request, so
        // neither decoded side drops below it. Example: 4000x3000 with 1024 gives sample 2
        // (2000x1500), because sample 4 (1000x750) would be too small. Images already under the
        // request decode at sample 1.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    // ---------------------------------------------------------------- local files

    /** A local image decoded to about reqWidth x reqHeight; null when it cannot be decoded. */
    public static Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Non-positive bounds mean the file is missing or is not an image, so no second decode
            // is tried.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /** A local image, turned upright by its EXIF orientation; null when it cannot be decoded. */
    public static Bitmap rotateImageIfNeeded(String path) {
        // The image is decoded already sampled down, so the rotation works on the smaller bitmap.
        Bitmap bitmap = getBitmapFromPath(path, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // A missing or unreadable EXIF block goes to the catch and leaves degrees at 0;
            // mirrored and other orientations are also left unrotated.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the result; at 90 and 270 degrees the width and height swap, so
        // 2000x1500 becomes 1500x2000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A PNG thumbnail of a local video, in the cache folder; null when none can be made. */
    public static File getVideoThumbFile(Context context, String videoPath) {
        // MINI_KIND asks for a small thumbnail; the result is null when the video cannot be read.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return null;
        }
        // The name is fixed, so each call overwrites the previous thumbnail.
        File file = new File(context.getCacheDir(), "videoThumb.png");
        try {
            OutputStream out = new FileOutputStream(file);
            // The quality value has no effect on lossless PNG output.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads a URL into the cache folder (call off the main thread). The file is returned even
     * when the download fails; it is then missing or empty.
     */
    public static File createFileFromURL(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // The last path segment gets a "download_" prefix, so "/docs/a.pdf" becomes
        // "download_a.pdf", and a URL with no segment gives "download_file". URLs whose last
        // segments match share one file.
        File file = new File(context.getCacheDir(), "download_" + (TextUtils.isEmpty(name) ? "file" : name));
        byte[] data = download(url);
        // Nothing is written when the download fails, so the file stays in whatever state it
        // already had.
        if (data != null) {
            try {
                OutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    // ---------------------------------------------------------------- dates and times

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        // A new formatter on each call; SimpleDateFormat holds mutable parse state, so none is
        // shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    /** Local "yyyy-MM-dd HH:mm:ss" to the same instant in UTC, same format; the input if unparsable. */
    public static String getUTCFromDateTime(String local) {
        try {
            // Parsed in the device zone and printed in UTC: with the device at UTC+2, 14:30:00
            // local becomes 12:30:00.
            Date date = format(DB_DATE_TIME, TimeZone.getDefault()).parse(local);
            return format(DB_DATE_TIME, TimeZone.getTimeZone("UTC")).format(date);
        } catch (Exception e) {
            return local;
        }
    }

    /** UTC "yyyy-MM-dd HH:mm:ss" to local time, same format; the input if unparsable. */
    public static String getLocalfromUtc(String utc) {
        try {
            // The reverse shift: with the device at UTC-5, 03:00:00 UTC becomes 22:00:00 on the
            // previous day.
            Date date = format(DB_DATE_TIME, TimeZone.getTimeZone("UTC")).parse(utc);
            return format(DB_DATE_TIME, TimeZone.getDefault()).format(date);
        } catch (Exception e) {
            return utc;
        }
    }

    /** "HH:mm:ss" (or "HH:mm") to "h:mm AM"; "24:00" gives "12:00 AM". The input if unparsable. */
    public static String getTimeIn12HourFormat(String time) {
        try {
            // Only the first two colon parts are used, so seconds are dropped; fewer than two
            // parts throws, and the input comes back.
            String[] parts = time.trim().split(":");
            return getTimeIn12HourFormat(parts[0], parts[1]);
        } catch (Exception e) {
            return time;
        }
    }

    public static String getTimeIn12HourFormat(String hour, String minute) {
        try {
            TimeZone zone = TimeZone.getDefault();
            // Lenient "H:m" parsing accepts one-digit fields and rolls hour 24 over to 0; "9:5"
            // gives "9:05 AM".
            Date date = format("H:m", zone).parse(hour.trim() + ":" + minute.trim());
            return format("h:mm a", zone).format(date).toUpperCase(Locale.US);
        } catch (Exception e) {
            // On failure the raw parts are joined back, so "ab" and "5" give "ab:5".
            return hour + ":" + minute;
        }
    }

    /** "h:mm AM" to "HH:mm:ss"; any other text (already 24-hour) comes back as it is. */
    public static String getTimeIn24HourFormat(String time) {
        if (time == null) {
            return "";
        }
        String upper = time.trim().toUpperCase(Locale.US);
        // Text not ending in AM or PM is returned as it is, original spacing and case included.
        if (!upper.endsWith("AM") && !upper.endsWith("PM")) {
            return time;
        }
        try {
            TimeZone zone = TimeZone.getDefault();
            // The upper-cased text is parsed, so "9:05 pm" becomes "21:05:00" and "12:00 AM"
            // becomes "00:00:00".
            Date date = format("h:mm a", zone).parse(upper);
            return format("HH:mm:ss", zone).format(date);
        } catch (Exception e) {
            return time;
        }
    }

    /** Chat list time: "h:mm AM" for today, otherwise the date ("dd-MMM-yyyy"). */
    public static String getTimeFromMilli(long millis) {
        TimeZone zone = TimeZone.getDefault();
        // isToday compares with the device's current day, so a message from late yesterday shows
        // its date, not a time.
        if (DateUtils.isToday(millis)) {
            return format("h:mm a", zone).format(new Date(millis)).toUpperCase(Locale.US);
        }
        return format("dd-MMM-yyyy", zone).format(new Date(millis));
    }
}
