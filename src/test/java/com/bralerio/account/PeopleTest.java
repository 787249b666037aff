/*
 * Robolectric tests for the people screens: the followers/following pager, the people search and
 * another user's read-only profile. Each test first sets up users and follow links through post
 * calls to the web service. It then drives the app from sign-in through the Account tab with
 * openMyList, and reads rows through page and rows, which lay each list out at a fixed size so its
 * row views exist. To check what a screen shows while work is pending, a test swaps the AsyncTask
 * executor for a PausedExecutorService and releases the queued work at a chosen moment.
 */
package com.bralerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.webservice.WebUrl;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test registers its own users, and names a search must find alone carry System.nanoTime, so
 * links and rows made by one test do not change the counts another asserts.
 */
public class PeopleTest extends AppTestBase {

    /** From the app's start: the Account tab, then its followers (0) or following (1) row. */
    private FindPeopleListPager openMyList(User me, int row) {
        // The sign-in comes before startApp so the home screen opens as this user.
        signIn(me);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        final Fragment account = tab(home, R.id.lltAccount);
        // The email field is polled until it is non-empty, meaning the profile has been shown,
        // before the followers or following row is tapped.
        waitFor("profile", () -> !((TextView) account.getView().findViewById(R.id.txtEmail)).getText().toString().isEmpty());
        // Row 0 taps the followers entry; any other value taps the following entry.
        click(account.getView(), row == 0 ? R.id.lltFollowers : R.id.lltFollowing);
        return next(home, FindPeopleListPager.class);
    }

    /** The screen opened again while its load is held and turned: the first one's dialog closes with it, then the loads end. */
    private static <T extends Activity> T turnedWhileLoading(Class<T> type, Intent intent) {
        // The executor is overridden before setup, so the screen's AsyncTask work is queued rather
        // than run and the load is still pending both when the dialog is read and when recreate
        // runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<T> turned = Robolectric.buildActivity(type, intent).setup();
        // The latest dialog right after setup is the one the first instance showed while loading.
        Dialog loading = ShadowDialog.getLatestDialog();
        // recreate destroys the first instance and builds a new one from the same intent; both
        // loads stay queued on the paused executor.
        turned.recreate();
        assertFalse(loading.isShowing());
        // runAll releases every queued load, the destroyed instance's and the new one's, and the
        // new instance is what gets returned.
        background.runAll();
        return turned.get();
    }

