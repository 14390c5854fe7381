/*
 * Home screen that shows device status, checks whether a new track may start, and shows a notice
 * and an ad at most once a day. On creation it binds the views and fills the status labels through
 * iniData. A Timer then posts message 1 to the handler every second, and the handler reruns
 * iniData on the main thread. Pressing start runs a chain of checks before permission(), which
 * calls jump() at once or asks for location permissions; the EasyPermissions callbacks then call
 * jump() or offer the app settings screen. LoadAd and loadNotice read JSON on background threads
 * and share state through the ad_* fields and the SettingHelper keys "ad" and "notice".
 */
package com.bridevia.tracklocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridevia.classes.BaseFragment;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.TrackerData;
import com.bridevia.classes.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

//首页
public class MainFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Status labels that iniData rewrites on every timer tick; txt_network also toggles the stored
     * "network" setting on long press.
     */
    TextView txt_phone_model, txt_android_verson, txt_sensor, txt_gps, txt_network, txt_info;

    EditText edt_trackername;
    Button btn_start;
    TextView btn_finelocation;
    TextView btn_forestlocation;
    /**
     * Used by the start handler to reject a track name that is already saved; the VIP check there
     * builds its own separate instance.
     */
    TrackerData trackerdata;
    /**
     * Created with the fragment, driven at a fixed one-second rate, and cancelled and set to null
     * in onDestroy.
     */
    Timer timer = new Timer();

    /**
     * Captured from the name field when start is pressed, before the remaining checks run; jump()
     * reads it as the extra sent to LocationActivity.
     */
    String trackername = "";

    RelativeLayout layout_ad;
    TextView txt_close;
    ImageView img_ad;
    TextView txt_ad;


    /**
     * Written by LoadAd's background thread from the ad JSON, then read on the main thread by
     * ShowAd after the 2000 ms delay and by OpenAd.
     */
    String ad_url = "";
    String ad_imageurl = "";
    String ad_text = "";

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * the timer's message 1 can update views through iniData; the Timer's own thread must not
     * touch them.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    iniData();
                    break;
            }
        }
    };

    /**
     * onPermissionsGranted calls jump() only when the returned request code equals this value.
     */
    public int permissionCode = 1; // 申请权限的回调方法的第一个参数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // tag, mContext and setting are not declared in this class, and they must be set
            // before the views, the listeners or Logs use them.
            tag = "MainFragment";
            mContext = getActivity();
            setting = new SettingHelper(mContext);
            trackerdata = new TrackerData(mContext);

            view = inflater.inflate(R.layout.fragment_main, container, false);
            txt_phone_model = (TextView) view.findViewById(R.id.txt_phone_model);
            txt_android_verson = (TextView) view.findViewById(R.id.txt_android_verson);
            txt_sensor = (TextView) view.findViewById(R.id.txt_sensor);
            txt_gps = (TextView) view.findViewById(R.id.txt_gps);
            txt_network = (TextView) view.findViewById(R.id.txt_network);
            // Long press flips the stored "network" setting: an empty or "0" value becomes "1",
            // and any other value becomes "0". Returning false leaves the long press unconsumed.
            txt_network.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        String status = "0";
                        String network = setting.getSetting("network");
                        if (network.equalsIgnoreCase("") || network.equalsIgnoreCase("0")) {
                            status = "1";
                            ShowAlert("已开启网络状态");
                        } else {
                            ShowAlert("已关闭网络状态");
                        }
                        setting.putSetting("network", status);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                    return false;
                }
            });

            edt_trackername = (EditText) view.findViewById(R.id.edt_trackername);
            btn_start = (Button) view.findViewById(R.id.btn_start);
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each check returns early with a message, in this order: logged in, name
                        // not empty, name not already saved, GPS provider on, then the track
                        // limit.
                        if (!checkLogin()) {
                            showLogin();
                            return;
                        }

                        trackername = edt_trackername.getText().toString();
                        if (trackername.equalsIgnoreCase("")) {
                            ShowAlert("请输入轨迹名称！");
                            return;
                        }

                        if (trackerdata.Check(trackername)) {

                            ShowAlert("轨迹名称重复！");
                            return;

                        }
                        if (gps(mContext) == false) {
                            ShowAlert("请确保GPS可以使用！");
                            return;
                        }

                        User user = new User(mContext);
                        // A user without VIP may keep at most one track. If GetAll holds 1 or more
                        // tracks, the VIP prompt appears instead; with 0 tracks the flow goes on.
                        if (user.isvip == false) {
                            TrackerData trackerdata = new TrackerData(mContext);
                            int count = trackerdata.GetAll().length();
                            if (count >= 1) {
                                showVipAlert();
                                return;
                            }
                        }

                        // Reached only after every check passes; navigation itself happens in
                        // permission() or in the granted callback.
                        permission();
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            txt_info = (TextView) view.findViewById(R.id.txt_info);
            // Long press hides the info label, and nothing in this class shows it again.
            txt_info.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        txt_info.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                    return false;
                }
            });

            btn_finelocation = (TextView) view.findViewById(R.id.btn_finelocation);
            btn_finelocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openWebbrowser(mContext, "https://admin.tracker-vendor.example/webserver/download.aspx?package=com.bridevia.finelocation");
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });
            btn_forestlocation = (TextView) view.findViewById(R.id.btn_forestlocation);
            btn_forestlocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openWebbrowser(mContext, "https://admin.tracker-vendor.example/webserver/download.aspx?package=com.bridevia.forestlocation");
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });
            // Both download links are hidden when the device brand, in lower case, contains this
            // text.
            if (Build.BRAND.toLowerCase().contains("honor")) {
                btn_finelocation.setVisibility(View.GONE);
                btn_forestlocation.setVisibility(View.GONE);
            }

            layout_ad = (RelativeLayout) view.findViewById(R.id.layout_ad);
            txt_close = (TextView) view.findViewById(R.id.txt_close);
            img_ad = (ImageView) view.findViewById(R.id.img_ad);
            txt_ad = (TextView) view.findViewById(R.id.txt_ad);
            // The ad starts hidden, and only ShowAd makes it visible, after the fetch and the
            // delay.
            layout_ad.setVisibility(View.GONE);

            txt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloseAd();
                }
            });

            img_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenAd();
                }
            });

            txt_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenAd();
                }
            });

            // Fills the labels at once; the timer task below also runs first at delay 0 and then
            // every 1000 ms.
            iniData();

            TimerTask task = new TimerTask() {
                public void run() {
                    try {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            };
            timer.scheduleAtFixedRate(task, 0, 1000);

            // The stored user is reloaded only for a logged-in user.
            if (checkLogin()) {
                User user = new User(mContext);
                user.Load(null);
            }

            loadNotice();

            LoadAd();
        } catch (
                Exception ex) {
            Logs.add(tag, ex);
        }

        return view;
    }

    /**
     * Fetches the ad JSON off the main thread. When "url" is not empty it stores url, imageurl and
     * text, then posts ShowAd to the main looper 2000 ms later. A missing key or bad JSON throws,
     * the error is logged, and the ad stays hidden.
     */
    private void LoadAd() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String str = StaticClass.getHttp("https://tide.tracker-vendor.example/ad/ad.json");
                        JSONObject obj = new JSONObject(str);
                        if (obj.getString("url").isEmpty() == false) {
                            ad_url = obj.getString("url");
                            ad_imageurl = obj.getString("imageurl");
                            ad_text = obj.getString("text");
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            ShowAd();
                                        }
                                    },
                                    2000);
                        }
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            }).start();
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Shows the ad at most once per calendar day. VIP users and an empty image URL close it. If
     * the "ad" setting already equals today's yyyy-MM-dd date, the layout is made invisible
     * instead. Otherwise today's date is stored, then Glide loads the image and the layout
     * appears.
     */
    private void ShowAd() {
        try {
            User user = new User(mContext);
            if (user.isvip) {
                CloseAd();
                return;
            }

            if (ad_imageurl.isEmpty()) {
                CloseAd();
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String date = sdf.format(new Date());
            String ad = setting.getSetting("ad");
            if (ad.equalsIgnoreCase(date)) {
                layout_ad.setVisibility(View.INVISIBLE);
                return;
            }
            // Stored before the image loads, so an error further down still counts as today's
            // showing.
            setting.putSetting("ad", date);

            Glide.with(this)
                    .load(ad_imageurl)
                    .into(img_ad);
            txt_ad.setText(ad_text);
            layout_ad.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    private void CloseAd() {
        try {
            layout_ad.setVisibility(View.GONE);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * The image and the text both lead here; the ad URL opens in a browser and the banner then
     * closes.
     */
    private void OpenAd() {
        try {
            openWebbrowser(mContext, ad_url);
            CloseAd();
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Fetches the notice at most once a day and skips the request when the "notice" setting equals
     * today's date. On a background thread, a "result" of "success" shows "data" in a dialog, and
     * only then is today's date stored. Any other result, or an error, stores nothing, so the
     * request runs again the next time the view is created.
     */
    private void loadNotice() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date());
            String notice = setting.getSetting("notice");
            if (notice.contentEquals(date)) return;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String str = StaticClass.getHttp("https://config.tracker-vendor.example/config/data?name=APP-轨迹定位-公告");
                        JSONObject obj = new JSONObject(str);
                        String result = obj.getString("result");
                        if (result.contentEquals("success")) {
                            String data = obj.getString("data");
                            ShowAlert("公告", data, "确定");
                            setting.putSetting("notice", date);
                        }
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            }).start();
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Reads every status afresh on each call: green means available and red means unavailable or
     * off.
     */
    private void iniData() {
        try {
            txt_phone_model.setText(phoneModel());
            txt_android_verson.setText(androidVerson());

            // Only sensor presence is tested, not whether its readings are sound.
            boolean sensor = sensor(mContext);
            txt_sensor.setText(sensor ? "陀螺仪正常" : "陀螺仪错误");
            txt_sensor.setTextColor(sensor ? Color.GREEN : Color.RED);

            boolean gps = gps(mContext);
            txt_gps.setText(gps ? "GPS正常" : "GPS已关闭");
            txt_gps.setTextColor(gps ? Color.GREEN : Color.RED);

            // Network state comes from StaticClass; the "network" setting toggled by long press is
            // not read here.
            boolean network = StaticClass.network(mContext);
            txt_network.setText(network ? "网络正常" : "无网络");
            txt_network.setTextColor(network ? Color.GREEN : Color.RED);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    private String phoneModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    private String androidVerson() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * True when a default orientation sensor exists; a device without one gets false.
     */
    private boolean sensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        return orientationSensor != null;
    }

    /**
     * True only when the GPS provider is enabled; other location providers are not considered.
     */
    private boolean gps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the repeating task so no more refresh messages reach the handler after the
            // fragment is destroyed.
            timer.cancel();
            timer = null;
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * If both coarse and fine location are already granted, it jumps at once. Otherwise a dialog
     * explains why the permission is needed, and "allow" hands the request to EasyPermissions with
     * permissionCode; the answer comes back through onRequestPermissionsResult. "Cancel" only
     * closes the dialog.
     */
    private void permission() {
        try {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(this.mContext, perms)) {
                jump();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this.mContext).setTitle("申请权限").
                        setMessage("为了获取您的实时位置，需要申请定位权限。").
                        setPositiveButton("允许使用权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EasyPermissions.requestPermissions((Activity) mContext,
                                        "应用需要进行权限授权", permissionCode, perms);
                                dialog.dismiss();
                            }
                        }).
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Opens LocationActivity in "add" mode with the captured track name.
     */
    private void jump() {
        try {
            Intent intent = new Intent(mContext, LocationActivity.class);
            intent.putExtra("mode", "add");
            intent.putExtra("trackername", trackername);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将处理权限结果的回调转交给 EasyPermissions 处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the request made by permission() leads on; any other code is ignored.
        if (requestCode == this.permissionCode) {
            jump();
        }
    }

    /**
     * Settings prompt shown after a denial. It is built the first time and kept, so later denials
     * while it is set show nothing new.
     */
    AlertDialog dialog = null;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The negative button has an empty handler, so "cancel" only closes the dialog.
        if (dialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            dialogBuilder.setTitle("当前应用缺少权限,请去设置界面打开\n打开之后按两次返回键可回到该应用");
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens this app's details screen, where its permissions are granted.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI names this app, so the details screen opens for it
                        // and not for another app.
                        Uri uri = Uri.parse("package:" + mContext.getPackageName());
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

}
