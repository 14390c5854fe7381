package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bridevia.classes.TrackerData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class TrackerFragmentTest extends AppTest {

    static ListView trackerTab() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_tab3).performClick();
        idle();
        ListView list = main.findViewById(R.id.list_main);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static Uri navigate(View row, int item) {
        row.findViewById(R.id.btn_nav).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return nextStarted().getData();
    }

    @Test
    public void listNewestFirstNavigateViewAndDelete() throws Exception {
        login("lister");
        TrackerData data = new TrackerData(app());
        for (String name : new String[]{"first", "second", "third"}) data.Add(name, MainActivityTest.POINT);
        ListView list = trackerTab();

        View row = list.getChildAt(0);
        assertEquals("third", text(row, R.id.txt_name));
        assertEquals("位置点：1个", text(row, R.id.txt_point));
        assertEquals(data.GetAll().getJSONObject(2).getString("time"), text(row, R.id.txt_time));

        Uri gaode = navigate(row, R.id.menu_gaode);
        assertEquals("amapuri", gaode.getScheme());
        assertEquals("39.91640428150164", gaode.getQueryParameter("dlat"));
        assertEquals("116.41024449916938", gaode.getQueryParameter("dlon"));
        assertEquals("third", gaode.getQueryParameter("dname"));
        Uri baidu = navigate(row, R.id.menu_baidu);
        assertEquals("baidumap://map/direction", baidu.toString().substring(0, 24));
        assertEquals("39.915,116.404", baidu.getQueryParameter("destination"));
        assertEquals("wgs84", baidu.getQueryParameter("coord_type"));
        Uri tencent = navigate(row, R.id.menu_tengxun);
        assertEquals("qqmap", tencent.getScheme());
        assertEquals("39.91640428150164,116.41024449916938", tencent.getQueryParameter("tocoord"));

        row.findViewById(R.id.btn_view).performClick();
        android.content.Intent view = nextStarted();
        assertEquals(LocationActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("view", view.getStringExtra("mode"));
        assertEquals("third", view.getStringExtra("trackername"));

        // Deleting keeps the stored order oldest first, and the list newest first.
        list.getChildAt(1).findViewById(R.id.btn_del).performClick();
        confirm();
        JSONArray stored = data.GetAll();
        assertEquals(2, stored.length());
        assertEquals("first", stored.getJSONObject(0).getString("name"));
        assertEquals("third", stored.getJSONObject(1).getString("name"));
        list.layout(0, 0, 1080, 1920);
        assertEquals("third", text(list.getChildAt(0), R.id.txt_name));
        assertEquals("first", text(list.getChildAt(1), R.id.txt_name));
    }
}