    /** The list of one pager page, once it shows the given number of rows. */
    private static ListView page(FindPeopleListPager pager, String whichTab, int rows) {
        // Pages are matched by the whichTab argument of each fragment rather than by position, and
        // null slots in the fragment list are skipped.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f != null && whichTab.equals(f.getArguments().getString("whichTab"))) {
                return rows(f.getView().findViewById(R.id.ll_member), rows);
            }
        }
        // Reached when no fragment carries the requested whichTab value.
        throw new AssertionError("no page " + whichTab);
    }

    private static ListView rows(View view, int rows) {
        final ListView list = (ListView) view;
        // Each poll measures and lays out the list at exactly 480 by 1600 so its row views are
        // built from the adapter. Both the adapter count and the laid-out child count must equal
        // rows; for example, rows 3 keeps polling while only two rows exist. With rows 0 it still
        // requires an adapter to be set.
        waitFor(rows + " rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
        });
        return list;
    }

    private static String label(ListView list, int i, int id) {
        // i is a child index of the laid-out list, so row i must be among the views built by the
        // last layout.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Reads the user's following list straight from the server, independent of any screen, as the
     * message array under Success.
     */
    private static JSONArray following(User u) throws Exception {
        return post(WebUrl.followingList, "userId", u.userId, "accessCode", u.accessCode)
                .getJSONObject("Success").getJSONArray("message");
    }

    @Test
    public void followersAndFollowingListsFollowAndOpen() throws Exception {
        User me = register("Rui Costa"), fan = register("Fan Ines"), idol = register("Idol Marta");
        // The first post makes the fan appear on my Followers page and the second the idol on my
        // Following page, as the asserts below check.
        post(WebUrl.followUser, "userId", fan.userId, "accessCode", fan.accessCode, "followerId", me.userId, "isFollowing", "1");
        post(WebUrl.followUser, "userId", me.userId, "accessCode", me.accessCode, "followerId", idol.userId, "isFollowing", "1");

        FindPeopleListPager pager = openMyList(me, 0);
        ListView followers = page(pager, "Followers", 1);
        assertEquals("Fan Ines", label(followers, 0, R.id.txtUserName));
        // The label text is compared exactly, including the spaces around Follow.
        assertEquals(" Follow ", label(followers, 0, R.id.txtFollow));
        ListView followingPage = page(pager, "Following", 1);
        assertEquals("Idol Marta", label(followingPage, 0, R.id.txtUserName));
        assertEquals("Unfollow", label(followingPage, 0, R.id.txtFollow));
        // Each page is backed by its own adapter class.
        assertTrue(followers.getAdapter() instanceof FollowersListAdapter);
        assertTrue(followingPage.getAdapter() instanceof FollowingListAdapter);

        // the follow toggle posts, shows the reply and flips the row
        click(followers.getChildAt(0), R.id.lltFollow);
        waitFor("follow reply", () -> ("You are now following Fan Ines").equals(ShadowToast.getTextOfLatestToast()));
        // rows lays the list out again so the flipped label is read from a freshly built row view.
        assertEquals("Unfollow", label(rows(followers, 1), 0, R.id.txtFollow));
        // Two entries now: the idol followed earlier plus the fan just followed.
        assertEquals(2, following(me).length());
        assertTrue(AccountProfile.isNeedToRefresh);

        // the picture opens the profile; the search button opens the search
        click(followers.getChildAt(0), R.id.imgProfile);
        // getNextStartedActivity only reads the intent the pager started; the profile screen
        // itself is not brought up.
        Intent profile = shadowOf(pager).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.userId, profile.getStringExtra("userId"));
        click(followers.getRootView(), R.id.btnContinue);
        SearchPeopleActivity search = next(pager, SearchPeopleActivity.class);

        // a follow made in the search reloads both lists on return; the shown list is told of each change
        User zoe = register("Zoe " + System.nanoTime());
        ((EditText) search.findViewById(R.id.atv_places)).setText(zoe.name);
        click(search.getWindow().getDecorView(), R.id.imgSearch);
        click(rows(search.findViewById(R.id.lstSearchItems), 1).getChildAt(0), R.id.lltFollow);
        waitFor("follow reply", () -> ("You are now following " + zoe.name).equals(ShadowToast.getTextOfLatestToast()));
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Pausing and resuming the pager with the executor held lets the resume's reloads queue
        // without finishing; idling the main looper lets them get as far as the background work.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pager);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pager);
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll(); // the reloads' work is done, their results not yet handed to the screen
        // A ListView keeps the item count from the last notifyDataSetChanged. For example, if the
        // background work had grown the adapter from 2 to 3 rows without notifying, getCount would
        // still read 2 and this check would fail.
        assertEquals(followingPage.getCount(), followingPage.getAdapter().getCount()); // its rows changed only as told
        // Three rows now: the idol, the fan and the searched user, who is the third row.
        assertEquals(zoe.name, label(rows(followingPage, 3), 2, R.id.txtUserName));
        assertEquals("Fan Ines", label(rows(followers, 1), 0, R.id.txtUserName));
    }

    @Test
    public void openedOnFollowingTheTabStripHighlightsFollowing() throws Exception {
        FindPeopleListPager pager = openMyList(register("Tab Tester"), 1);
        // Opening through the following row must leave the pager on its second page, index 1.
        waitFor("page", () -> pager.pager.getCurrentItem() == 1);
        // The indicator's first child holds one view per tab; only the second tab may be selected.
        ViewGroup tabs = (ViewGroup) pager.tabPageindicator.getChildAt(0);
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(1).isSelected());

        // turned while its lists load: the first screen's dialogs close with it, the new one's lists load
        page(turnedWhileLoading(FindPeopleListPager.class, pager.getIntent()), "Following", 0);
    }

    @Test
    public void anotherUsersProfileIsShownReadOnlyAndOpensItsLists() throws Exception {
        User me = register("Vera Reis"), idol = register("Idol Joana"), coach = register("Coach Tiago");
        // These profile fields are the values read back from the profile screen below.
        post(WebUrl.profile_edit, "userId", idol.userId, "accessCode", idol.accessCode, "age", "29", "gender", "F",
                "location", "Braga", "bio", "Trail runner");
        // After these posts the idol has one follower, the tester, and follows one user, the
        // coach.
        post(WebUrl.followUser, "userId", me.userId, "accessCode", me.accessCode, "followerId", idol.userId, "isFollowing", "1");
        post(WebUrl.followUser, "userId", idol.userId, "accessCode", idol.accessCode, "followerId", coach.userId, "isFollowing", "1");

        FindPeopleListPager mine = openMyList(me, 1);
        click(page(mine, "Following", 1).getChildAt(0), R.id.imgProfile);
        final AccountProfileOthers others = next(mine, AccountProfileOthers.class);
        final EditText name = (EditText) others.findViewById(R.id.edtUserName);
        waitFor("profile", () -> "Idol Joana".equals(name.getText().toString()));
        assertEquals("29", ((TextView) others.findViewById(R.id.edtAge)).getText().toString());
        assertEquals("Trail runner", ((TextView) others.findViewById(R.id.edtBio)).getText().toString());
        // The gender stored as F is shown as Female.
        assertEquals("Female", ((TextView) others.findViewById(R.id.txtGender)).getText().toString());
        assertEquals("Braga", ((TextView) others.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("1", ((TextView) others.findViewById(R.id.txtTotalFollowers)).getText().toString());
        // A null key listener means the name field cannot be edited by typing, which keeps this
        // profile read-only.
        assertEquals(null, name.getKeyListener());

        click(others.getWindow().getDecorView(), R.id.lltFollowers);
        Intent followers = shadowOf(others).getNextStartedActivity();
        // The TAG extra carries the page to open, 0 for followers; -1 is only the default for a
        // missing extra.
        assertEquals(0, followers.getIntExtra(FindPeopleListPager.TAG, -1));
        // The userId extra is the idol's, so the lists opened are the idol's and not the signed-in
        // user's.
        assertEquals(idol.userId, followers.getStringExtra("userId"));
        click(others.getWindow().getDecorView(), R.id.lltFollowing);
        FindPeopleListPager theirs = next(others, FindPeopleListPager.class);
        // The idol's Following page shows the coach, not the signed-in user's own links.
        assertEquals("Coach Tiago", label(page(theirs, "Following", 1), 0, R.id.txtUserName));

        // the profile turned while it loads: the first screen's dialog closes with it, the new one loads
        AccountProfileOthers turned = turnedWhileLoading(AccountProfileOthers.class, others.getIntent());
        waitFor("profile", () -> "Idol Joana".equals(((EditText) turned.findViewById(R.id.edtUserName)).getText().toString()));
    }

    @Test
    public void searchPeopleListsMatchesFollowsAndOpensProfiles() throws Exception {
        // The token is Q plus the last eight digits of nanoTime; for example, nanoTime
        // 123456789012 gives Q56789012, a word only this test's users carry.
        String token = "Q" + System.nanoTime() % 100000000;
        User me = register("Sara Neves"), wren = register("Wren " + token);
        FindPeopleListPager pager = openMyList(me, 1);
        click(page(pager, "Following", 0).getRootView(), R.id.btnContinue);
        SearchPeopleActivity search = next(pager, SearchPeopleActivity.class);
        View screen = search.getWindow().getDecorView();
        EditText keyword = (EditText) search.findViewById(R.id.atv_places);

        // The lowercase keyword still finds the capitalised name, and the Enter key starts the
        // search without the search button.
        keyword.setText(token.toLowerCase());
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = rows(search.findViewById(R.id.lstSearchItems), 1);
        assertEquals("Wren " + token, label(found, 0, R.id.txtUserName));

        // a blank keyword sends nothing and leaves the list as it was
        keyword.setText("   ");
        click(screen, R.id.imgSearch);
        // The progress bar stays GONE, showing no request was started.
        assertEquals(View.GONE, search.findViewById(R.id.progressbar).getVisibility());
        assertEquals(1, found.getAdapter().getCount());

        click(found.getChildAt(0), R.id.lltFollow);
        waitFor("follow reply", () -> ("You are now following Wren " + token).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unfollow", label(rows(found, 1), 0, R.id.txtFollow));
        // The searched user is the only entry, at index 0, of my following list on the server.
        assertEquals(wren.userId, following(me).getJSONObject(0).getString("userId"));
        // The search screen's follow also raises the static refresh flag of FindPeopleList.
        assertTrue(FindPeopleList.isNeedToRefresh);

        click(found.getChildAt(0), R.id.imgProfile);
        assertEquals(wren.userId, next(search, AccountProfileOthers.class).getIntent().getStringExtra("userId"));

        // later searches with results showing: the shown rows hold until the new results come
        register("Ash " + token);
        keyword.setText(token);
        click(screen, R.id.imgSearch);
        rows(found, 2);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // This keyword matches only the second user, so the result goes from two rows to one.
        keyword.setText("ash " + token);
        click(screen, R.id.imgSearch);
        background.runAll(); // the search's work is done, its result not yet handed to the screen
        // getView is called for each position the ListView still counts, two here, so the adapter
        // must still build every shown row while the one-row result waits to be handed over.
        for (int i = 0; i < found.getCount(); i++) found.getAdapter().getView(i, null, found);
        assertEquals("Ash " + token, label(rows(found, 1), 0, R.id.txtUserName));
    }

    @Test
    public void aRefusedFollowShowsTheServersMessageAndKeepsTheRow() throws Exception {
        User me = register("Lia Mota"), fan = register("Fan Duarte");
        // The fan follows the tester, so one row appears on the Followers page.
        post(WebUrl.followUser, "userId", fan.userId, "accessCode", fan.accessCode, "followerId", me.userId, "isFollowing", "1");
        ListView followers = page(openMyList(me, 0), "Followers", 1);
        // The logout makes the server refuse the access code the app still holds.
        post(WebUrl.log_out, "userId", me.userId, "accessCode", me.accessCode); // the session ends elsewhere

        click(followers.getChildAt(0), R.id.lltFollow);
        // The server's refusal text is shown as the toast as it stands.
        waitFor("refusal", () -> "Invalid access code".equals(ShadowToast.getTextOfLatestToast()));
        // The label stays " Follow " because the refused follow leaves the row unflipped.
        assertEquals(" Follow ", label(rows(followers, 1), 0, R.id.txtFollow));
    }
}
