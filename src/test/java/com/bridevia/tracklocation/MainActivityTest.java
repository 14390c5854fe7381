package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridevia.classes.TrackerData;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    static final String POINT = "{\"latitude\":39.915,\"longitude\":116.404}";

    @Test
    public void startShowsHomeTabReportsLaunchAndSyncs() {
        MainActivity main = startMain();
        View root = view(main);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_fragment) instanceof MainFragment);
        assertEquals(Build.BRAND + " " + Build.MODEL, text(root, R.id.txt_phone_model));
        assertEquals("Android " + Build.VERSION.RELEASE, text(root, R.id.txt_android_verson));
        assertFalse(text(root, R.id.txt_network).isEmpty());

        // Logged out, only the launch report (after 2 s) gives the device an id.
        assertEquals("", setting().getSetting("device"));
        idleFor(2000);
        waitUntil(() -> !setting().getSetting("device").isEmpty());

        login("starter");
        new TrackerData(app()).Add("mine", POINT);
        stub("/WebServer/UserApi.aspx", "func=upload&flag=starter&data="
                + java.net.URLEncoder.encode("[{\"name\":\"cloud\",\"time\":\"t\",\"datas\":[]}]", java.nio.charset.StandardCharsets.UTF_8));
        idleFor(3000);
        waitUntil(() -> new TrackerData(app()).Check("cloud"));
        assertTrue(new TrackerData(app()).Check("mine"));
    }

    @Test
    public void tabsAndExit() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_tab2).performClick();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_fragment) instanceof PersonFragment);

        main.findViewById(R.id.layout_tab3).performClick();
        waitForAlert("需要登录后才能进行下一步操作");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_fragment) instanceof PersonFragment);

        main.onBackPressed();
        waitForAlert("确定要退出吗?");
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeStatusRows() {
        MainActivity main = startMain();
        View root = view(main);
        root.findViewById(R.id.txt_network).performLongClick();
        waitForAlert("已开启网络状态");
        assertEquals("1", setting().getSetting("network"));
        root.findViewById(R.id.txt_network).performLongClick();
        waitForAlert("已关闭网络状态");
        assertEquals("0", setting().getSetting("network"));

        root.findViewById(R.id.txt_info).performLongClick();
        assertEquals(View.GONE, root.findViewById(R.id.txt_info).getVisibility());

        root.findViewById(R.id.btn_finelocation).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("package=com.bridevia.finelocation"));
    }

    @Test
    public void noticeShowsOncePerDay() {
        stub("/config/data", "name=APP-轨迹定位-公告&data=今日公告");
        startMain("notice");
        waitForAlert("今日公告");
        assertEquals(today(), setting().getSetting("notice"));

        org.robolectric.shadows.ShadowAlertDialog.reset();
        MainActivity again = start(MainActivity.class, null);
        settle(4);
        assertNotNull(again);
        assertEquals(null, alertMessage());
        stub("/config/data", "name=APP-轨迹定位-公告&data=");
    }

    static void startTrack(MainActivity main, String name) {
        ((EditText) main.findViewById(R.id.edt_trackername)).setText(name);
        ((Button) main.findViewById(R.id.btn_start)).performClick();
        idle();
    }

    @Test
    public void startTrackOpensLocationPageAfterPermission() {
        login("tracker");
        grantGps(true);
        MainActivity main = startMain();
        startTrack(main, "morning walk");
        waitForAlert("为了获取您的实时位置，需要申请定位权限。");
        confirm();
        String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(perms);
        main.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent intent = nextStarted();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("add", intent.getStringExtra("mode"));
        assertEquals("morning walk", intent.getStringExtra("trackername"));
    }

    @Test
    public void startTrackChecksRunInOrder() {
        MainActivity main = startMain();
        startTrack(main, "");
        waitForAlert("需要登录后才能进行下一步操作");

        login("checker");
        startTrack(main, "");
        waitForAlert("请输入轨迹名称！");

        new TrackerData(app()).Add("Saved", POINT);
        startTrack(main, "saved");
        waitForAlert("轨迹名称重复！");

        grantGps(false);
        startTrack(main, "new one");
        waitForAlert("请确保GPS可以使用！");

        grantGps(true);
        startTrack(main, "new one");
        waitForAlert("需要开通会员才能进行下一步操作");
        confirm();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());

        new TrackerData(app()).Save(new org.json.JSONArray());
        startTrack(main, "new one");
        waitForAlert("为了获取您的实时位置，需要申请定位权限。");
        confirm();
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("当前应用缺少权限,请去设置界面打开\n打开之后按两次返回键可回到该应用",
                String.valueOf(shadowOf(latestAlert()).getTitle()));
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    static void waitForAd(View root, boolean shown) {
        waitUntil(() -> {
            idleFor(500);
            return (root.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE) == shown;
        });
    }

    @Test
    public void adShowsOncePerDayForNonVip() {
        stub("/ad/ad.json", "url=https://ad.example/page&imageurl=https://ad.example/a.png&text=广告文字");
        try {
            View root = view(startMain("ad"));
            waitForAd(root, true);
            assertEquals("广告文字", text(root, R.id.txt_ad));
            assertEquals(today(), setting().getSetting("ad"));
            assertTrue(String.valueOf(root.findViewById(R.id.img_ad)
                    .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("https://ad.example/a.png"));
            root.findViewById(R.id.txt_close).performClick();
            assertEquals(View.GONE, root.findViewById(R.id.layout_ad).getVisibility());
            root.findViewById(R.id.txt_ad).performClick();
            assertEquals("https://ad.example/page", nextStarted().getDataString());

            // Shown once a day: a second start the same day keeps it hidden.
            View again = view(start(MainActivity.class, null));
            waitUntil(() -> {
                idleFor(500);
                return again.findViewById(R.id.layout_ad).getVisibility() == View.INVISIBLE;
            });

            // A VIP user sees no ad (no flag, so the server does not replace the cached user).
            setting().putSetting("ad", "");
            setting().putSetting("user", "{\"isvip\":\"1\",\"issuper\":\"0\",\"effectdate\":\"2000-01-01\",\"money\":\"0\",\"days\":\"0\"}");
            View vip = view(start(MainActivity.class, null));
            settle(8);
            assertEquals(View.GONE, vip.findViewById(R.id.layout_ad).getVisibility());
            assertEquals("", setting().getSetting("ad"));
        } finally {
            com.bumptech.glide.Glide.tearDown();
            stub("/ad/ad.json", "url=");
        }
    }

    @Test
    public void updateOnlyForHigherVersionCode() {
        stub("/webserver/appupdate.aspx", "package=com.bridevia.tracklocation&version_name=2.0&version_code=2&url=https://update.example/app.apk");
        try {
            startMain();
            waitForAlert("发现新版本：1.0>>2.0");
            confirm();
            assertEquals("https://update.example/app.apk", nextStarted().getDataString());
        } finally {
            stub("/webserver/appupdate.aspx", "package=com.bridevia.tracklocation&version_name=1.0&version_code=1&url=https://update.example/app.apk");
        }
        com.bridevia.classes.AppUpdate.check(startMain(), 1);
        waitForAlert("暂无更新");
    }
}
