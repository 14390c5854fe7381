package com.bridevia.tracklocation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.User;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub server (stubs/StubServer.java), which it starts
 * once per test JVM on a free port unless the tracklocation.server property already names one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Every activity opened through start, torn down after each test so none outlives it.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Already set means a server is running: one named from outside, or one started by an
        // earlier test class in this JVM.
        if (System.getProperty(StaticClass.SERVER_PROPERTY) != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the source file with the same Java as the tests; the path is relative to the
        // working directory.
        Process p = new ProcessBuilder(java, "stubs/StubServer.java", "0").redirectErrorStream(true).start();
        // The server lives until the JVM exits, not just for this class.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        // Blocks until the server prints its first line, which must be "listening on " and the
        // port.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        // StaticClass.address reads this on every request, so from here on all app requests go to
        // the stub.
        System.setProperty(StaticClass.SERVER_PROPERTY, "http://127.0.0.1:" + line.replace("listening on ", ""));
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) {
            try {
                // Lifecycle order; an activity the app already finished throws, which is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        started.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    static void grantGps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    static SettingHelper setting() {
        return new SettingHelper(app());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** MainActivity, with today's notice and ad marked as shown but for the ones named. */
    static MainActivity startMain(String... fresh) {
        for (String key : new String[]{"notice", "ad"}) {
            // Stored as today's date so the main screen treats them as already shown; names in
            // fresh are left as stored, not cleared.
            if (!java.util.Arrays.asList(fresh).contains(key)) setting().putSetting(key, today());
        }
        return start(MainActivity.class, null);
    }

    static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Logs in as the app does after the login form: flag stored, then User.Load. */
    static void login(String flag) {
        setting().putSetting("flag", flag);
        new User(app()).Load(null);
        // login is not true yet when Load returns, hence the wait.
        waitUntil(() -> new User(app()).login);
    }

    /** POSTs a form to the stub server through the app's own HTTP code. */
    static String stub(String path, String form) {
        // The host is replaced by the server property, so only the path and form matter.
        return StaticClass.postHttp("https://stub.example" + path, form);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets worker threads run in real time while the main looper's clock moves on, for checks that
     * something did not happen.
     */
    static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Moves the main looper clock 500 ms per round while sleeping 250 ms real time; 8
            // rounds are 4 s on the looper.
            idleFor(500);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (worker threads answer in real time). */
    static void waitUntil(BooleanSupplier condition) {
        // Fifteen seconds of real time, then the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs only main-looper tasks already due; the clock does not move.
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        AlertDialog dialog = latestAlert();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void waitForAlert(String message) {
        // Must also be showing, so an earlier dismissed alert with the same text does not match.
        waitUntil(() -> message.equals(alertMessage()) && latestAlert().isShowing());
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets main-thread work from the click run before the next check.
        idle();
    }

    static void confirm() {
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
