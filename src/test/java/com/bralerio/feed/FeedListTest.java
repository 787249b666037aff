/*
 * Exercises the Home tab's activity feed against the server: a pull to refresh reloading rows, the
 * rows' text, a refused feed, follow and unfollow across a host's rows, the join confirmation, a
 * viewer's own rows, refused actions, and the row's link to the host's profile. openFeed must run
 * first in each test, since it sets the home and list fields that row() and the assertions read.
 * Rows are found by host name, so hosts registered by earlier runs do not disturb the counts.
 */
package com.bralerio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;
import com.bralerio.helper.Utility;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class FeedListTest extends FeedTestBase {

    /**
     * Set by openFeed; row() and the tests read the list through these.
     */
    private MainHomeActivity home;
    private ListView list;

    /** Signs the viewer in, starts the app on the Home tab and waits for the host's rows. */
    private void openFeed(User viewer, String hostName, int hostRows) {
        signIn(viewer);
        home = startApp(MainHomeActivity.class);
        list = (ListView) home.findViewById(R.id.ll_member);
        // Waits for an exact count, so a test hosting two activities passes 2.
        waitFor("the host's rows", () -> rows(list, hostName).size() == hostRows);
    }

    private View row(String hostName) {
        // Throws if the host has no row, so it is only called after openFeed has seen them.
        return rows(list, hostName).get(0);
    }

    /** Drags the list down past the trigger distance and lets go. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // All events share this down time; each move's event time grows with its y, which keeps
        // the gesture ordered.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Eighteen moves from y 50 to 900 in steps of 50, so the drag passes the layout's trigger
        // distance well before the finger lifts at 900.
        for (int y = 50; y <= 900; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue("the pull did not start a refresh", swipe.isRefreshing());
        // The layout calls its listener when the spinner's animation ends, which needs a drawn
        // frame; Robolectric draws none, so the listener is called as that animation would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void feedListsActivitiesFromTheStoredFix() throws Exception {
        User host = register(unique("Feed Host"));
        LocalDateTime start = soon();
        hostActivity(host, start, 40.1, -74.0);
        // A fix 0.1 degree of latitude south of the activity puts it about 6.9 miles away, the
        // distance checked below.
        deviceAt(40.0, -74.0);
        openFeed(register(unique("Feed Viewer")), host.name, 1);
        waitFor("the fix stored", () -> "40.0".equals(Utility.getLatitudeFromPref(home))
                && "-74.0".equals(Utility.getLongitudeFromPref(home)));

        // a later host's activity comes with the pull's reply, not before it is handed to the screen
        User later = register(unique("Later Host"));
        hostActivity(later, start, 40.1, -74.0);
        // Background work runs only when runAll is called, so the test controls when the reload's
        // request happens.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Kept to prove that the reload sets a new adapter rather than changing the old one.
        ListAdapter first = list.getAdapter();
        pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container));
        background.runAll();
        // The background request has run, but its result reaches the list only once the main
        // thread handles it inside waitFor.
        assertEquals(0, rows(list, later.name).size());
        waitFor("the reload", () -> list.getAdapter() != first && rows(list, host.name).size() == 1
                && rows(list, later.name).size() == 1);

        View row = row(host.name);
        String local = DateTimeFormatter.ofPattern("EE, MMM dd  h:mm a", Locale.getDefault())
                .format(start.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()));
        // The app shows AM and PM in capitals whatever the locale's formatter gives, so the
        // expected text is raised to match.
        assertEquals(local.replace("am", "AM").replace("pm", "PM"), text(row, R.id.txtTime));
        // Posted type 1 with place 1 reads as Running with (In); skill 2 reads as Intermediate.
        assertEquals("Running (In)", text(row, R.id.txtActivityType));
        assertEquals("Intermediate", text(row, R.id.txtSkill));
        assertEquals("5", text(row, R.id.txtGroupMembers));
        assertEquals("6.9 mi", text(row, R.id.txtDistance));
        assertEquals("1:30 Hr", text(row, R.id.txtDuration));
        assertEquals("Join", text(row, R.id.txtJoinStatus));
        // The follow label carries a space on each side, unlike Unfollow.
        assertEquals(" Follow ", text(row, R.id.txtFollow));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aRefusedFeedShowsNoFeed() throws Exception {
        User me = register(unique("Lapsed Viewer"));
        // A wrong access code makes the server refuse the feed request.
        me.accessCode = "expired";
        signIn(me);
        home = startApp(MainHomeActivity.class);
        TextView none = (TextView) home.findViewById(R.id.txtNoData);
        waitFor("the no-feed text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_feed), none.getText().toString());
        // On a refusal the list is hidden and only the no-feed text shows.
        assertEquals(View.GONE, home.findViewById(R.id.ll_member).getVisibility());
    }

    @Test
    public void followAndUnfollowFlipEveryRowOfTheHost() throws Exception {
        User host = register(unique("Followed Host"));
        hostActivity(host, soon(), 40.1, -74.0);
        hostActivity(host, soon().plusDays(1), 40.1, -74.0);
        openFeed(register(unique("Follower")), host.name, 2);

        // Following from one row flips the label on every row of that host, not just the one
        // tapped.
        row(host.name).findViewById(R.id.lltFollow).performClick();
        waitFor("the follow toast", () -> ("You are now following " + host.name).equals(ShadowToast.getTextOfLatestToast()));
        for (View row : rows(list, host.name)) {
            assertEquals("Unfollow", text(row, R.id.txtFollow));
        }

        // Unfollowing from the second row shows that any of the host's rows can undo the follow.
        rows(list, host.name).get(1).findViewById(R.id.lltFollow).performClick();
        waitFor("the unfollow toast", () -> ("You have unfollowed " + host.name).equals(ShadowToast.getTextOfLatestToast()));
        for (View row : rows(list, host.name)) {
            assertEquals(" Follow ", text(row, R.id.txtFollow));
        }
    }

    @Test
    public void joinAsksFirstThenShowsPending() throws Exception {
        User host = register(unique("Joined Host"));
        hostActivity(host, soon(), 40.1, -74.0);
        openFeed(register(unique("Joiner")), host.name, 1);

        row(host.name).findViewById(R.id.lltJoin).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to Join?", text(ask.findViewById(R.id.lltDialogAlert), R.id.txtAlertTitle));
        // No closes the question and leaves the row as Join.
        ask.findViewById(R.id.btnNo).performClick();
        assertTrue(!ask.isShowing());
        assertEquals("Join", text(row(host.name), R.id.txtJoinStatus));

        row(host.name).findViewById(R.id.lltJoin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor("the join toast", () -> "Your request to join has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", text(row(host.name), R.id.txtJoinStatus));
    }

    @Test
    public void ownRowsOfferNoFollowAndNoJoin() throws Exception {
        User me = register(unique("Own Host"));
        hostActivity(me, soon(), 40.1, -74.0);
        openFeed(me, me.name, 1);

        View own = row(me.name);
        // INVISIBLE hides the follow control while keeping its space in the row.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.lltFollow).getVisibility());
        // Tapping Join on one's own row must open no confirmation, so the latest dialog stays the
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        own.findViewById(R.id.lltJoin).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedFollowAndJoinLeaveTheRowAsItWas() throws Exception {
        User host = register(unique("Busy Host"));
        hostActivity(host, soon(), 40.1, -74.0);
        openFeed(register(unique("Stale Viewer")), host.name, 1);
        // The feed has already loaded with the real code; changing only the stored code makes the
        // later follow and join requests fail.
        Utility.setAccessCodeToPref(home, "expired");

        // The toast count, not its text, marks the follow reply, since the count rises only when a
        // new toast shows.
        int toasts = ShadowToast.shownToastCount();
        row(host.name).findViewById(R.id.lltFollow).performClick();
        waitFor("the follow toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Invalid access code", ShadowToast.getTextOfLatestToast());
        assertEquals(" Follow ", text(row(host.name), R.id.txtFollow));

        row(host.name).findViewById(R.id.lltJoin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor("the join toast", () -> "Invalid access code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Join", text(row(host.name), R.id.txtJoinStatus));
    }

    @Test
    public void theRowOpensTheHostsProfile() throws Exception {
        User host = register(unique("Profile Host"));
        hostActivity(host, soon(), 40.1, -74.0);
        openFeed(register(unique("Profile Viewer")), host.name, 1);

        // The row's details area opens the host's profile with the host's userId, while the row
        // picture opens the activity details.
        row(host.name).findViewById(R.id.lltActivityDetails).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), started.getComponent().getClassName());
        assertEquals(host.userId, started.getStringExtra("userId"));
    }
}
