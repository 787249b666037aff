package com.bralerio.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.R;
import com.bralerio.webservice.WebUrl;

import org.json.JSONObject;
import org.junit.Before;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** What the feed's tests share: activities hosted by others, a device fix, and the feed's rows. */
abstract class FeedTestBase extends AppTestBase {

    @Before
    public void freshProcess() {
        // a static of the app: a new process starts without an applied filter
        FilterActivity.isFilterApplied = false;
    }

    /** A name no earlier run on the same stand-in server has used. */
    static String unique(String name) {
        return name + " " + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /** The host creates an indoor Running activity, as HostActivity's CreateFeedTask posts it. */
    static void hostActivity(User host, LocalDateTime startUtc, double lat, double lng) throws Exception {
        JSONObject reply = post(WebUrl.createFeed, "userId", host.userId, "accessCode", host.accessCode,
                "type", "1", "location", "Central Park", "place", "1", "fitnessParticipants", "5", "skill", "2",
                "startDate", startUtc.toLocalDate().toString(), "startTime", startUtc.toLocalTime().toString() + ":00",
                "activityDuration", "01:30:00", "feedDuration", "", "details", "Bring water", "isPrivate", "0",
                "lat", "" + lat, "long", "" + lng);
        assertTrue(reply.toString(), reply.toString().contains("Success"));
    }

    /** Two hours from now, UTC, to the minute. */
    static LocalDateTime soon() {
        return LocalDateTime.now(ZoneOffset.UTC).plusHours(2).withSecond(0).withNano(0);
    }

    /** The device's last known position, which the fused location stand-in hands out. */
    static void deviceAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The feed's rows by that host, as the list's adapter draws them. */
    static List<View> rows(ListView list, String userName) {
        List<View> found = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (userName.equals(text(v, R.id.txtUserName))) found.add(v);
        }
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
