package com.bralerio.inspire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.webservice.WebUrl;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** What the Inspire tests share: posts made by other users, local media files, the feed's rows. */
public abstract class InspireTestBase extends AppTestBase {

    /** A post sent as the upload screen sends it; files: images, or a video and its thumbnail. */
    static String createPost(User u, String message, String flag, File... files) throws Exception {
        MultipartEntity e = new MultipartEntity();
        e.addPart("userId", new StringBody(u.userId));
        e.addPart("accessCode", new StringBody(u.accessCode));
        e.addPart("message", new StringBody(message));
        e.addPart("flag", new StringBody(flag));
        if (flag.equals("video")) {
            e.addPart("uploadFile0", new FileBody(files[0]));
            e.addPart("videoThumbFile", new FileBody(files[1]));
        } else {
            for (int i = 0; i < files.length; i++) e.addPart("uploadFile" + i, new FileBody(files[i]));
        }
        HttpPost p = new HttpPost(WebUrl.uploadInspiration);
        p.setEntity(e);
        JSONObject reply = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(p).getEntity()));
        return reply.getJSONObject("Success").getJSONObject("message").getString("inspirationId");
    }

    /** A small PNG on the device's disk, as the picker returns them. */
    static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    static File video() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip" + System.nanoTime() + ".mp4");
        return Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}).toFile();
    }

    /** Answers the image picker the screen opened with these files; returns the screen's request. */
    static Intent pickImages(Activity screen, File... files) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), asked.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        for (File f : files) paths.add(f.getPath());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        shadowOf(Looper.getMainLooper()).idle();
        return asked.intent;
    }

    /**
     * Taps the video icon and the dialog's Capture or Gallery, and answers with this result: the
     * MediaStore Uri of a small video file, as the camera or the gallery returns it.
     */
    static void pickVideo(Activity screen, boolean capture, int result) throws Exception {
        click(screen.findViewById(android.R.id.content), R.id.imgVideo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload Video!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(capture ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ContentResolver media = screen.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        Uri uri = media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = media.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        Files.copy(video().toPath(), file.toPath());
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(asked.intent, result, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the video icon and Capture or Gallery, which answers RESULT_OK with this Uri (or none). */
    static void answerVideo(Activity screen, boolean capture, Uri video) {
        click(screen.findViewById(android.R.id.content), R.id.imgVideo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(capture ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(video));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A video's MediaStore row with no file path. */
    static Uri pathlessVideo(Activity screen) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "nopath.mp4");
        Uri uri = screen.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.putNull(MediaStore.Video.Media.DATA);
        screen.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    /** Signs in, starts the app and opens the Inspire tab once its feed has loaded. */
    static InspirationList openFeed(User u) {
        signIn(u);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        final InspirationList feed = (InspirationList) tab(home, R.id.lltInspire);
        waitFor("the feed", () -> feed.m_ll_member.getChildCount() > 0 || feed.txtNoData.getVisibility() == View.VISIBLE);
        return feed;
    }

    /** The feed's row at this position, as laid out on screen (the newest post is row 0). */
    static View row(InspirationList feed, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return feed.m_ll_member.getChildAt(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps an item of the row's Options pop-up, found by its title in the windows on screen. */
    static void tapOption(View row, String title) {
        row.findViewById(R.id.lltOptions).performClick();
        ShadowWindowManagerImpl wm = Shadow.extract(row.getContext().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = wm.getViews();
        ((View) find(windows.get(windows.size() - 1), title).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the upload screen's check icon; once the screen closes, the feed comes back. */
    static void send(InspirationList feed, final Activity screen) {
        screen.findViewById(R.id.imgRight).performClick();
        waitFor("the upload", () -> screen.isFinishing());
        backTo(feed.getActivity());
    }

    /** Android resumes the home screen when the screen it started closes. */
    static void backTo(Activity home) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertRow(View row, String author, String message) {
        assertEquals(author, text(row, R.id.txtUserName));
        assertEquals(message, text(row, R.id.txtFeedMsg));
    }
}
