/*
 * Reaches SettingsActivity the way a person does: register, sign in, start at the splash, open the
 * Account tab and tap its gear. Each test then opens one row's screen from there. Saved settings
 * are checked through Utility's preferences, and the privacy test also checks them on the server
 * through a second user's search. Failed saves are forced by logging the user out directly on the
 * server, so the access code the app still holds is refused.
 */
package com.bralerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Switch;

import com.bralerio.account.NotificationSettingsActivity;
import com.bralerio.account.PrivacySettingsActivity;
import com.bralerio.account.RateAppActivity;
import com.bralerio.account.SendFeedbackActivity;
import com.bralerio.account.SettingsActivity;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the Account tab's gear: its four screens and Log out. */
public class SettingsTest extends AppTestBase {

    /**
     * The current test's user, set by settings(). Later steps read its id, email and access code.
     */
    private User me;

    /** A fresh user's Settings, reached from the app's start through the Account tab. */
    private SettingsActivity settings(String name) throws Exception {
        me = register(name);
        signIn(me);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        Fragment account = tab(home, R.id.lltAccount);
        click(account.getView(), R.id.imgRight);
        // The gear sits in the fragment's view, but the fragment's host, home, is the activity
        // that starts SettingsActivity, so the started intent is read from home.
        return next(home, SettingsActivity.class);
    }

    /**
     * Clicks the row in Settings' own window, idles the looper, and returns the screen that row
     * started.
     */
    private static <T extends Activity> T open(SettingsActivity s, int row, Class<T> type) {
        click(s.getWindow().getDecorView(), row);
        return next(s, type);
    }

    /**
     * Polls because save replies arrive from background work. Only the latest toast is compared,
     * so an earlier toast with the same text would pass at once.
     */
    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationSettingsAreSavedAndAFailureIsShown() throws Exception {
        SettingsActivity s = settings("Nora Notify");
        NotificationSettingsActivity n = open(s, R.id.txtNotificationSettings, NotificationSettingsActivity.class);
        Switch likes = (Switch) n.findViewById(R.id.switchLikes);
        assertTrue(likes.isChecked());
        // A new user starts with likes on; turning it off is the only change sent.
        likes.setChecked(false);
        click(n.getWindow().getDecorView(), R.id.imgRight);
        waitToast("Notification settings saved");
        assertTrue(n.isFinishing());
        assertFalse(Utility.getNotificationLikes(n));
        // Only the changed switch is stored as off; message notifications stay on.
        assertTrue(Utility.getNotificationMessage(n));

        NotificationSettingsActivity again = open(s, R.id.txtNotificationSettings, NotificationSettingsActivity.class);
        // The reopened screen must show the saved off state.
        assertFalse(((Switch) again.findViewById(R.id.switchLikes)).isChecked());
        ((Switch) again.findViewById(R.id.switchJoins)).setChecked(false);
        // Logging out on the server invalidates the access code the app still holds, so the next
        // save is refused.
        post(WebUrl.log_out, "userId", me.userId, "accessCode", me.accessCode);
        click(again.getWindow().getDecorView(), R.id.imgRight);
        waitToast("Invalid access code");
        assertFalse(again.isFinishing());
        // On refusal the screen stays open and the stored joins setting remains true, even though
        // its switch was turned off.
        assertTrue(Utility.getNotificationJoins(again));
    }

    @Test
    public void privacySettingsHideTheEmailFromOthers() throws Exception {
        SettingsActivity s = settings("Percy Private");
        PrivacySettingsActivity p = open(s, R.id.txtPrivacySettings, PrivacySettingsActivity.class);
        Switch hideEmail = (Switch) p.findViewById(R.id.switchHideEmail);
        assertFalse(hideEmail.isChecked());
        hideEmail.setChecked(true);
        click(p.getWindow().getDecorView(), R.id.imgRight);
        waitToast("Privacy settings saved");
        assertTrue(p.isFinishing());
        assertTrue(Utility.getHideEmail(p));
        assertFalse(Utility.getHideMobile(p));

        User other = register("Olga Other");
        // A second user searches by the first user's name. The loop looks for the first user's id,
        // and that entry must carry an empty email.
        JSONArray found = post(WebUrl.searchUser, "userId", other.userId, "accessCode", other.accessCode,
                "searchKeyword", "Percy Private").getJSONObject("Success").getJSONArray("message");
        for (int i = 0; i < found.length(); i++) {
            if (found.getJSONObject(i).getString("userId").equals(me.userId)) {
                assertEquals("", found.getJSONObject(i).getString("email"));
                return;
            }
        }
        // Reached only when no search result has the first user's id.
        throw new AssertionError("not found by search");
    }

    @Test
    public void rateOpensTheStoreAndLaterCloses() throws Exception {
        RateAppActivity r = open(settings("Rae Rate"), R.id.txtRateApp, RateAppActivity.class);
        click(r.getWindow().getDecorView(), R.id.txtRate);
        Intent store = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate button must open a market view of the app's package and leave the screen open;
        // Later is what closes it.
        assertEquals("market://details?id=com.bralerio", store.getDataString());
        assertFalse(r.isFinishing());
        click(r.getWindow().getDecorView(), R.id.txtLater);
        assertTrue(r.isFinishing());
    }

    @Test
    public void feedbackIsRefusedEmptyThenSent() throws Exception {
        SendFeedbackActivity f = open(settings("Finn Feedback"), R.id.txtSendFeedback, SendFeedbackActivity.class);
        EditText message = (EditText) f.findViewById(R.id.edtMessage);
        // Spaces alone count as empty: the field gets an error and no toast appears, showing no
        // request was sent.
        message.setText("   ");
        click(f.getWindow().getDecorView(), R.id.txtSubmit);
        assertEquals("Please provide your feedback", message.getError().toString());
        assertNull(ShadowToast.getLatestToast());
        message.setText("More night runs please");
        click(f.getWindow().getDecorView(), R.id.txtSubmit);
        waitToast("Thank you for your feedback");
        assertTrue(f.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndSigningInAgainWorks() throws Exception {
        SettingsActivity s = settings("Lou Logout");
        click(s.getWindow().getDecorView(), R.id.txtLogOut);
        // Log out finishes Settings and clears the access code and user id to empty strings. The
        // next screen is the signed-out entry.
        waitFor("the signed-out entry", () -> s.isFinishing());
        assertEquals("", Utility.getAccesCodeFromPref(s));
        assertEquals("", Utility.getUserId(s));
        SplashFusedLocation entry = next(s, SplashFusedLocation.class);
        ((EditText) entry.findViewById(R.id.edtEmail)).setText(me.email);
        ((EditText) entry.findViewById(R.id.edtPassword)).setText("secret");
        click(entry.getWindow().getDecorView(), R.id.txtSubmit);
        waitFor("the new session", () -> !Utility.getAccesCodeFromPref(entry).isEmpty());
        // Signing in again keeps the user id but must yield a different access code from the one
        // the server gave at sign-up.
        assertNotEquals(me.accessCode, Utility.getAccesCodeFromPref(entry));
        assertEquals(me.userId, Utility.getUserId(entry));
    }
}
