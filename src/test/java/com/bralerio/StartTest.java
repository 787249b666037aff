package com.bralerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bralerio.account.AccountProfileEdit;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;
import com.soundcloud.android.crop.Crop;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/** The app's start: routing, the signed-out entry (sign in, sign up, Google, new password), the intro and GCM. */
public class StartTest extends AppTestBase {

    /**
     * An unchecked cast: a missing id gives null, and a view of another type throws
     * ClassCastException.
     */
    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Goes through click, which also idles the main looper, so click handlers have run before the
     * next line.
     */
    private static void tap(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Types email and password and taps the sign-in (or sign-up) button. */
    private static void submit(SplashFusedLocation s, String email, String password) {
        field(s, R.id.edtEmail).setText(email);
        field(s, R.id.edtPassword).setText(password);
        tap(s, R.id.txtSubmit);
    }

    /** The intro page at this position, while the pager holds it. */
    private static ScreenSlidePageFragment page(SplashFusedLocation s, int position) {
        // Searches every fragment the manager holds for an intro page whose sel_pos matches. It
        // returns null while the pager has not built that page or has dropped it, which waitFor
        // treats as not yet.
        for (Object f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScreenSlidePageFragment && ((ScreenSlidePageFragment) f).sel_pos == position) {
                return (ScreenSlidePageFragment) f;
            }
        }
        return null;
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startRoutesBySession() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(5000);
        // 5000 ms of looper time goes past the routing, and the splash's progressUpdate must still
        // reach 100.
        assertEquals("the splash ticks on after it routed", 100, splash.progressUpdate);
        // With no session stored, the splash routes to the signed-out entry.
        next(splash, SplashFusedLocation.class);
        User u = register("Route Start");
        signIn(u);
        // signIn stored "1". With "0" the start goes to AccountProfileEdit, and set back to "1" it
        // goes home.
        Utility.setNewUserToPref(context(), "0");
        startApp(AccountProfileEdit.class);
        Utility.setNewUserToPref(context(), "1");
        startApp(MainHomeActivity.class);
    }

