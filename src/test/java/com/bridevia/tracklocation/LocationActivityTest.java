package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.bridevia.classes.TrackerData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class LocationActivityTest extends AppTest {

    static LocationActivity open(String mode, String name) {
        Intent intent = new Intent(app(), LocationActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("trackername", name);
        return start(LocationActivity.class, intent);
    }

    /** What the activity has sent to the page, in order. */
    static List<String> scripts() {
        // Relies on the activity logging each script it sends under the tag "MainActivity".
        return ShadowLog.getLogsForTag("MainActivity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static int indexOf(String prefix) {
        return indexOf(prefix, 0);
    }

    static int indexOf(String prefix, int from) {
        List<String> s = scripts();
        // The first match at or after from, or -1.
        for (int i = from; i < s.size(); i++) if (s.get(i).startsWith(prefix)) return i;
        return -1;
    }

    static SensorManager compassSensors() {
        SensorManager sm = (SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Registers the three sensor types, so the activities find them when they look for a
        // compass.
        for (int type : new int[]{Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        return sm;
    }

    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    @Test
    public void addModeShowsLivePositionAndRecordsIt() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = locationManager();
        grantGps(true);
        LocationActivity page = open("add", "lake");
        WebView web = page.findViewById(R.id.web_view);
        // Add mode loads the page with showmap=0.
        assertEquals("file:///android_asset/html/index.html?showmap=0", shadowOf(web).getLastLoadedUrl());

        // Marks the page as fully loaded before any position is simulated.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(lm).simulateLocation(fix(30.5, 114.3));
        // Prefix match, since more fields follow in the JSON.
        waitUntil(() -> indexOf("gps('{\"latitude\":30.5,\"longitude\":114.3") >= 0);
        waitUntil(() -> indexOf("network(") >= 0 && indexOf("userdata(\"add\",false,0)") >= 0);

        LocationActivity.JsInterface control = (LocationActivity.JsInterface) shadowOf(web).getJavascriptInterface("control");
        control.trackerAdd("{\"latitude\":30.5,\"longitude\":114.3}");
        // The point is stored under the tracker's name, as a JSON array.
        assertEquals("[{\"latitude\":30.5,\"longitude\":114.3}]", new TrackerData(app()).Get("lake"));

        control.showVip();
        waitForAlert("需要开通会员才能进行下一步操作");
    }

    @Test
    public void withNoProviderOnAtOpenTrackingStartsOnceGpsIsTurnedOn() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = locationManager();
        // Every provider is off when the page opens; GPS is only enabled after it, and tracking
        // must still start.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
        LocationActivity page = open("add", "lake");
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);

        grantGps(true);
        shadowOf(lm).simulateLocation(fix(30.5, 114.3));
        waitUntil(() -> indexOf("gps('{\"latitude\":30.5,\"longitude\":114.3") >= 0);
    }

    @Test
    public void gpsOffIsAlertedOnceNotOnEveryTick() {
        grantGps(false);
        open("view", "none");
        waitForAlert("请确保GPS可以使用！");
        // Four seconds of looper time; the alert must still have been shown only once.
        settle(8);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> "请确保GPS可以使用！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    @Test
    public void leavingWithinThreeSecondsReleasesLocationSatellitesAndCompass() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sm = compassSensors();
        LocationManager lm = locationManager();
        grantGps(true);
        LocationActivity page = open("add", "lake");
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Closed right after loading, well inside three seconds; removed from started so @After
        // does not tear it down again.
        started.remove(started.size() - 1).pause().stop().destroy();

        // Only scripts sent after this index count.
        int closedAt = scripts().size();
        shadowOf(lm).simulateLocation(fix(30.5, 114.3));
        shadowOf(lm).simulateGnssStatusStarted();
        // Past the three-second mark; nothing may reach the page after closing.
        idleFor(4000);
        assertEquals(-1, indexOf("gps(", closedAt));
        assertEquals(-1, indexOf("state(", closedAt));
        // The compass listener must be unregistered too.
        assertFalse(shadowOf(sm).hasListener(page.sensorEventListener));
    }

    @Test
    public void viewModeSendsUserDataThenTheTracksPointsAndStoresNothing() {
        TrackerData data = new TrackerData(app());
        data.Add("hill", "{\"latitude\":1,\"longitude\":2}");
        data.Add("hill", "{\"latitude\":3,\"longitude\":4}");
        LocationActivity page = open("view", "hill");
        // Escaped twice: JSON inside a JS string literal inside Java source.
        String points = "trackerdata(\"[{\\\"latitude\\\":1,\\\"longitude\\\":2},{\\\"latitude\\\":3,\\\"longitude\\\":4}]\");";
        waitUntil(() -> indexOf(points) >= 0);
        // User data must be sent before the points.
        assertTrue(indexOf("userdata(\"view\",false,1)") < indexOf(points));

        WebView web = page.findViewById(R.id.web_view);
        ((LocationActivity.JsInterface) shadowOf(web).getJavascriptInterface("control"))
                .trackerAdd("{\"latitude\":5,\"longitude\":6}");
        // View mode stores nothing: the track still has its 2 points.
        assertEquals(2, data.GetAll().optJSONObject(0).optJSONArray("datas").length());
    }

    @Test
    public void compassAccuracyCounterAndCalibration() {
        SensorManager sm = compassSensors();
        Sensor magnetic = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        LocationActivity page = open("view", "none");
        // Two low reports from the magnetic sensor give no toast yet; the accelerometer's report
        // does not count.
        for (int i = 1; i <= 2; i++) page.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        page.sensorEventListener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        idle();
        assertFalse(ShadowToast.showedToast("指南针需要校准"));
        // The third low magnetic report brings the toast.
        page.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        waitForToast("指南针需要校准");
        // Reports 4 to 10 raise the calibration alert, whose confirm opens NavCorrectActivity.
        for (int i = 4; i <= 10; i++) page.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_UNRELIABLE);
        waitForAlert("指南针需要校准");
        confirm();
        assertEquals(NavCorrectActivity.class.getName(), nextStarted().getComponent().getClassName());

        page.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // A high magnetic report resets the counter to 0.
        assertEquals(0, page.navcorrect);

        NavCorrectActivity nav = start(NavCorrectActivity.class, null);
        assertTrue(shadowOf(sm).hasListener(nav.sensorEventListener));
        nav.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        waitForAlert("请校准指南针");
        // The accelerometer's report leaves the alert unchanged; only the magnetic sensor's high
        // report shows the calibrated alert.
        nav.sensorEventListener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        idle();
        assertEquals("请校准指南针", alertMessage());
        nav.sensorEventListener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        waitForAlert("指南针已校准");
        confirm();
        assertTrue(nav.isFinishing());
        // Removed from started so @After does not destroy it twice; destroying it must unregister
        // its listener.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertFalse(shadowOf(sm).hasListener(nav.sensorEventListener));
    }
}
