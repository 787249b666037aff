/*
 * Tests the map opened from the feed's header: a host's activity appears as a marker, the camera
 * starts at the device's fix, and a marker's popup shows the activity, opens its details and joins
 * it. A click elsewhere hides the popup, and a viewer's own marker offers no join. openMap sets
 * the map and googleMap fields that marker() and the tests read, so it runs first in each test.
 */
package com.bralerio.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.helper.Utility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapActivityNewTest extends FeedTestBase {

    private MapActivityNew map;
    private GoogleMap googleMap;

    /** Starts the app at the device's position and opens the map from the feed's header. */
    private void openMap(User viewer) {
        deviceAt(40.0, -74.0);
        signIn(viewer);
        MainHomeActivity home = startApp(MainHomeActivity.class);
        // The map centres on the stored fix, so the test waits until the home screen has saved it.
        waitFor("the fix stored", () -> "40.0".equals(Utility.getLatitudeFromPref(home)));
        click(home.getWindow().getDecorView(), R.id.imgRight);
        map = next(home, MapActivityNew.class);
        // The map fragment is added after the activity starts, so it is looked up only once
        // present.
        waitFor("the map", () -> map.getFragmentManager().findFragmentById(R.id.container_map_fragment) != null);
        googleMap = ((MapLocationFragment) map.getFragmentManager().findFragmentById(R.id.container_map_fragment)).getMap();
    }

    private Marker marker(String userName) {
        for (Marker m : googleMap.getMarkers()) {
            // Markers are titled with the host's name; null means no such marker yet, which
            // waitFor treats as not ready.
            if (userName.equals(m.getTitle())) return m;
        }
        return null;
    }

    @Test
    public void markersOpenAPopupThatShowsDetailsAndJoins() throws Exception {
        User host = register(unique("Mapped Host"));
        hostActivity(host, soon(), 40.1, -74.05);
        openMap(register(unique("Map Viewer")));
        waitFor("the host's marker", () -> marker(host.name) != null);
        Marker marker = marker(host.name);
        assertEquals(new LatLng(40.1, -74.05), marker.getPosition());
        CameraPosition camera = googleMap.getCameraPosition();
        // The camera starts on the device's fix at zoom 10, not on the markers.
        assertEquals(new LatLng(40.0, -74.0), camera.target);
        assertEquals(10f, camera.zoom, 0f);

        googleMap.clickMarker(marker);
        View popup = map.findViewById(R.id.container_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(host.name, text(popup, R.id.txtUserName));
        assertEquals("Running(In)", text(popup, R.id.txtActivityType));
        assertEquals("Join", text(popup, R.id.txtJoinStatus));
        assertEquals("0", text(popup, R.id.txtFeedCount));

        popup.findViewById(R.id.lltDetails).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), details.getComponent().getClassName());
        // Details open for the marker's host, identified by userId.
        assertEquals(host.userId, details.getStringExtra("userId"));

        popup.findViewById(R.id.lltJoin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor("the join toast", () -> "Your request to join has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // The popup's status changes in place after the join reply, without reopening it.
        assertEquals("Pending", text(popup, R.id.txtJoinStatus));

        // A click on the map away from any marker closes the popup.
        googleMap.clickMap(new LatLng(39.0, -75.0));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void theOwnMarkersPopupOffersNoJoin() throws Exception {
        User me = register(unique("Mapped Self"));
        hostActivity(me, soon(), 40.1, -74.05);
        openMap(me);
        waitFor("the own marker", () -> marker(me.name) != null);
        googleMap.clickMarker(marker(me.name));
        View popup = map.findViewById(R.id.container_popup);
        // The host's own popup reads Host and hides the join control entirely.
        assertEquals("Host", text(popup, R.id.txtJoinStatus));
        assertEquals(View.GONE, popup.findViewById(R.id.lltJoin).getVisibility());
    }
}
