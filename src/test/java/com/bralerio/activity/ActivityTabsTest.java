/*
 * Checks that the My Activity tab keeps its three list pages inside the pager fragment's own
 * fragment manager, that each page finishes loading and shows its empty-state text for a new user,
 * and that moving the ViewPager to its third page moves both the tab strip selection and the
 * underline indicator. The test signs a fresh user in, visits the tab, leaves it and comes back.
 * The helpers lists, loaded and noData count fragments and read page texts, and loaded is polled
 * through waitFor until no page still shows the layout's placeholder.
 */
package com.bralerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.Test;

import java.lang.reflect.Field;

/** J1: the My Activity tab and its three lists. */
public class ActivityTabsTest extends AppTestBase {

    @Test
    public void threeTabsLoadAndTheStripFollowsThePage() throws Exception {
        // A freshly registered user has no activities, which is what makes the empty-state texts
        // asserted below predictable.
        signIn(register("Tab Tester"));
        MainHomeActivity home = startApp(MainHomeActivity.class);
        // the first visit's lists load before the tab is left
        final ViewPager first = (ViewPager) tab(home, R.id.lltWorkout).getView().findViewById(R.id.pager);
        waitFor("the first visit's lists", () -> loaded(first));
        // Going to the home tab and back to the workout tab creates the second visit that the
        // fragment-count checks inspect.
        tab(home, R.id.lltHome);
        Fragment pager = tab(home, R.id.lltWorkout);
        assertTrue(pager instanceof ActivityListPager);
        // the pages belong to the pager, so a second visit leaves no pages of the first one behind
        assertEquals(0, lists(home.getSupportFragmentManager()));
        assertEquals(3, lists(pager.getChildFragmentManager()));

        final View root = pager.getView();
        assertEquals("My Activity", ((TextView) root.findViewById(R.id.txtHeader)).getText().toString());
        final ViewPager vp = (ViewPager) root.findViewById(R.id.pager);
        waitFor("the three lists", () -> loaded(vp));
        assertEquals("You have no upcoming activities.", noData(vp, 0));
        assertEquals("There are no completed activities.", noData(vp, 1));
        assertEquals("You have no pending requests.", noData(vp, 2));

        // The indicator's first child is the row of tab views, so child 2 is the third tab and
        // matches pager page 2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.TabPageindicator)).getChildAt(0);
        assertEquals("Requests", ((TextView) strip.getChildAt(2)).getText().toString());
        vp.setCurrentItem(2, false);
        // Lets a second of the main looper run so the page-change listeners can update the strip
        // and the underline before the checks.
        idleFor(1000);
        assertTrue("the tab strip follows the page", strip.getChildAt(2).isSelected());
        assertTrue(!strip.getChildAt(0).isSelected());
        // The underline indicator has no getter for its page, so its private mCurrentPage field is
        // read by reflection; a rename of that field in the library breaks this line.
        Field underlinePage = UnderlinePageIndicator.class.getDeclaredField("mCurrentPage");
        underlinePage.setAccessible(true);
        assertEquals("the underline follows the strip", 2, underlinePage.getInt(root.findViewById(R.id.Underlineindicator)));
    }

    private static int lists(FragmentManager fm) {
        int n = 0;
        for (Fragment f : fm.getFragments()) if (f instanceof ActivityList) n++;
        return n;
    }

    private static boolean loaded(ViewPager vp) {
        // until its load ends, a page shows the layout's own text
        for (int page = 0; page < 3; page++) if (noData(vp, page).equals("Nothing to show yet.")) return false;
        return true;
    }

    private static String noData(ViewPager vp, int page) {
        // Relies on the pager holding the three pages as children in page order; a page that is
        // not attached makes getChildAt return null.
        return ((TextView) vp.getChildAt(page).findViewById(R.id.txtNoData)).getText().toString();
    }
}