    @Test
    public void signInShowsTheIntroWhoseSkipAndStartGoOn() throws Exception {
        User u = register("Ann Start");
        SplashFusedLocation s = startApp(SplashFusedLocation.class);
        submit(s, u.email, "secret");
        ViewPager pager = (ViewPager) s.findViewById(R.id.pagerIntro);
        // A visible pager with child views means the sign-in reply has arrived and the intro is
        // showing.
        waitFor("the intro", () -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
        assertEquals(u.userId, Utility.getUserId(s));
        assertEquals(u.name, Utility.getUserNameFromPref(s));
        assertEquals(u.email, Utility.getUserEmailFromPref(s));
        // A sign-in through the entry stores the new-user flag as "0", which is why Start leads to
        // the first profile below.
        assertEquals("0", Utility.getNewUserFromPref(s));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Skip", page(s, 0).txt_next.getText().toString());
        // Jumps without smooth scrolling. Page 3 may be built on a later looper pass, so the test
        // waits for it.
        pager.setCurrentItem(3, false);
        waitFor("the last page", () -> page(s, 3) != null);
        assertEquals("Start", page(s, 3).txt_next.getText().toString());
        // turned, the intro's pages are made again with their positions
        Bundle state = new Bundle();
        // Saves the state and builds a new entry from it, as a rotation would. The restored page 3
        // must still say Start, so its position has to survive the restore.
        new Instrumentation().callActivityOnSaveInstanceState(s, state);
        SplashFusedLocation turned = Robolectric.buildActivity(SplashFusedLocation.class).setup(state).get();
        assertEquals("Start", page(turned, 3).txt_next.getText().toString());
        // Start on the original activity stores the intro-skip flag and finishes into the first
        // profile.
        page(s, 3).txt_next.performClick();
        assertTrue(Utility.getIntroSkipFromPref(s));
        assertTrue(s.isFinishing());
        next(s, AccountProfileEdit.class);
    }

    @Test
    public void signUpWithNameEmailAndPassword() throws Exception {
        // With the intro already marked skipped, sign-up must lead straight to AccountProfileEdit,
        // as the last line checks.
        Utility.setIntroSkipToPref(context(), true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // The simulated GPS fix must reach preferences as the strings "51.5" and "-0.12" before
        // sign-up.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        SplashFusedLocation s = startApp(SplashFusedLocation.class);
        waitFor("the fix", () -> "51.5".equals(Utility.getLatitudeFromPref(s)));
        assertEquals("-0.12", Utility.getLongitudeFromPref(s));
        // Switching the form to sign-up makes the name field visible.
        tap(s, R.id.txtSwitch);
        assertEquals(View.VISIBLE, s.findViewById(R.id.edtName).getVisibility());
        String email = "new." + System.nanoTime() + "@test.io";
        submit(s, email, "pw1");
        // A blank name puts an error on the name field and shows no toast, meaning nothing was
        // sent.
        assertNotNull(field(s, R.id.edtName).getError());
        assertNull(ShadowToast.getLatestToast());
        field(s, R.id.edtName).setText("Neil New");
        tap(s, R.id.txtSubmit);
        // A successful sign-up finishes the entry and stores the typed name and email.
        waitFor("the first profile", () -> s.isFinishing());
        assertEquals("Neil New", Utility.getUserNameFromPref(s));
        assertEquals(email, Utility.getUserEmailFromPref(s));
        next(s, AccountProfileEdit.class);
    }

    @Test
    public void emptyFieldsSendNothingAndAFailureShowsItsMessage() throws Exception {
        User u = register("Pat Wrong");
        SplashFusedLocation s = startApp(SplashFusedLocation.class);
        // Empty email, then empty password: each must give its field an error, and no toast
        // appears, so neither try reached the server.
        submit(s, "", "secret");
        assertNotNull(field(s, R.id.edtEmail).getError());
        submit(s, u.email, "");
        assertNotNull(field(s, R.id.edtPassword).getError());
        assertNull(ShadowToast.getLatestToast());
        // A wrong password does reach the server. Its message is shown as a toast, no access code
        // is stored, and the entry stays open.
        submit(s, u.email, "wrong");
        waitToast("Invalid email or password");
        assertEquals("", Utility.getAccesCodeFromPref(s));
        assertFalse(s.isFinishing());
    }

    @Test
    public void signInWithGoogle() throws Exception {
        String email = "gina." + System.nanoTime() + "@gmail.com";
        Utility.setIntroSkipToPref(context(), true);
        SplashFusedLocation s = startApp(SplashFusedLocation.class);
        tap(s, R.id.txtGoogle); // no Google account on the device yet: the sign-in fails and ends
        assertFalse("the failed sign-in still blocks", s.isPlusClientConnecting());
        // Adds an account of type "com.google" to the shadowed AccountManager, so the second tap
        // has an account to sign in with.
        shadowOf(AccountManager.get(context())).addAccount(new Account(email, "com.google"));
        tap(s, R.id.txtGoogle);
        // A Google sign-in ends like the others: the entry finishes into the first profile with
        // the account's email stored.
        waitFor("the session", () -> s.isFinishing());
        assertEquals(email, Utility.getUserEmailFromPref(s));
        next(s, AccountProfileEdit.class);
    }

    @Test
    public void askForANewPassword() throws Exception {
        User u = register("Fay Forgot");
        SplashFusedLocation s = startApp(SplashFusedLocation.class);
        // Forgot with an empty email sets an error on the email field instead of sending a
        // request.
        tap(s, R.id.txtForgot);
        assertNotNull(field(s, R.id.edtEmail).getError());
        field(s, R.id.edtEmail).setText(u.email);
        tap(s, R.id.txtForgot);
        waitToast("Password reset instructions have been sent to your email");
        // A nanoTime-based address is not registered, so the server answers with the no-account
        // message.
        field(s, R.id.edtEmail).setText("nobody." + System.nanoTime() + "@test.io");
        tap(s, R.id.txtForgot);
        waitToast("No account uses this email");
    }

    @Test
    public void gcmRegistrationIsKeptAndAPushShowsANotification() throws Exception {
        startApp(SplashFusedLocation.class);
        // Starting the entry must have started a service; its intent is taken as the GCM
        // registration request.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no GCM registration", registration);
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, registration).create().get();
        // Called directly rather than through the service's start. The registration id it produces
        // must be non-empty and kept by both GCMRegistrar and the app's preferences.
        service.onHandleIntent(registration);
        String id = GCMRegistrar.getRegistrationId(context());
        assertFalse(id.isEmpty());
        assertEquals(id, Utility.getRegIdFromPref(context()));

        // A RECEIVE intent with a message extra must post exactly one notification whose text is
        // that message.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Sam joined your run"));
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Sam joined your run", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A picture on disk, as the gallery would hand it over. */
    private static Uri picture() throws Exception {
        // Writes an all-black 160x90 PNG into the cache dir, using the JVM's ImageIO rather than
        // Android's Bitmap.
        File f = new File(context().getCacheDir(), "picked.png");
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    /** Taps the picture, picks one and lets the crop screen return it, as android-crop does. */
    private static void pickAndCrop(AccountProfileEdit e) throws Exception {
        // Answers two requests in turn: the pick (REQUEST_PICK) gets the picture's uri back, and
        // it must be followed by a crop request (REQUEST_CROP).
        tap(e, R.id.imgProfile);
        ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        ShadowActivity.IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Does the crop screen's work by copying the picked file unchanged to the output uri the
        // crop intent named, then returns that uri as the result.
        Files.copy(new File(crop.intent.getData().getPath()).toPath(), new File(out.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    @Test
    public void firstProfileWithACroppedPictureGoesHome() throws Exception {
        User u = register("Fred First");
        signIn(u);
        // Flag "0" makes the start open the first profile instead of home.
        Utility.setNewUserToPref(context(), "0");
        AccountProfileEdit e = startApp(AccountProfileEdit.class);
        // The first profile is prefilled with the name and email of the session.
        assertEquals(u.name, field(e, R.id.edtFullName).getText().toString());
        assertEquals(u.email, field(e, R.id.edtEmail).getText().toString());
        pickAndCrop(e);
        assertNotNull(((ImageView) e.findViewById(R.id.imgProfile)).getDrawable());
        field(e, R.id.edtAge).setText("30");
        ((RadioButton) e.findViewById(R.id.radioFemale)).setChecked(true);
        tap(e, R.id.btnSubmit);
        waitFor("home", () -> e.isFinishing());
        // A successful save sets the new-user flag to "1" and opens home. The server profile is
        // then read back to check age, gender and that a picture was stored.
        assertEquals("1", Utility.getNewUserFromPref(e));
        next(e, MainHomeActivity.class);
        JSONObject p = post(WebUrl.viewProfile, "userId", u.userId, "accessCode", u.accessCode)
                .getJSONObject("Success").getJSONObject("message");
        assertEquals("30", p.getString("age"));
        assertEquals("F", p.getString("gender"));
        assertFalse(p.getString("profilePicture").isEmpty());
    }

    @Test
    public void firstProfileRefusesBadInputAndShowsAFailedSave() throws Exception {
        User u = register("Rita Refused");
        signIn(u);
        Utility.setNewUserToPref(context(), "0");
        AccountProfileEdit e = startApp(AccountProfileEdit.class);
        // The checks run in order, one per tap. A blank name fails first. Eleven digits fail as an
        // invalid age, and " 17 " is read as 17, which is under 18. "18" passes, and only then is
        // the missing picture reported, as a toast.
        field(e, R.id.edtFullName).setText(" ");
        tap(e, R.id.btnSubmit);
        assertEquals("Please Enter Name", field(e, R.id.edtFullName).getError().toString());
        field(e, R.id.edtFullName).setText("Rita");
        field(e, R.id.edtAge).setText("12345678901");
        tap(e, R.id.btnSubmit);
        assertEquals("Please Enter Valid Age", field(e, R.id.edtAge).getError().toString());
        field(e, R.id.edtAge).setText(" 17 ");
        tap(e, R.id.btnSubmit);
        assertEquals("Minimum Age Requirement is 18", field(e, R.id.edtAge).getError().toString());
        field(e, R.id.edtAge).setText("18");
        tap(e, R.id.btnSubmit);
        assertEquals("Please Set Profile Picture.", ShadowToast.getTextOfLatestToast());

        pickAndCrop(e);
        // Invalidates the session on the server, so the next submit is refused.
        post(WebUrl.log_out, "userId", u.userId, "accessCode", u.accessCode);
        tap(e, R.id.btnSubmit);
        waitToast("Invalid access code");
        assertFalse(e.isFinishing());
        // After the refused save the screen stays open and the flag is still "0".
        assertEquals("0", Utility.getNewUserFromPref(e));

        // turned while a submit runs: the first screen's dialog closes with it
        ActivityController<AccountProfileEdit> turned = Robolectric.buildActivity(AccountProfileEdit.class, e.getIntent()).setup();
        pickAndCrop(turned.get());
        field(turned.get(), R.id.edtAge).setText("18");
        // The paused executor holds the submit's background work, so it is still running when
        // recreate happens, and its progress dialog must be gone by then.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(turned.get(), R.id.btnSubmit);
        turned.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Releases the held request and idles the looper, so its result is handled before the test
        // ends.
        background.runAll();
        idleFor(100);
    }
}
