/*
 * Tests the feed's filter screen against the server: that a changed filter is saved and reloads
 * the feed without out-of-range hosts, that a saved filter is shown and saved back unchanged, and
 * that the controls keep at least one gender on and keep a gap between range thumbs. openFeed
 * starts the app through the splash screen and keeps the home screen's controller, so openFilter
 * can pause it and a test can resume it to trigger the reload. savedFilter reads the server's
 * stored values to check what the screen sent.
 */
package com.bralerio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.SplashScreen;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;

import io.apptik.widget.MultiSlider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FilterActivityTest extends FeedTestBase {

    /**
     * Held so tests can drive the home screen's pause and resume themselves.
     */
    private ActivityController<MainHomeActivity> home;

    /** Starts the app from SplashScreen, keeping the home screen's lifecycle in hand. */
    private ListView openFeed(User viewer) {
        signIn(viewer);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Lets the splash screen's delay pass so it starts the home screen.
        idleFor(3000);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), started.getComponent().getClassName());
        // Builds the home screen from the splash's own intent, so it starts with whatever extras
        // the splash put in.
        home = Robolectric.buildActivity(MainHomeActivity.class, started).setup();
        return (ListView) home.get().findViewById(R.id.ll_member);
    }

    /** Taps the feed's filter icon; the home screen pauses and the filter waits for its saved values. */
    private FilterActivity openFilter() {
        click(home.get().getWindow().getDecorView(), R.id.imgLeft);
        FilterActivity filter = next(home.get(), FilterActivity.class);
        // Robolectric does not pause the screen under a started activity, so the pause is done
        // here as a device would; the later resume is what reloads the feed.
        home.pause();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The filter shows a loading dialog while it fetches the saved values; once the dialog
        // closes, the controls hold them.
        waitFor("the saved filter", () -> !loading.isShowing());
        return filter;
    }

    private static JSONObject savedFilter(User user) throws Exception {
        // The stored filter sits under Success, then message, in the server's reply.
        return post(WebUrl.getUserFilters, "userId", user.userId, "accessCode", user.accessCode)
                .getJSONObject("Success").getJSONObject("message");
    }

    private static String text(FilterActivity filter, int id) {
        return text(filter.findViewById(R.id.lltFilterMain), id);
    }

    private static MultiSlider slider(FilterActivity filter, int id) {
        return (MultiSlider) filter.findViewById(id);
    }

    @Test
    public void aSavedFilterReloadsTheFeedWithIt() throws Exception {
        User near = register(unique("Near Host")), far = register(unique("Far Host"));
        hostActivity(near, soon(), 40.0, -74.0);
        // 0.1 degree of latitude from the device fix puts the far host about 6.9 miles away,
        // outside the 5-mile filter set below; the near host is at the fix itself.
        hostActivity(far, soon(), 40.1, -74.0);
        deviceAt(40.0, -74.0);
        User me = register(unique("Filtering Viewer"));
        ListView list = openFeed(me);
        waitFor("both hosts and the fix", () -> rows(list, near.name).size() == 1 && rows(list, far.name).size() == 1
                && "40.0".equals(Utility.getLatitudeFromPref(home.get())));

        FilterActivity filter = openFilter();
        assertTrue(((Switch) filter.findViewById(R.id.switchMen)).isChecked());
        assertTrue(((Switch) filter.findViewById(R.id.switchWomen)).isChecked());
        // With nothing saved, the filter starts with both genders on, 50 miles, and ages 20 to 30.
        assertEquals("50 miles", text(filter, R.id.txtCurrentDistance));
        assertEquals("20-30 yrs", text(filter, R.id.txtCurrentAgeRange));
        slider(filter, R.id.rangeBarDistance).getThumb(0).setValue(5);
        assertEquals("5 miles", text(filter, R.id.txtCurrentDistance));
        click(filter.findViewById(R.id.lltFilterMain), R.id.imgRight);
        // Saving closes the filter only after the server replies, so the test waits for it to
        // finish.
        waitFor("the filter to close", filter::isFinishing);

        JSONObject saved = savedFilter(me);
        assertEquals("1", saved.getString("men"));
        assertEquals("1", saved.getString("women"));
        assertEquals("5", saved.getString("distance"));
        assertEquals("20", saved.getString("ageStart"));
        assertEquals("30", saved.getString("ageEnd"));
        // The workout time was not touched, so both ends are sent as midnight.
        assertEquals("00:00:00", saved.getString("sessionStart"));
        assertEquals("00:00:00", saved.getString("sessionEnd"));

        // Resuming the home screen after a saved filter makes it fetch the feed again with the
        // filter's distance.
        home.resume();
        waitFor("the feed without the far host", () -> rows(list, far.name).isEmpty() && rows(list, near.name).size() == 1);
    }

    @Test
    public void aSavedFilterIsRestoredAndSavedAgainUnchanged() throws Exception {
        User me = register(unique("Returning Viewer"));
        post(WebUrl.saveUserFilters, "userId", me.userId, "accessCode", me.accessCode, "men", "1", "women", "0",
                "distance", "25", "ageStart", "45", "ageEnd", "60", "sessionStart", "06:00:00", "sessionEnd", "00:00:00");
        openFeed(me);
        FilterActivity filter = openFilter();
        assertFalse(((Switch) filter.findViewById(R.id.switchWomen)).isChecked());
        assertEquals("25 miles", text(filter, R.id.txtCurrentDistance));
        assertEquals("45-60 yrs", text(filter, R.id.txtCurrentAgeRange));
        // Saved 06:00:00 to 00:00:00 reads as 6:00 AM to 12:00 AM, with the end shown as midnight.
        assertEquals("6:00 AM-12:00 AM", text(filter, R.id.txtCurrentWorkoutRange));

        // Saving without a change must send back exactly the restored values, as checked next.
        click(filter.findViewById(R.id.lltFilterMain), R.id.imgRight);
        waitFor("the filter to close", filter::isFinishing);
        JSONObject saved = savedFilter(me);
        assertEquals("0", saved.getString("women"));
        assertEquals("25", saved.getString("distance"));
        assertEquals("45", saved.getString("ageStart"));
        assertEquals("60", saved.getString("ageEnd"));
        assertEquals("06:00:00", saved.getString("sessionStart"));
        assertEquals("00:00:00", saved.getString("sessionEnd"));
    }

    @Test
    public void theFilterKeepsOneGenderAndItsGaps() throws Exception {
        openFeed(register(unique("Fiddling Viewer")));
        FilterActivity filter = openFilter();
        Switch men = (Switch) filter.findViewById(R.id.switchMen), women = (Switch) filter.findViewById(R.id.switchWomen);
        men.performClick();
        women.performClick();
        assertTrue(men.isChecked());
        assertFalse(women.isChecked());
        // Turning the second switch off would leave none on, so the filter ends with men back on
        // and women off, and says why in a toast.
        assertEquals("You should have at least one of the filter enabled from Men and Women.", ShadowToast.getTextOfLatestToast());

        MultiSlider age = slider(filter, R.id.rangeBarAge);
        // Raising the start to 25 against an end of 30 pushes the end to 35, keeping a ten-year
        // gap; lowering the end to 30 then pushes the start back to 20.
        age.getThumb(0).setValue(25);
        assertEquals("25-35 yrs", text(filter, R.id.txtCurrentAgeRange));
        age.getThumb(1).setValue(30);
        assertEquals("20-30 yrs", text(filter, R.id.txtCurrentAgeRange));

        MultiSlider time = slider(filter, R.id.rangeBarWorkoutTime);
        time.getThumb(1).setValue(40);
        // Moving the start onto the end at 40 leaves them a quarter hour apart, 10:00 AM to 10:15
        // AM.
        time.getThumb(0).setValue(40);
        assertEquals("10:00 AM-10:15 AM", text(filter, R.id.txtCurrentWorkoutRange));
    }
}
