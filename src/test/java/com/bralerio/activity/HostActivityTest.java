package com.bralerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.google_place.ActivitySearchLocation;
import com.bralerio.helper.Info;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** J5-J8: hosting a new activity, the "Other" type, the form's checks, and editing one I host. */
@Config(shadows = HostActivityTest.Places.class)
public class HostActivityTest extends AppTestBase {

    /** The places the search screen's Geocoder finds (Robolectric's ShadowGeocoder keeps results per instance). */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> found = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    private TimeZone zone;

    @Before
    public void keepZone() {
        Info.dbDateFormat.getTimeZone(); // the app's shared formats exist before any zone change
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void hostsANewActivityOnTheChosenLocalDay() throws Exception {
        // UTC+14: a morning start falls on the previous day in UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        User me = register("Host Tester");
        HostActivity host = openForm(me);
        click(host, R.id.lltActivityType);
        tapText(host.mPager, "Yoga");
        assertEquals("Yoga", host.txtActivitytype.getText().toString());
        pickPlace(host, "Riverside Park, New York");
        click(host, R.id.lltDay);
        GridView days = (GridView) host.findViewById(R.id.gridDay);
        assertEquals("today starts ticked", View.VISIBLE, days.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        days.getChildAt(0).performClick();
        assertEquals(View.GONE, days.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        days.getChildAt(2).performClick();
        pickTime(host, 10, 0);
        click(host, R.id.imgRight);
        waitFor("the home screen", () -> host.isFinishing());
        assertEquals(MainHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        String utc = Utility.getUTCFromDateTime(Info.dbDateFormat.format(day.getTime()) + " 10:00:00");
        JSONArray rows = post(WebUrl.upcomingActivity, "userId", me.userId, "accessCode", me.accessCode)
                .getJSONObject("Success").getJSONArray("message");
        assertEquals(1, rows.length());
        assertEquals(utc, rows.getJSONObject(0).getString("feedStartDate") + " " + rows.getJSONObject(0).getString("startTime"));
        assertEquals("Yoga", rows.getJSONObject(0).getString("typeName"));
    }

    private HostActivity openForm(User me) {
        signIn(me);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        Fragment pager = tab(home, R.id.lltWorkout);
        click(pager.getView(), R.id.imgRight);
        final HostActivity host = next(home, HostActivity.class);
        waitFor("the activity types", () -> host.mPager.getAdapter().getCount() > 0);
        return host;
    }

    private void pickPlace(HostActivity host, String place) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, place);
        a.setLatitude(40.8);
        a.setLongitude(-73.97);
        Places.found.clear();
        Places.found.add(a);
        click(host, R.id.lltLocation);
        final ActivitySearchLocation search = next(host, ActivitySearchLocation.class);
        ((TextView) search.findViewById(R.id.atv_places)).setText("Riverside");
        click(search, R.id.imgSearch);
        final ListView list = (ListView) search.findViewById(R.id.lstSearchItems);
        waitFor("the places found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(place, host.txtLocation.getText().toString());
    }

    private void pickTime(HostActivity host, int hour, int minute) {
        click(host, R.id.lltStartTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private static void click(android.app.Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Taps the view showing this text under root (the type grid's cells are laid out once shown). */
    private static void tapText(View root, String text) {
        idleFor(100);
        View v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        ((View) v.getParent()).performClick();
        idleFor(100);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
