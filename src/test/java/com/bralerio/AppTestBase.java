package com.bralerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralerio.activity.RateActivity;
import com.bralerio.helper.Utility;
import com.bralerio.standin.StandInServer;
import com.bralerio.webservice.JsonParser;
import com.bralerio.webservice.WebUrl;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the job tests share: the stand-in server in this JVM, a fresh user on it, the app
 * started from SplashScreen as a person would start it, and waiting for the app's background
 * work (its AsyncTasks and chat calls run on real threads and post back to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.Places.class)
public abstract class AppTestBase {
    private static final AtomicInteger users = new AtomicInteger();

    /** A user registered on the stand-in server. */
    public static class User {
        public String userId, accessCode, email, name, quickbloxId;
    }

    /** The places the place search's Geocoder finds (Robolectric's own shadow serves only the listener form). */
    @Implements(Geocoder.class)
    public static class Places {
        public static final List<Address> found = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted(Integer.getInteger("bralerio.serverPort", 18080));
    }

    /** Each test is a new app process, so no rating made by an earlier test is remembered. */
    @Before
    public void newProcess() {
        RateActivity.isRatedSuccessfully = false;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (a view not there yet counts as not yet); fails after 20 seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what, last);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed posts such as the splash ticks. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A form post through the app's own JsonParser. */
    protected static JSONObject post(String url, String... namesAndValues) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JsonParser().makeHttpRequest(url, JsonParser.POST, params);
    }

    /** Registers a new user with a unique email on the stand-in server. */
    protected static User register(String name) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + "." + System.nanoTime() + "." + users.incrementAndGet() + "@test.io";
        JSONObject reply = post(WebUrl.sign_up, "userName", name, "email", email, "password", "secret",
                "deviceType", "android", "deviceToken", "", "lattitude", "0", "longitude", "0");
        assertNotNull("no reply to sign up", reply);
        JSONObject m = reply.getJSONObject("Success").getJSONObject("message");
        User user = new User();
        user.userId = m.getString("userId");
        user.accessCode = m.getString("accessCode");
        user.email = m.getString("email");
        user.name = m.getString("userName");
        user.quickbloxId = m.getString("quickbloxId");
        return user;
    }

    /** Keeps the user's session in the app's preferences, as the sign-in screen does, past the first profile. */
    protected static void signIn(User user) {
        Context c = context();
        Utility.setUserId(c, user.userId);
        Utility.setAccessCodeToPref(c, user.accessCode);
        Utility.setUserEmailToPref(c, user.email);
        Utility.setUserNameToPref(c, user.name);
        Utility.setNewUserToPref(c, "1");
    }

    /** The activity that 'from' started last, created and resumed as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher screen and lets the splash finish. */
    protected static <T extends Activity> T startApp(Class<T> expected) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(3000);
        return next(splash, expected);
    }

    /** Taps a bottom tab of the home screen and returns the screen it shows in `container`. */
    protected static Fragment tab(FragmentActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
