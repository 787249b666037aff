/*
 * Drives the home screen of a freshly registered, signed-in user. register and signIn put a
 * session into the app's preferences, and startApp runs the splash, which must then open
 * MainHomeActivity. The tests poll with waitFor for what the home screen does in the background:
 * it refreshes the stored name from the server and logs into chat. They also tap every bottom tab
 * and check the double-Back exit. Each test registers its own user, so no server state carries
 * from one test to the next.
 */
package com.bralerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;

import com.bralerio.account.AccountProfile;
import com.bralerio.activity.ActivityListPager;
import com.bralerio.chat.MessageList;
import com.bralerio.feed.FeedList;
import com.bralerio.helper.Utility;
import com.bralerio.inspire.InspirationList;
import com.bralerio.quickblox.ChatService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home screen: the session refresh, the chat login, the five tabs and Back. */
public class HomeTest extends AppTestBase {

    /**
     * The tab ids, in the same order as the screens array in eachTabShowsItsScreenHighlighted, so
     * index i in one matches index i in the other.
     */
    private static final int[] TABS = {R.id.lltHome, R.id.lltWorkout, R.id.lltInspire, R.id.lltMessage, R.id.lltAccount};

    private static MainHomeActivity home(String name) throws Exception {
        User u = register(name);
        signIn(u);
        return startApp(MainHomeActivity.class);
    }

    @Test
    public void homeRefreshesTheSessionAndLogsIntoChat() throws Exception {
        User u = register("Hal Home");
        signIn(u);
        // Overwrites the name that signIn stored, so the wait below passes only once home has
        // replaced it with the server's "Hal Home".
        Utility.setUserNameToPref(context(), "Old name");
        MainHomeActivity home = startApp(MainHomeActivity.class);
        waitFor("the refreshed name", () -> u.name.equals(Utility.getUserNameFromPref(home)));
        waitFor("the chat login", () -> ChatService.getInstance().isLogedin()
                && u.email.equals(ChatService.getInstance().getCurrentUser().getLogin()));
    }

    @Test
    public void eachTabShowsItsScreenHighlighted() throws Exception {
        MainHomeActivity home = home("Tina Tabs");
        Class<?>[] screens = {FeedList.class, ActivityListPager.class, InspirationList.class, MessageList.class, AccountProfile.class};
        int primary = home.getResources().getColor(R.color.primary);
        // Runs from the last tab to the first: i = 4 taps lltAccount and expects AccountProfile,
        // and i = 0 ends on lltHome and FeedList.
        for (int i = TABS.length - 1; i >= 0; i--) {
            Fragment shown = tab(home, TABS[i]);
            assertEquals(screens[i], shown.getClass());
            for (int j = 0; j < TABS.length; j++) {
                // Exactly the tapped tab must be selected and painted in the primary colour. The
                // cast requires every tab background to be a ColorDrawable.
                assertEquals(i == j, home.findViewById(TABS[j]).isSelected());
                int color = ((ColorDrawable) home.findViewById(TABS[j]).getBackground()).getColor();
                assertEquals(i == j, color == primary);
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainHomeActivity home = home("Bea Back");
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 2500 ms of looper time is longer than the two-second window, so the next press counts as
        // a first press again and must not finish. The press right after it falls inside the new
        // window and finishes.
        idleFor(2500);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
