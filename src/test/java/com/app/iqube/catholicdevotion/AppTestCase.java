/*
 * Starts a fresh backend before every test and points the app's static Endpoints fields at it, so
 * every request the app makes goes there; the backend is stopped after the test. Activities are
 * started through Robolectric controllers kept in a map, so next can start whatever an activity
 * launched and recreate can rebuild one. Network replies are delivered on the main looper, so
 * await and idleFor keep idling it in real time. Test data is made by posting form requests
 * directly to the backend, apart from the app's screens.
 */
package com.app.iqube.catholicdevotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.parsers.ParseUser;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which the Endpoints settings point
 * at for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Backend backend;
    /**
     * Maps each started activity to its controller; because the map is static, it is cleared after
     * each test so activities do not carry over between tests.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The Endpoints fields are static and set here before any activity starts, so every
        // request built later goes to this test's backend.
        Endpoints.URL_BASE = backend.baseUrl();
        Endpoints.URL_MTN_API_AUTH_BASE = backend.carrierAuthUrl();
        Endpoints.URL_MTN_API_PAYMENT_REQ = backend.carrierPaymentUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
        controllers.clear();
    }

    /** Opens the launcher activity that the manifest names, as Android does. */
    protected Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    protected static Activity start(Intent intent) throws Exception {
        // Loads the component's class by name; asSubclass throws ClassCastException if that class
        // is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create, resume and visible before
        // returning it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Recreates the activity as a rotation does, and returns the new instance. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        // The old instance is removed and the new one stored, because recreate replaces the
        // activity that the key pointed at.
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Starts the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Takes the next intent from the activity's queue of started activities, so repeated calls
        // walk through its launches in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /** Runs the main looper until the condition holds: responses from the stand-in arrive there. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s, idling the main looper every 20 ms so that queued replies run
        // before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 10 s");
    }

    /** Runs the main looper for a while: any reply of the stand-in arrives in that time. */
    protected static void idleFor(long millis) throws Exception {
        // Has no condition and never fails; tests use it to show that nothing changed in the time
        // a reply would have taken to arrive.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only, so an earlier toast with the same text does
                // not count once another toast has replaced it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs a registered user in through the login screen's own forwarding: the hub opens. */
    protected MainActivity openHub() throws Exception {
        // Registers a user only when no one is logged in; the login screen then starts the main
        // screen, which next checks and starts.
        if (!new AppPreferences().isLoggedIn()) {
            loggedInUser("08035550000");
        }
        return next(launch(), MainActivity.class);
    }

    protected static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Taps a row of a list the way a user does, and idles the main looper after it. */
    protected static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row view comes from the adapter, and the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers an account on the stand-in and stores it as the app's logged-in user. */
    protected User loggedInUser(String phone) throws Exception {
        return loggedInUser(phone, phone + "@mail.example");
    }

    protected User loggedInUser(String phone, String email) throws Exception {
        // Only the email is URL-encoded; the phone is sent as given, and the register reply is
        // parsed into the user that gets stored.
        User user = ParseUser.parse(post(Endpoints.getRegisterEndpoint(), "phone=" + phone
                + "&password=pw&email=" + URLEncoder.encode(email, "UTF-8")));
        new AppPreferences().saveUser(user);
        return user;
    }

    /** Logs the account in again outside the app, which gives it a new token. */
    protected String loggedInUserToken(String phone) throws Exception {
        // Returns only the new token; the user stored in preferences keeps its old one.
        return ParseUser.parse(post(Endpoints.getLoginEndpoint(), "phone=" + phone + "&password=pw")).getToken();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes the request a POST. The stream is closed before the reply is read,
        // and a failing HTTP status makes getInputStream throw.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
