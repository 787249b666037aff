/*
 * Robolectric tests for the three My Activity lists under the Workout tab: Upcoming, Completed and
 * Requests. They cover leaving a joined activity, deleting a hosted one, rating a finished one,
 * and accepting or declining join requests. Each test builds hosts, joiners and activities
 * straight through the web service, then opens the app as one user with open, which keeps the
 * started MainHomeActivity in the home field for later tab switches and started-activity checks.
 * Rows are reached through list, by each child fragment's whichTab, and through row, by user name.
 * To act in the middle of a load, a test swaps the AsyncTask executor for a PausedExecutorService
 * and releases queued work step by step.
 */
package com.bralerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.helper.Utility;
import com.bralerio.quickblox.ChatService;
import com.bralerio.webservice.WebUrl;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** J2-J4, J9-J11: the rows of the three lists and what they do. */
public class ActivityListTest extends AppTestBase {

    @Test
    public void leavesAnActivityIJoined() throws Exception {
        User host = register("Leave Host"), me = register("Leave Tester");
        // The two activities are two and three days ahead; hostActivity finds each by its start
        // date, so one host never gets two on the same day here.
        String kept = hostActivity(host, 2), gone = hostActivity(host, 3);
        join(me, kept);
        join(me, gone);
        // Page 0 is the Upcoming list.
        final ListView rows = open(me, 0);
        waitFor("both rows", () -> rows.getChildCount() == 2);
        // A joined activity's row offers leaving and hides deletion.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.txtUnjoin).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imgDelete).getVisibility());

        // the host deletes one meanwhile: leaving it fails with the server's word and the row stays
        post(WebUrl.deleteFeed, "userId", host.userId, "accessCode", host.accessCode, "feedId", gone);
        // The later activity, the one just deleted, is the second row, since the list shows the
        // earlier date first.
        answer(rows.getChildAt(1), R.id.txtUnjoin, "Are you sure you want to Leave this Activity?", R.id.btnYes);
        waitFor("the refusal", () -> "Activity not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows.getAdapter().getCount());

        answer(rows.getChildAt(0), R.id.txtUnjoin, "Are you sure you want to Leave this Activity?", R.id.btnYes);
        waitFor("the row to go", () -> rows.getAdapter().getCount() == 1);
        // Zero upcoming: one activity was left and the other deleted by its host.
        assertEquals(0, upcoming(me).length());

        // a pull reloads the list; the left row's picture, tapped while the reload is in the background, opens its activity
        PausedExecutorService reload = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(reload);
        // The listener is read by reflection from the SwipeRefreshLayout that is the list's
        // parent, then invoked as if the user had pulled.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener"); // called as the pull's spinner would
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(rows.getParent())).onRefresh();
        // runNext runs only the first queued task, so the list still shows the stale row of the
        // deleted activity when its picture is tapped.
        reload.runNext();
        rows.getChildAt(0).findViewById(R.id.imgProfile).performClick();
        assertEquals(gone, shadowOf(home).getNextStartedActivity().getStringExtra("feedId"));
        // reset puts back the normal executor before the test waits for the list to empty.
        ShadowPausedAsyncTask.reset();
        waitFor("the reloaded list", () -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void deletesAnActivityIHost() throws Exception {
        User me = register("Delete Tester");
        // The tester hosts one activity two days ahead.
        String feedId = hostActivity(me, 2);
        final ListView rows = open(me, 0);
        waitFor("my row", () -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        // A hosted activity's row offers editing and hides leaving.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtUnjoin).getVisibility());
        // Answering No first must leave the row in place; only the second prompt, answered Yes,
        // deletes.
        answer(row, R.id.imgDelete, "Are you sure you want to Delete this Activity?", R.id.btnNo);
        answer(row, R.id.imgDelete, "Are you sure you want to Delete this Activity?", R.id.btnYes);
        waitFor("the row to go", () -> rows.getAdapter().getCount() == 0);
        // After deletion the server answers feed details with a Failure whose message names the
        // missing activity.
        assertEquals("Activity not found", post(WebUrl.getFeedDetails, "userId", me.userId, "accessCode", me.accessCode,
                "feedId", feedId).getJSONObject("Failure").getString("message"));
    }

    @Test
    public void ratesACompletedActivity() throws Exception {
        User host = register("Rate Host"), me = register("Rate Tester");
        String feedId = hostActivity(host, 1);
        join(me, feedId);
        // The host accepts the tester, so the activity counts as joined once it is over.
        post(WebUrl.requestAcceptOrReject, "userId", host.userId, "accessCode", host.accessCode, "feedId", feedId,
                "requesterId", me.userId, "status", "Accepted");
        // the host moves it to yesterday, so it is over
        post(WebUrl.createFeed, "feedId", feedId, "userId", host.userId, "accessCode", host.accessCode, "type", "1",
                "location", "Track", "place", "2", "fitnessParticipants", "5", "skill", "1", "startDate", utcDay(-1),
                "startTime", "08:00:00", "activityDuration", "01:00:00", "feedDuration", "", "details", "",
                "isPrivate", "0", "lat", "40.8", "long", "-73.9");
        // Page 1 is the Completed list.
        final ListView rows = open(me, 1);
        waitFor("the completed row", () -> rows.getChildCount() == 1);
        // Before any rating the stars are hidden and the rate button is the way in.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ratingBar).getVisibility());
        rows.getChildAt(0).findViewById(R.id.btnRate).performClick();
        final RateActivity rate = next(home, RateActivity.class);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) rate.findViewById(R.id.edtReview)).setText("  Great pace  ");
        rate.findViewById(R.id.btnSubmit).performClick();
        // The rate screen finishing is the sign that the rating was stored.
        waitFor("the rating", () -> rate.isFinishing());
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());

        // Leaving for the Home tab means the Workout tab's lists are loaded again when it is
        // picked below.
        tab(home, R.id.lltHome);
        // after a rating the list loads twice (on creation and on resume), each refilling it in the background:
        // both loads finish before the list is laid out again
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        final ListView again = list(tab(home, R.id.lltWorkout), 1);
        // runAll finishes both queued loads before the list is laid out again.
        background.runAll();
        waitFor("the rated row", () -> again.getChildCount() == 1);
        RatingBar stars = (RatingBar) again.getChildAt(0).findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, stars.getVisibility());
        // The stored rating of 4 is compared with a tolerance of 0.01.
        assertEquals(4f, stars.getRating(), 0.01);
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.btnRate).getVisibility());
    }

    @Test
    public void acceptsIntoTheChatGroupAndDeclinesOutOfTheList() throws Exception {
        User me = register("Request Host"), b = register("Ann Joiner"), c = register("Ben Joiner"), d = register("Cid Joiner");
        String feedId = hostActivity(me, 2);
        join(b, feedId);
        join(c, feedId);
        join(d, feedId);
        // Page 2 is the Requests list, one row per pending joiner.
        final ListView rows = open(me, 2);
        waitFor("three requests", () -> rows.getChildCount() == 3);
        // Activity type 1 from hostActivity is shown as Running in the request text.
        assertEquals("Would like to join Running", ((TextView) rows.getChildAt(0).findViewById(R.id.txtWorkout)).getText().toString());

        row(rows, "Ann Joiner").findViewById(R.id.imgAccept).performClick();
        waitFor("the acceptance", () -> "Request accepted".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted request's row leaves the list.
        waitFor("the list without Ann", () -> rows.getChildCount() == 2 && row(rows, "Ann Joiner") == null);
        row(rows, "Cid Joiner").findViewById(R.id.imgDecline).performClick();
        waitFor("the decline", () -> "Request rejected".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the list without Cid", () -> rows.getAdapter().getCount() == 1 && row(rows, "Cid Joiner") == null);

        // Ben is accepted and the host leaves for Messages while the list reloads: the reload ends on a gone page
        final PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        row(rows, "Ben Joiner").findViewById(R.id.imgAccept).performClick();
        // runNext runs the accept alone; the wait then needs the toast and a further queued task,
        // the list reload, before the tab changes.
        background.runNext();
        waitFor("the reload", () -> "Request accepted".equals(ShadowToast.getTextOfLatestToast()) && background.hasQueuedTasks());
        tab(home, R.id.lltMessage);
        background.runAll();
        // The idle gives the chat calls time to settle before the group is read.
        idleFor(1000);
        // The group name is built from the host's email and the feedId, the same way the accept
        // step names it.
        ArrayList<Integer> members = group(Utility.getGroupName(me.email, feedId)).getOccupants();
        // Both accepted joiners are in the group; the declined one is not checked.
        assertTrue(members.contains(Integer.valueOf(b.quickbloxId)));
        assertTrue(members.contains(Integer.valueOf(c.quickbloxId)));
        // No requests remain pending on the server after two accepts and one decline.
        assertEquals(0, post(WebUrl.getFeedPendingRequests, "userId", me.userId, "accessCode", me.accessCode)
                .getJSONObject("Success").getJSONArray("message").length());
    }

    @Test
    public void acceptFreesTheScreenWhenRefusedWithoutAGroupOrWithoutChat() throws Exception {
        User me = register("Busy Host"), b = register("Dee Joiner"), c = register("Eve Joiner"), d = register("Fay Joiner"),
                e = register("Gus Joiner");
        String feedId = hostActivity(me, 2);
        for (User u : new User[] {b, c, d, e}) join(u, feedId);
        // Dee was accepted elsewhere, where no chat group was made
        post(WebUrl.requestAcceptOrReject, "userId", me.userId, "accessCode", me.accessCode, "feedId", feedId,
                "requesterId", b.userId, "status", "Accepted");
        final ListView rows = open(me, 2);
        waitFor("three requests", () -> rows.getChildCount() == 3);
        // Eve is declined elsewhere meanwhile: accepting her here is refused
        post(WebUrl.requestAcceptOrReject, "userId", me.userId, "accessCode", me.accessCode, "feedId", feedId,
                "requesterId", c.userId, "status", "Rejected");
        row(rows, "Eve Joiner").findViewById(R.id.imgAccept).performClick();
        waitFor("the refusal", () -> "No open request from this user".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must close after a refused accept, not only after a successful one.
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        // Fay's acceptance finds no chat group for the activity, so it makes one
        row(rows, "Fay Joiner").findViewById(R.id.imgAccept).performClick();
        // One row left: the remaining joiner, after the accept above.
        waitFor("the list of Gus alone", () -> rows.getAdapter().getCount() == 1 && row(rows, "Gus Joiner") != null);
        assertTrue(group(Utility.getGroupName(me.email, feedId)).getOccupants().contains(Integer.valueOf(d.quickbloxId)));
        // the chat refuses the host's login: Gus is accepted, the dialog goes and the list reloads
        Utility.setUserEmailToPref(context(), "no.chat." + me.email);
        row(rows, "Gus Joiner").findViewById(R.id.imgAccept).performClick();
        waitFor("the reload without Gus", () -> rows.getAdapter().getCount() == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Set by open and read by tests to switch tabs and check started activities.
     */
    private MainHomeActivity home;

    /** The app started as this user, on one tab of My Activity; returns that tab's list. */
    private ListView open(User me, int page) {
        signIn(me);
        home = startApp(MainHomeActivity.class);
        return list(tab(home, R.id.lltWorkout), page);
    }

    /** The list of one tab (0 Upcoming, 1 Completed, 2 Requests) of the My Activity screen. */
    static ListView list(Fragment pager, int page) {
        // Every child fragment is cast to ActivityList, and the page index picks the matching
        // whichTab value from ActivityListPager.CONTENT.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            ActivityList list = (ActivityList) f;
            // m_ll_member is the list view of that page.
            if (list.whichTab.equals(ActivityListPager.CONTENT[page])) return list.m_ll_member;
        }
        throw new AssertionError("no page " + page);
    }

    /** Taps the row's button, checks the yes/no dialog's question and taps one answer. */
    private static void answer(View row, int button, String question, int answer) {
        // The dialog read is the latest one shown, so it must be the one this tap opened.
        row.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.txtAlertTitle)).getText().toString());
        dialog.findViewById(answer).performClick();
        // Either answer must close the dialog.
        assertTrue(!dialog.isShowing());
    }

    private static View row(ListView rows, String name) {
        // The short idle lets pending main-thread work finish before the rows are read. The method
        // returns null when no row has that name, which callers use to mean the row is gone.
        idleFor(50);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtUserName)).getText().toString())) return row;
        }
        return null;
    }

    private static String utcDay(int days) {
        // %tF gives the UTC date in year-month-day form, the form used for startDate and compared
        // with feedStartDate; Locale.US keeps the digits ASCII.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DATE, days);
        return String.format(Locale.US, "%tF", day);
    }

    /** A Running activity the user hosts, days ahead (UTC) at 08:00 UTC; returns its feedId. */
    private static String hostActivity(User host, int days) throws Exception {
        // The same date is also sent as the feedDuration.
        String date = utcDay(days);
        post(WebUrl.createFeed, "userId", host.userId, "accessCode", host.accessCode, "type", "1", "location", "Track",
                "place", "2", "fitnessParticipants", "5", "skill", "1", "startDate", date, "startTime", "08:00:00",
                "activityDuration", "01:00:00", "feedDuration", date, "details", "", "isPrivate", "0",
                "lat", "40.8", "long", "-73.9");
        // The new activity is picked from the host's upcoming list by its start date.
        JSONArray rows = upcoming(host);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("feedStartDate").equals(date)) return rows.getJSONObject(i).getString("feedId");
        }
        // Reached when no upcoming activity has that start date.
        throw new AssertionError("not created");
    }

    private static JSONArray upcoming(User u) throws Exception {
        return post(WebUrl.upcomingActivity, "userId", u.userId, "accessCode", u.accessCode)
                .getJSONObject("Success").getJSONArray("message");
    }

    private static void join(User u, String feedId) {
        // The reply is not checked here.
        post(WebUrl.joinFeed, "userId", u.userId, "accessCode", u.accessCode, "feedId", feedId);
    }

    /** The activity's chat group, as the signed-in host sees it through the app's ChatService. */
    private static QBDialog group(String name) {
        // An AtomicReference carries the result out of the callback to the polling wait.
        final AtomicReference<QBDialog> found = new AtomicReference<QBDialog>();
        ChatService.getInstance().getDialogs(new QBEntityCallbackImpl() {
            @Override
            public void onSuccess(Object result, Bundle params) {
                // The first dialog in the result is taken as the group with that name.
                found.set(((ArrayList<QBDialog>) result).get(0));
            }
        }, name);
        // The wait ends once the callback has stored a group.
        waitFor("the chat group", () -> found.get() != null);
        return found.get();
    }
}
