package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bridevia.classes.TrackerData;

import org.junit.Test;

public class PersonFragmentTest extends AppTest {

    static View personTab() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_tab2).performClick();
        idle();
        return view(main);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void accountRowsRefreshShowFlagAndLogOut() {
        login("abcdefghijklmnop");
        View root = personTab();
        assertEquals("abcde*****klmnop", text(root, R.id.txt_flag));
        root.findViewById(R.id.layout_user).performLongClick();
        assertEquals("abcdefghijklmnop", text(root, R.id.txt_flag));

        root.findViewById(R.id.layout_userinfo).performClick();
        waitForAlert("完成");

        root.findViewById(R.id.layout_logout).performClick();
        waitForAlert("是否退出登录？");
        confirm();
        waitForAlert("已退出");
        assertEquals("未登录", text(root, R.id.txt_flag));
        assertEquals(View.GONE, root.findViewById(R.id.layout_logout).getVisibility());

        login("abcdefghijklmnop");
        root = personTab();
        root.findViewById(R.id.layout_destory).performClick();
        confirm();
        waitForAlert("账号已注销");
        assertEquals("未登录", text(root, R.id.txt_flag));
        assertEquals("", setting().getSetting("flag"));
    }

    @Test
    public void cloudUploadThenDownloadWithTheSameFlag() {
        View root = personTab();
        root.findViewById(R.id.layout_sync).performClick();
        confirm();
        waitForAlert("上传失败");

        login("cloudflag");
        new TrackerData(app()).Add("river", MainActivityTest.POINT);
        root = personTab();
        root.findViewById(R.id.layout_sync).performClick();
        confirm();
        waitForAlert("已上传");

        new TrackerData(app()).Save(new org.json.JSONArray());
        root.findViewById(R.id.layout_sync).performClick();
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        waitForAlert("已下载");
        assertTrue(new TrackerData(app()).Check("river"));
    }

    @Test
    public void mapLicenceContactPagesVipAndUpdate() {
        login("linkuser");
        View root = personTab();
        root.findViewById(R.id.layout_map).performClick();
        waitForAlert("地图未授权，请联系管理员微信：13800000000");
        confirm();
        assertEquals("13800000000", clipboard());
        assertFalse(setting().getSetting("map").equals("1"));
        root.findViewById(R.id.layout_map).performLongClick();
        waitForAlert("地图已授权，请继续使用");
        assertEquals("1", setting().getSetting("map"));

        root.findViewById(R.id.layout_wechat).performClick();
        waitForAlert("如有任何问题，请联系管理员微信：13800000000");

        root.findViewById(R.id.layout_policy).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("轨迹定位-用户协议.html"));
        root.findViewById(R.id.layout_privacy).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("轨迹定位-隐私协议.html"));

        root.findViewById(R.id.layout_vip1).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());

        root.findViewById(R.id.layout_update).performClick();
        waitForAlert("暂无更新");
    }
}
