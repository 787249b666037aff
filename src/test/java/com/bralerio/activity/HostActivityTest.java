/*
 * Drives HostActivity, the form for hosting an activity, from the workout tab and checks what it
 * sends to the web service. Each test opens the form through openForm, which signs in, starts the
 * home screen, taps the tab's add button and waits for the type pager to fill. pickPlace seeds
 * Places.found with one address and selects it on the search screen, pickTime sets the start-time
 * dialog, and tapText finds a shown text by walking the view tree. The default time zone is saved
 * before each test and restored after, because two tests move it to UTC+14 to check the conversion
 * between local and UTC times.
 */
package com.bralerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** J5-J8: hosting a new activity, the "Other" type, the form's checks, and editing one I host. */
public class HostActivityTest extends AppTestBase {

    /**
     * Default zone captured before each test; restoreZone puts it back so the zone changes made
     * here do not leak into later tests.
     */
    private TimeZone zone;
    private MainHomeActivity home;
    /**
     * Set by openForm together with home, so a test can tap the workout tab's add button again
     * after the form is open.
     */
    private Fragment pager;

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
        // Tapping today unticks it and tapping cell 2 picks the day after tomorrow, so the post
        // carries the single day that the one expected row is checked against.
        assertEquals("today starts ticked", View.VISIBLE, days.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        days.getChildAt(0).performClick();
        assertEquals(View.GONE, days.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        days.getChildAt(2).performClick();
        pickTime(host, 10, 0);
        click(host, R.id.imgRight);
        waitFor("the home screen", () -> host.isFinishing());
        assertEquals(MainHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The expected start is built the way the app is checked to store it: the local date two
        // days ahead plus 10:00:00, converted to UTC. At UTC+14 a 10:00 local start is 20:00 of
        // the previous UTC day, so a missing conversion shows up as a wrong date and hour.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        String utc = Utility.getUTCFromDateTime(Info.dbDateFormat.format(day.getTime()) + " 10:00:00");
        JSONArray rows = post(WebUrl.upcomingActivity, "userId", me.userId, "accessCode", me.accessCode)
                .getJSONObject("Success").getJSONArray("message");
        assertEquals(1, rows.length());
        // The server returns date and time as separate fields; joining them with a space gives the
        // same shape as the converted string.
        assertEquals(utc, rows.getJSONObject(0).getString("feedStartDate") + " " + rows.getJSONObject(0).getString("startTime"));
        assertEquals("Yoga", rows.getJSONObject(0).getString("typeName"));
    }

    @Test
    public void otherTypeTakesTheTypedName() throws Exception {
        final HostActivity host = openForm(register("Other Tester"));
        click(host, R.id.lltActivityType);
        // Other sits on the last page of the type pager, and tapText only matches views that are
        // shown, so the pager is moved there first.
        host.mPager.setCurrentItem(host.mPager.getAdapter().getCount() - 1);
        tapText(host.mPager, "Other");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edtSearch);
        // A blank name is refused: the dialog sets an error on the field and stays open, and only
        // a non-blank name closes it.
        name.setText("   ");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("Please Enter Search Keyword", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Parkour");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        waitFor("the typed type", () -> "Parkour".equals(host.txtActivitytype.getText().toString()));
        // selectedActivityId is static, so the chosen type's id is read from the class, not from
        // the form instance.
        assertEquals("28", HostActivity.selectedActivityId);
        assertEquals(View.GONE, host.findViewById(R.id.lltActivityMenu).getVisibility());
    }

    @Test
    public void formRefusesNoPlaceNoDurationAPastStartAndAnExpiredSession() throws Exception {
        User me = register("Check Tester");
        HostActivity host = openForm(me);
        // With nothing picked, the location check is the one whose toast appears, so it is reached
        // before any other check.
        click(host, R.id.imgRight);
        assertEquals("Please select Activity Location.", ShadowToast.getTextOfLatestToast());
        pickPlace(host, "Central Park");
        click(host, R.id.lltDuration);
        ((NumberPicker) host.findViewById(R.id.numberHour)).setValue(0);
        CheckBox allDay = (CheckBox) host.findViewById(R.id.chkAllDay);
        allDay.performClick();
        allDay.performClick();
        // With the hour wheel at 0 and All day ticked and unticked, the duration reads 00:00 Hr,
        // below the 15-minute minimum the save check applies.
        assertEquals("00:00 Hr", ((TextView) host.findViewById(R.id.txtDuration)).getText().toString());
        click(host, R.id.imgRight);
        assertEquals("Duration should be atleast 15 minutes.", ShadowToast.getTextOfLatestToast());
        // Ticking All day once more gives a duration that passes, so the next refusal can only
        // come from the start time.
        allDay.performClick();

        // today is ticked; a minute ago is refused (a day's first minute has none today: wait it out)
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        // For example at 00:00:30, a minute ago is 23:59 of yesterday, so the loop sleeps until
        // 00:01 before picking the time.
        while (past.get(Calendar.DATE) != Calendar.getInstance().get(Calendar.DATE)) {
            Thread.sleep(1000);
            past = Calendar.getInstance();
            past.add(Calendar.MINUTE, -1);
        }
        pickTime(host, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        click(host, R.id.imgRight);
        assertEquals("Selected date and time should be greater than current time.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());

        // the types are refused to a stale session, and the form closes
        Utility.setAccessCodeToPref(context(), "stale");
        // Tapping the add button again opens a second form, whose type load is made with the stale
        // access code.
        click(pager.getView(), R.id.imgRight);
        final HostActivity refused = next(home, HostActivity.class);
        waitFor("the form to close", () -> refused.isFinishing());
        assertEquals("Invalid access code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editKeepsTheDayTimeSkillTypeAndPlaceOfMyActivity() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        User me = register("Edit Tester");
        // The activity is created directly on the server with a UTC date three days ahead and a
        // 20:00 UTC start; at UTC+14 that is 10:00 on the following local day, which is what the
        // form is expected to show.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DATE, 3);
        String date = String.format(Locale.US, "%tF", day);
        post(WebUrl.createFeed, "userId", me.userId, "accessCode", me.accessCode, "type", "3", "location", "Pool",
                "place", "1", "fitnessParticipants", "5", "skill", "3", "startDate", date, "startTime", "20:00:00",
                "activityDuration", "01:30:00", "feedDuration", date, "details", "Old", "isPrivate", "0",
                "lat", "40.8", "long", "-73.9");
        signIn(me);
        home = startApp(MainHomeActivity.class);
        // Page 0 of the workout tab's pager is the upcoming list, where the activity just created
        // appears as the one row.
        final ListView rows = ActivityListTest.list(tab(home, R.id.lltWorkout), 0);
        waitFor("my activity", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.imgEdit).performClick();
        // a load that is back before the form has set its own defaults still wins
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final HostActivity host = next(home, HostActivity.class);
        ShadowPausedAsyncTask.reset();
        waitFor("the loaded activity", () -> "Pool".equals(host.txtLocation.getText().toString()));
        assertEquals("10:00 AM", ((TextView) host.findViewById(R.id.txtStartTime)).getText().toString());
        assertEquals("Advanced", ((TextView) host.findViewById(R.id.txtSkillLevel)).getText().toString());
        // On an edit the day picker is hidden; the day comes from the loaded activity.
        assertEquals(View.GONE, host.findViewById(R.id.lltDay).getVisibility());
        click(host, R.id.lltDetails);
        ((EditText) host.findViewById(R.id.edtDetails)).setText("Bring water");
        click(host, R.id.imgRight);
        waitFor("the home screen", () -> host.isFinishing());

        JSONObject saved = post(WebUrl.getFeedDetails, "userId", me.userId, "accessCode", me.accessCode,
                "feedId", host.feedId).getJSONObject("Success").getJSONArray("message").getJSONObject(0);
        // The saved start is compared in UTC as it was created, so the round trip through the
        // local 10:00 AM display must not move the date or the hour.
        assertEquals(date + " 20:00:00", saved.getString("feedStartDate") + " " + saved.getString("startTime"));
        assertEquals("Advanced", saved.getString("activitySkill"));
        assertEquals("Bring water", saved.getString("details"));
        // Type and place were never touched on the form, so these values show that the loaded
        // ones, not the form's defaults, were sent.
        assertEquals("the loaded type", "3", saved.getString("activityTypeId"));
        assertEquals("the loaded place", "40.8 -73.9", saved.getString("lattitude") + " " + saved.getString("longitude"));
        JSONArray map = post(WebUrl.getMapData, "userId", me.userId, "accessCode", me.accessCode, "lattitude", "40.8",
                "longitude", "-73.9").getJSONObject("Success").getJSONArray("message");
        // Map rows are matched on feedUserId against the form's feedId; if no row matches, the
        // empty string stays and the check below fails.
        String onMap = "";
        for (int i = 0; i < map.length(); i++) {
            JSONObject row = map.getJSONObject(i);
            if (row.getString("feedUserId").equals(host.feedId)) onMap = row.getString("lattitude") + " " + row.getString("longitude");
        }
        assertEquals("40.8 -73.9", onMap);

        // a new form after the edit posts what is picked on it: its own place, and the first type when none is picked
        final HostActivity form = openForm(me);
        pickPlace(form, "Riverside Park, New York");
        click(form, R.id.lltDay);
        GridView days = (GridView) form.findViewById(R.id.gridDay);
        days.getChildAt(0).performClick();
        days.getChildAt(2).performClick(); // two days ahead: 10:00 is still to come whatever the hour
        pickTime(form, 10, 0);
        click(form, R.id.imgRight);
        waitFor("the home screen", () -> form.isFinishing());
        JSONObject added = post(WebUrl.upcomingActivity, "userId", me.userId, "accessCode", me.accessCode)
                .getJSONObject("Success").getJSONArray("message").getJSONObject(0);
        assertEquals("Running", added.getString("typeName"));
        saved = post(WebUrl.getFeedDetails, "userId", me.userId, "accessCode", me.accessCode,
                "feedId", added.getString("feedId")).getJSONObject("Success").getJSONArray("message").getJSONObject(0);
        // The new form's place is pickPlace's stub at 40.8, -73.97, while the edited activity was
        // at -73.9, so -73.9 here would mean the edit's place carried over.
        assertEquals("40.8 -73.97", saved.getString("lattitude") + " " + saved.getString("longitude"));
    }

    /**
     * Waiting for the type adapter to have pages makes sure the type grid exists before tapText
     * searches it.
     */
    private HostActivity openForm(User me) {
        signIn(me);
        home = startApp(MainHomeActivity.class);
        pager = tab(home, R.id.lltWorkout);
        click(pager.getView(), R.id.imgRight);
        final HostActivity host = next(home, HostActivity.class);
        waitFor("the activity types", () -> host.mPager.getAdapter().getCount() > 0);
        return host;
    }

    /**
     * Places.found is cleared and given exactly one address, and the search list is then expected
     * to hold a single row; the coordinates are the same for any place name passed in.
     */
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
        // performItemClick needs a row view, so one is built from the adapter; choosing it closes
        // the search screen and sets the form's location text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(place, host.txtLocation.getText().toString());
    }

    /**
     * TimePicker.setHour takes an hour from 0 to 23 whatever the display mode, and the dialog's OK
     * button applies the picked time to the form.
     */
    private void pickTime(HostActivity host, int hour, int minute) {
        click(host, R.id.lltStartTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private static void click(android.app.Activity a, int id) {
        // Searching from the decor view lets any id in the activity's whole window be clicked
        // through the view-based click helper.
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

    /**
     * Depth-first search that returns the first shown TextView with exactly this text; isShown
     * leaves out views inside hidden containers or pages.
     */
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
