/*
 * Shows a local HTML page in a WebView and feeds it location, satellite, compass, network and user
 * data by calling JavaScript functions in the page. A Timer thread posts message 1 to the
 * main-thread handler every second. Each tick pushes user data, the GPS and network state, the
 * last cached location and the stored tracker data. Location updates and the GNSS status callback
 * start once, when the page first reports 100% progress, and the compass listeners start 3 s after
 * loading begins. The page calls back through the "control" interface to store tracker data or
 * show the VIP alert, and all outgoing script goes through execJavaScript.
 */
package com.bridevia.tracklocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.TrackerData;
import com.bridevia.classes.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity  {
    /**
     * Set in onCreate before the timer and sensors start; every push to the page reaches it
     * through execJavaScript.
     */
    WebView web_view;
    View view_statusbar;

    /**
     * Tracker store read by sentTrackData and written by trackerAdd, both keyed by trackername.
     */
    TrackerData trackerdata;


    /**
     * Runs the once-a-second tick on its own thread; onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer();

    
    /**
     * Taken from the intent's "mode" extra and null if the extra is absent; it is passed to the
     * page in userdata, and only "add" (any case) lets trackerAdd store data.
     */
    String mode = "";

    /**
     * Intent extra naming the tracker whose data is read and written.
     */
    String trackername="";

    private void sentTrackData() {
        try{
            String str=trackerdata.Get(trackername);
            // String.valueOf turns a null result into the text "null", and JSONObject.quote
            // escapes the text into a quoted string literal, so the call stays well formed
            // whatever the stored data holds.
            execJavaScript("trackerdata(" + JSONObject.quote(String.valueOf(str)) + ");");

        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }

    private void sentUserData() {
        try{
            boolean isvip=new User(mContext).isvip;
            int trackcount=new TrackerData(mContext).GetAll().length();
            // Example: mode "add", a VIP user and 3 stored trackers give userdata("add",true,3);.
            // A new User and TrackerData are built on each call rather than reusing the fields.
            execJavaScript("userdata(" + JSONObject.quote(String.valueOf(mode))+","+isvip+","+trackcount+ ");");


        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }

    /**
     * This Handler binds to the looper of the thread that creates the activity, which is the main
     * thread. The WebView calls made by execJavaScript need to run there. Each tick re-sends user
     * data, re-checks GPS, re-checks the network and re-sends the cached location and tracker
     * data.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; the timer sends nothing else.
            switch (msg.what) {
                case 1:
                    sentUserData();
                    // iniGps and iniNetwork run every tick, so their own state fields keep the
                    // alert and the toast from repeating each second.
                    iniGps();
                    iniNetwork();
                    // Re-sends the cached location, so the page gets the last known position every
                    // second even without a new update.
                    sentLocation();

                    sentTrackData();
                    break;
            }

        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // tag labels every log entry from this activity.
            tag = "MainActivity";
            mContext = this;
            setting = new SettingHelper(mContext);
            trackerdata=new TrackerData(mContext);

            setContentView(R.layout.activity_location);
            // Sets layout_menu's height to the navigation-bar bottom inset so it pads the content
            // above the bar; returning insets leaves them unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layout_menu), (v, insets) -> {
                int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = bottom;
                v.setLayoutParams(layoutParams);
                return insets;
            });
            // Both extras may be null; with a null mode, trackerAdd's check throws inside its try
            // and is logged.
            mode=getIntent().getStringExtra("mode");
            trackername=getIntent().getStringExtra("trackername");

            view_statusbar=findViewById(R.id.view_statusbar);
            ViewGroup.LayoutParams layoutParams1=view_statusbar.getLayoutParams();
            // Pads the top by the status-bar height kept in StaticClass.
            layoutParams1.height=StaticClass.statusBarHeight;
            view_statusbar.setLayoutParams(layoutParams1);

            web_view = (WebView) findViewById(R.id.web_view);
            WebSettings webSettings = web_view.getSettings();
            // Wide viewport with overview mode fits the page to the screen width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);

            // Zoom works by pinch only, since the on-screen zoom controls are hidden below.
            webSettings.setBuiltInZoomControls(true);

            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);

            web_view.setWebViewClient(new WebViewClient() {
                View loading;
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link opens in this same WebView; returning true stops the default
                    // handling.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A full-size loading overlay covers the page from start to finish; loading
                    // keeps the latest overlay so onPageFinished can remove it.
                    loading=View.inflate(mContext, R.layout.view_loading,null);

                    view.addView(loading, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    view.removeView(loading);

                }

            });
            web_view.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The null check makes location start only once, because iniLocation assigns
                    // mLocationManager as its first step.
                    if (newProgress == 100) {
                        if (mLocationManager == null) {
                            iniLocation();
                        }

                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returning true marks console output as handled, so page console messages are
                    // not passed to the default handler.
                    return true;
                }
            });


            // The map setting defaults to "0" when missing or empty; the flag check below can
            // force it to "1".
            String showmap = setting.getSetting("map");
            if (showmap == null || showmap.contentEquals("")) {
                showmap = "0";
            }

            User curuser = new User(mContext);
            // A user whose flag equals this value always gets showmap 1, whatever the setting. A
            // null flag throws here, and the outer catch then skips the page load, sensors and
            // timer.
            if (curuser.flag.equalsIgnoreCase("00000000000")) {
                showmap = "1";
            }

            // The page calls the JsInterface methods as control.trackerAdd(...) and
            // control.showVip().
            web_view.addJavascriptInterface(new JsInterface(), "control");


            // Example: with map setting "0" the page loads index.html?showmap=0.
            String url = "file:///android_asset/html/index.html?showmap=" + showmap;
            web_view.loadUrl(url);

            // Compass sensors start 3 s after the page begins loading rather than straight away.
            // onDestroy removes this start if it has not run yet.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iniSensors();
                }
            }, 3000);

            // A TimerTask runs on the Timer's own thread, so it only posts message 1 and leaves
            // all WebView work to the main-thread handler.
            TimerTask timertask = new TimerTask() {
                public void run() {
                    try {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }catch (Exception e){
                        Logs.add(tag,e);
                    }
                }
            };
            // Delay 0 and period 1000 ms: the first tick is immediate, then one per second at a
            // fixed rate.
            timer.scheduleAtFixedRate(timertask, 0, 1000);

        }
        catch (Exception e){
            Logs.add(tag,e);
        }

    }

    public class JsInterface{
        @JavascriptInterface
        public void trackerAdd(String value){
            try{
                // Stores the page's value under trackername only in "add" mode (any case); other
                // modes ignore the call.
                if (mode.equalsIgnoreCase("add")){
                    trackerdata.Add(trackername,value);
                }

            }
            catch (Exception e){
                Logs.add(tag,e);
            }
        }
        @JavascriptInterface
        public void showVip(){
            try{
                showVipAlert();

            }
            catch (Exception e){
                Logs.add(tag,e);
            }
        }
    }

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Turns accelerometer and magnetic readings into a compass heading for the page, and counts
     * how often the magnetic sensor reports low accuracy.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        // Each array keeps its sensor's last reading, so a heading is computed on events from
        // either sensor using the other's latest values.
        float[] accelerometerValues = new float[3];
        float[] magneticFieldValues = new float[3];
        // Minimum heading change, in degrees, before direction is sent again.
        final float sensitivity = 5;
        // Last heading sent to the page; starts at 0.
        float olDegree;


        @Override
        public void onSensorChanged(SensorEvent event) {
            try {

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    // A copy is kept so later events cannot change the stored reading.
                    magneticFieldValues = event.values.clone();

                }
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelerometerValues = event.values.clone();
                }

                float[] values = new float[3];
                float[] R = new float[9];
                // The rotation matrix built from gravity and magnetic field feeds getOrientation,
                // whose values[0] is the azimuth in radians, from -π to π.
                SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
                SensorManager.getOrientation(R, values);


                // Degrees run from -180 to 180. Example: with olDegree 10, a heading of 14 differs
                // by 4 and is dropped, while 16 differs by 6, is sent as direction('16.0') and
                // becomes olDegree.
                float degree = (float) Math.toDegrees(values[0]);
                if (Math.abs(degree - olDegree) > sensitivity) {
                    olDegree = degree;
                    execJavaScript("direction('" + degree + "');");
                }
            }
            catch (Exception e){
                Logs.add(tag,e);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //传感器精度改变时的回调
            //accuracy 有四种模式
            //        SensorManager.SENSOR_STATUS_UNRELIABLE 0
            //        SensorManager.SENSOR_STATUS_ACCURACY_LOW 1
            //        SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM 2
            //        SensorManager.SENSOR_STATUS_ACCURACY_HIGH 3
            try {
                // Only the magnetic field sensor tells whether the compass needs calibrating.
                if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
                    return;
                }
                // Any accuracy below HIGH counts toward navcorrect. Counts 1 and 2 are silent,
                // 3 to 9 show a toast, and 10 shows the dialog. Counts above 10 show nothing more
                // until a HIGH report resets the counter to 0.
                if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    navcorrect++;

                    if (navcorrect == 10) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("指南针需要校准");
                        builder.setTitle("提示");
                        builder.setPositiveButton("立即校准", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                try {

                                    Intent intent = new Intent(mContext, NavCorrectActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {

                                    Logs.add(tag,e);
                                }

                            }
                        });
                        builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                    } else if (navcorrect > 2) {
                        ShowToast( "指南针需要校准");
                    }
                } else {
                    navcorrect = 0;
                }
            }
            catch (Exception e){
                Logs.add(tag,e);
            }
        }

    };
    /**
     * Shared by successive onAccuracyChanged calls; it only grows on low accuracy and returns to 0
     * on a HIGH report.
     */
    int navcorrect = 0;//设置初始校准提醒状态

    private void iniSensors() {
        // 注册listener，第三个参数是采样频率
        try {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if(sensorManager!=null) {
                // sensor holds the orientation sensor only as a check: listeners are registered
                // only on devices that report one.
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            if(sensor!=null){
                // Accelerometer and magnetic field share one listener at the normal rate;
                // onSensorChanged tells them apart by sensor type.
                sensorManager
                        .registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager
                        .registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            }

        }
        catch (Exception e){
            Logs.add(tag,e);
        }

    }

    /**
     * Provider chosen once in iniLocation; requestLocation reads its last known location.
     */
    String pProvider;
    /**
     * Null until iniLocation runs; the page-load check relies on this to start location once, and
     * onDestroy skips location cleanup while it is null.
     */
    LocationManager mLocationManager=null;
    GnssStatus.Callback gnssCallback=null;
    /**
     * Last non-null location received; sentLocation re-sends it every tick.
     */
    Location locationdata=null;


    /**
     * Whether the alert for GPS being off has been shown since GPS was last on, so it shows once
     * each time GPS goes off rather than on every tick.
     */
    boolean gpsalerted = false;

    private void iniGps() {
        try {
            // A fresh LocationManager is fetched here, so the check works before iniLocation has
            // set mLocationManager.
            LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsisopen=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsisopen && !gpsalerted){
                ShowAlert("请确保GPS可以使用！");
            }
            gpsalerted = !gpsisopen;

        }catch (Exception e){
            Logs.add(tag,e);
        }
    }


    /**
     * Starts at -1, so the first tick always differs and shows the toast once at start; after that
     * it holds 0 or 1.
     */
    int network = -1;
    private void iniNetwork() {
        try {
            //-1未知 0无网络 1有网络
            int curnetwork=0;
            if(StaticClass.network(mContext)){
                curnetwork=1;
            }
            if(network!=curnetwork){
                network=curnetwork;
                ShowToast( "网络状态变更");
            }

            // The state is sent to the page every tick, changed or not.
            execJavaScript("network(" + network + ");");
        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }


    private void iniLocation() {
        try {
            //1.获取位置管理器
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            //2.获取位置提供器
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
            criteria.setAltitudeRequired(true);          //是否要求海拔
            criteria.setBearingRequired(true);//是否要求方向
            criteria.setSpeedRequired(true);          //是否要求速度
            criteria.setCostAllowed(true);               //是否允许付费
            criteria.setPowerRequirement(Criteria.POWER_HIGH);//功耗高
            // With enabledOnly true, only enabled providers are considered. If none is enabled,
            // GPS is listened to, so updates start once it is turned on.
            pProvider = mLocationManager.getBestProvider(criteria,true);
            if (pProvider == null) {
                pProvider = LocationManager.GPS_PROVIDER;
            }



            //开始监听


            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // The last known location is pushed at once, so the page need not wait for the
                // first update.
                requestLocation();


                // Zero minimum time and distance ask for every update the provider delivers.
                mLocationManager.requestLocationUpdates(pProvider, 0, 0, locationListener);
                // GnssStatus needs API 24; older devices still get location updates but no
                // satellite data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gnssCallback = new GnssStatus.Callback() {


                        @Override
                        public void onStarted() {
                            super.onStarted();
                            execJavaScript("state('定位启动');");
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            execJavaScript("state('定位结束');");
                        }

                        @Override
                        public void onFirstFix(int ttff) {
                            super.onFirstFix(ttff);
                            execJavaScript("state('第一次卫星定位');");
                        }

                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            super.onSatelliteStatusChanged(status);
                            try {
                                JSONArray jSONArray = new JSONArray();
                                // Each satellite becomes one object with its constellation name,
                                // id, signal strength, elevation, azimuth and data flags, and the
                                // whole array is sent as gnsss('[...]').
                                for (int k = 0; k < status.getSatelliteCount(); k++) {
                                    JSONObject satelliteobject = new JSONObject();
                                    satelliteobject.put("Constellation", getConstellationName(status.getConstellationType(k)));
                                    satelliteobject.put("Svid", status.getSvid(k));
                                    satelliteobject.put("Cn0DbHz", status.getCn0DbHz(k));
                                    satelliteobject.put("Elevation", status.getElevationDegrees(k));
                                    satelliteobject.put("Azimuth", status.getAzimuthDegrees(k));

                                    satelliteobject.put("hasEphemeris", status.hasEphemerisData(k));
                                    satelliteobject.put("hasAlmanac", status.hasAlmanacData(k));
                                    satelliteobject.put("usedInFix", status.usedInFix(k));

                                    jSONArray.put(satelliteobject);
                                }

                                execJavaScript("gnsss('" + jSONArray.toString() + "');");

                                JSONObject satelliteobjectcount = new JSONObject();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    // Holds each satellite's Cn0DbHz in the same order. Example:
                                    // two satellites at 30.5 and 25.5 send
                                    // satellite('{"signal":[30.5,25.5],"count":2}').
                                    JSONArray cn0dbhzjSONArray = new JSONArray();
                                    for (int k = 0; k < status.getSatelliteCount(); k++) {
                                        cn0dbhzjSONArray.put(status.getCn0DbHz(k));

                                    }
                                    satelliteobjectcount.put("signal", cn0dbhzjSONArray);
                                    satelliteobjectcount.put("count", status.getSatelliteCount());
                                    execJavaScript("state('搜索到：" + status.getSatelliteCount() + "颗卫星');");
                                }
                                execJavaScript("satellite('" + satelliteobjectcount.toString() + "');");
                                // Sends beidou('1') when any satellite is BeiDou and beidou('0')
                                // otherwise; the loop stops at the first match.
                                boolean isbeidou = false;
                                for (int k = 0; k < status.getSatelliteCount(); k++) {
                                    if (status.getConstellationType(k) == GnssStatus.CONSTELLATION_BEIDOU) {
                                        isbeidou = true;
                                        break;
                                    }

                                }

                                String signal = "0";
                                if (isbeidou) {
                                    signal = "1";
                                }

                                execJavaScript("beidou('" + signal + "');");
                            } catch (Exception e) {
                                Logs.add(tag,e);
                            }
                        }
                    };
                    mLocationManager.registerGnssStatusCallback(gnssCallback);


                }

            }else {
                // Without fine or coarse permission nothing is registered, and since
                // mLocationManager is already set, a later page load does not retry.
                ShowAlert(" 请开启定位权限！ ");
            }
        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }

    /**
     * Any other constellation type maps to an empty string.
     */
    private String getConstellationName(int constellationType) {
        switch (constellationType) {
            case GnssStatus.CONSTELLATION_UNKNOWN:
                return "Unknown";
            case GnssStatus.CONSTELLATION_GPS:
                return "Gps";
            case GnssStatus.CONSTELLATION_SBAS:
                return "Sbas";
            case GnssStatus.CONSTELLATION_GLONASS:
                return "Glonass";
            case GnssStatus.CONSTELLATION_QZSS:
                return "Qzss";
            case GnssStatus.CONSTELLATION_BEIDOU:
                return "Beidou";
            case GnssStatus.CONSTELLATION_GALILEO:
                return "Galileo";
            default:
                return "";
        }

    }



    private void sentLocation() {
        try {
            // locationdata stays null until the first location arrives, and updateToNewLocation
            // ignores null, so nothing is sent before then.
            updateToNewLocation(locationdata);


        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }

    private void updateToNewLocation(Location location) {
        try {

            if (location != null) {
                // Caching here means locations from both requestLocation and the listener are
                // re-sent by the tick.
                locationdata=location;

                JSONObject locationjson = new JSONObject();
                locationjson.put("latitude", location.getLatitude());
                locationjson.put("longitude",location.getLongitude());
                locationjson.put("provider", location.getProvider());
                // locationtime is the clock time when this JSON is built, not the location's own
                // time, so a re-sent location carries the current time.
                locationjson.put("locationtime", getFullTimes());
                locationjson.put("speed", location.getSpeed());
                locationjson.put("accuracy", location.getAccuracy());
                locationjson.put("altitude", location.getAltitude());

                execJavaScript("gps('" + locationjson.toString() + "');");

            }

        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }




    private LocationListener locationListener =new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateToNewLocation(location);

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            String provide="";
            try {

                // Only the three listed statuses produce a message; any other leaves provide
                // empty, so nothing is sent.
                switch (status) {
                    //GPS状态为服务区外状态
                    case LocationProvider.OUT_OF_SERVICE:
                        provide="当前GPS状态为服务区外状态";
                        break;
                    //GPS状态为暂停服务状态
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        provide="当前GPS状态为暂停服务状态";
                        break;//GPS状态为可见状态
                    case LocationProvider.AVAILABLE:
                        provide="当前GPS状态为可见状态";
                        break;

                }
                if(!provide.equalsIgnoreCase("")){
                    execJavaScript("state('"+provide+"');");
                }
            }
            catch (Exception e){
                Logs.add(tag,e);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // When a provider is turned on, the last known location for pProvider is pushed at
            // once.
            requestLocation();

        }

        @Override
        public void onProviderDisabled(String provider) {
            ShowAlert(" 定位已停止！ ");
        }
    };

    private void requestLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Uses mLocationManager and pProvider, so it relies on iniLocation having run;
                // both callers run only after that. A null last location is ignored by
                // updateToNewLocation.
                Location mLocation=mLocationManager.getLastKnownLocation(pProvider);
                updateToNewLocation(mLocation);


            } else {
                ShowAlert(" 请开启定位权限！ ");
            }
        }
        catch (Exception e){
            Logs.add(tag,e);
        }
    }



    private void execJavaScript(String action) {
        try {
            // Every script is logged before it runs, and the result callback discards whatever the
            // page returns.
            Logs.add(tag,action);
            web_view.evaluateJavascript(action, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {


                }

            });
        } catch (Exception e) {
              Logs.add(tag,e);
        }
    }

    private String getFullTimes() {
        // Formats local time as yyyy-MM-dd HH:mm:ss, always 19 characters; a new formatter is made
        // on each call.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return d.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The timer, its pending ticks and a sensor start that has not run yet are cancelled
            // first so no further work reaches a destroyed activity. Sensors and location are
            // released where they were set up.
            timer.cancel();
            timer = null;
            handler.removeCallbacksAndMessages(null);
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(locationListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocationManager.unregisterGnssStatusCallback(gnssCallback);
                }
            }


        }
        catch (Exception e){
            Logs.add(tag,e);

        }

    }
}
