package com.bralerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerio.AppTestBase;
import com.bralerio.MainHomeActivity;
import com.bralerio.R;
import com.bralerio.google_place.ActivitySearchLocation;
import com.bralerio.helper.Utility;
import com.bralerio.webservice.WebUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Place lookups rely on AppTestBase.Places, whose found list is the Geocoder's whole answer.
 */
public class MyProfileTest extends AppTestBase {

    /**
     * The current test's home activity, set by openAccount.
     */
    private MainHomeActivity home;

    /** Signs in a fresh user with a stored profile and opens the Account tab once it has loaded. */
    private Fragment openAccount(User me) throws Exception {
        // Stores the profile before signIn and startApp, so the tab loads these values. Waiting
        // for age "31" below confirms the load has finished.
        post(WebUrl.profile_edit, "userId", me.userId, "accessCode", me.accessCode, "age", "31", "gender", "F",
                "location", "Porto", "bio", "Runs at dawn", "mobile", "5550100");
        signIn(me);
        home = startApp(MainHomeActivity.class);
        final Fragment account = tab(home, R.id.lltAccount);
        waitFor("profile", () -> "31".equals(text(account, R.id.edtAge)));
        return account;
    }

    /**
     * Reads every field as a TextView, which also covers EditText fields.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static JSONObject profile(User me) throws Exception {
        return post(WebUrl.viewProfile, "userId", me.userId, "accessCode", me.accessCode)
                .getJSONObject("Success").getJSONObject("message");
    }

    @Test
    public void loadsEditsAndSavesMyProfile() throws Exception {
        User me = register("Ana Lima");
        Fragment account = openAccount(me);
        assertEquals("Ana Lima", text(account, R.id.edtUserName));
        assertEquals(me.email, text(account, R.id.txtEmail));
        // Gender stored as "F" must show as "Female".
        assertEquals("Female", text(account, R.id.txtGender));
        assertEquals("Porto", text(account, R.id.txtLocation));
        assertEquals("Runs at dawn", text(account, R.id.edtBio));

        // the gender dialog
        click(account.getView(), R.id.lltGender);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing Male updates the row at once, before OK; OK then closes the dialog.
        dialog.findViewById(R.id.radioMale).performClick();
        assertEquals("Male", text(account, R.id.txtGender));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());

        // the location row
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Lisbon, Portugal");
        place.setLatitude(38.72);
        place.setLongitude(-9.14);
        click(account.getView(), R.id.lltLocation);
        ActivitySearchLocation search = next(home, ActivitySearchLocation.class);
        // Filled after the search screen opens but before the search is tapped, since the shadowed
        // getFromLocationName returns this list.
        Places.found.clear();
        Places.found.add(place);
        ((EditText) search.findViewById(R.id.atv_places)).setText("Lisbon");
        click(search.getWindow().getDecorView(), R.id.imgSearch);
        ListView places = (ListView) search.findViewById(R.id.lstSearchItems);
        waitFor("places", () -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        // Picking the only result finishes the search. Its address line goes to the row, and its
        // coordinates go to AccountProfile's static latitude and longitude as the strings "38.72"
        // and "-9.14".
        shadowOf(places).performItemClick(0);
        assertTrue(search.isFinishing());
        assertEquals("Lisbon, Portugal", text(account, R.id.txtLocation));
        assertEquals("38.72", AccountProfile.latitude);
        assertEquals("-9.14", AccountProfile.longitude);

        // a new picture: pick, then crop, both come back through MainHomeActivity
        click(account.getView(), R.id.imgProfile);
        ShadowActivity shadowHome = shadowOf(home);
        Intent pick = shadowHome.getNextStartedActivityForResult().intent;
        // The pick is answered with a content uri. Then a crop request to CropImageActivity must
        // follow, and it is answered with a real 32x18 PNG written to the cache dir.
        shadowHome.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowHome.getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        File cropped = new File(home.getCacheDir(), "cropped");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowHome.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));

        // the tick saves
        ((EditText) account.getView().findViewById(R.id.edtUserName)).setText("Ana Maria");
        ((EditText) account.getView().findViewById(R.id.edtAge)).setText(" 32 ");
        // imgLeft is the save tick. The age " 32 " must reach the server as "32".
        click(account.getView(), R.id.imgLeft);
        waitFor("saved", () -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ana Maria", Utility.getUserNameFromPref(home));
        JSONObject saved = profile(me);
        assertEquals("M", saved.getString("gender"));
        assertEquals("32", saved.getString("age"));
        assertEquals("Lisbon, Portugal", saved.getString("location"));
        // The picture url the server kept must match the one in preferences and contain "/files/".
        assertEquals(saved.getString("profilePicture"), Utility.getUserImageFromPref(home));
        assertTrue(saved.getString("profilePicture").contains("/files/"));

        // the settings icon
        click(account.getView(), R.id.imgRight);
        // The gear, imgRight, opens Settings from the host activity.
        next(home, SettingsActivity.class);

        // turned while a save runs: the first screen's dialog closes with it
        ActivityController<MainHomeActivity> turned = Robolectric.buildActivity(MainHomeActivity.class, home.getIntent()).setup();
        Fragment again = tab(turned.get(), R.id.lltAccount);
        waitFor("profile", () -> "32".equals(text(again, R.id.edtAge)));
        // Holds the save's background work so its dialog is still up when the activity is
        // recreated; the dialog must then be gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        click(again.getView(), R.id.imgLeft);
        Dialog saving = ShadowDialog.getLatestDialog();
        turned.recreate();
        assertFalse(saving.isShowing());
        // Releases the held save and idles the looper, so its result is handled before the test
        // ends.
        background.runAll();
        idleFor(100);
    }

    @Test
    public void theTickRefusesNoNameNoAgeAndUnder18AndABlankPlaceSearchLooksNothingUp() throws Exception {
        Fragment account = openAccount(register("Joao Pires"));
        EditText name = (EditText) account.getView().findViewById(R.id.edtUserName);
        EditText age = (EditText) account.getView().findViewById(R.id.edtAge);
        // The last dialog before any tick. If a refused tick had started a save, a newer dialog
        // would be the latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        name.setText("");
        click(account.getView(), R.id.imgLeft);
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals("Please Enter Name", String.valueOf(name.getError()));
        name.setText("Joao");
        age.setText(" ");
        click(account.getView(), R.id.imgLeft);
        assertEquals("Please Enter Valid Age", String.valueOf(age.getError()));
        age.setText("12345678901");
        click(account.getView(), R.id.imgLeft);
        // Eleven digits are refused with the same message as a blank age.
        assertEquals("Please Enter Valid Age", String.valueOf(age.getError()));
        age.setText(" 17 ");
        click(account.getView(), R.id.imgLeft);
        assertEquals("Minimum Age Requirement is 18", String.valueOf(age.getError()));
        assertTrue("no save started", loading == ShadowDialog.getLatestDialog());

        click(account.getView(), R.id.lltLocation);
        ActivitySearchLocation search = next(home, ActivitySearchLocation.class);
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Faro");
        Places.found.clear();
        Places.found.add(place);
        ((EditText) search.findViewById(R.id.atv_places)).setText("  ");
        click(search.getWindow().getDecorView(), R.id.imgSearch);
        idleFor(500);
        assertEquals(View.GONE, search.findViewById(R.id.progressbar).getVisibility());
        assertEquals(null, ((ListView) search.findViewById(R.id.lstSearchItems)).getAdapter());
        assertFalse(search.isFinishing());
    }
}
