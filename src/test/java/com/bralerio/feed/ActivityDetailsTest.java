/*
 * Checks that the picture on a host's feed row opens the activity's details screen, that this
 * screen shows the values hostActivity posted, and that the host's picture there opens the host's
 * profile.
 */
package com.bralerio.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.account.AccountProfileOthers;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class ActivityDetailsTest extends FeedTestBase {

    @Test
    public void theRowPictureOpensTheActivitysDetails() throws Exception {
        User host = register(unique("Detail Host"));
        LocalDateTime start = soon();
        hostActivity(host, start, 40.1, -74.0);
        signIn(register(unique("Detail Viewer")));
        MainHomeActivity home = startApp(MainHomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.ll_member);
        // rows() draws each adapter position afresh, so this finds the row once the feed reply has
        // arrived.
        waitFor("the host's row", () -> rows(list, host.name).size() == 1);

        rows(list, host.name).get(0).findViewById(R.id.imgProfile).performClick();
        ActivityDetails details = next(home, ActivityDetails.class);
        View root = details.findViewById(R.id.lltActivityDetailsMain);
        // The details load after the screen opens; the host's name appearing marks the reply as
        // shown.
        waitFor("the details", () -> host.name.equals(text(root, R.id.txtUserName)));
        assertEquals("Activity Details", text(root, R.id.txtHeader));
        // Type 1, place 1 and skill 2, as hostActivity posts them, read as Running, Indoor and
        // Intermediate; 01:30:00 reads as 1:30 Hr.
        assertEquals("Running", text(root, R.id.txtActivityType));
        assertEquals("Central Park", text(root, R.id.txtLocation));
        assertEquals("Indoor", text(root, R.id.txtVenue));
        assertEquals("5", text(root, R.id.txtGroupSize));
        assertEquals("Intermediate", text(root, R.id.txtSkillLevel));
        // The start is posted in UTC and shown in the device's zone, so the expected text converts
        // it the same way before formatting.
        assertEquals(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())
                        .format(start.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault())),
                text(root, R.id.txtStartTime));
        assertEquals("1:30 Hr", text(root, R.id.txtDuration));
        assertEquals("Bring water", text(root, R.id.txtDetails));

        details.findViewById(R.id.imgProfile).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(AccountProfileOthers.class.getName(), started.getComponent().getClassName());
        assertEquals(host.userId, started.getStringExtra("userId"));
    }
}
