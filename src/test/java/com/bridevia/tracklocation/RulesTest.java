package com.bridevia.tracklocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridevia.classes.Data;
import com.bridevia.classes.Native;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.TrackerData;
import com.bridevia.classes.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the jobs rest on: user flag and membership, track storage, sync merge, coordinates. */
public class RulesTest extends AppTest {

    static void cacheUser(String flag, String effectdate) {
        setting().putSetting("flag", flag);
        setting().putSetting("user", "{\"isvip\":\"0\",\"issuper\":\"0\",\"effectdate\":\"" + effectdate
                + "\",\"money\":\"0\",\"days\":\"0\"}");
    }

    @Test
    public void userMasksA16CharacterFlagAndIsVipOnlyFromAFutureDate() {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        cacheUser("abcdefghijklmnop", tomorrow);
        User user = new User(app());
        assertEquals("abcde*****klmnop", user.code);
        assertTrue(user.login && user.isvip);

        cacheUser("abcdefghijklmno", today());
        user = new User(app());
        assertEquals("abcdefghijklmno", user.code);
        assertTrue(user.login);
        assertFalse(user.isvip);

        setting().putSetting("user", "");
        assertFalse(new User(app()).login);
    }

    @Test
    public void trackerDataMatchesNamesIgnoringCase() throws Exception {
        TrackerData data = new TrackerData(app());
        assertEquals("当前轨迹已记录，请前往轨迹列表查看", data.Add("Walk", "{\"latitude\":1}"));
        data.Add("walk", "{\"latitude\":2}");
        data.Add("Run", "{\"latitude\":3}");
        assertEquals("", data.Add("Run", "not json"));
        assertEquals(2, data.GetAll().length());
        assertEquals("[{\"latitude\":1},{\"latitude\":2}]", data.Get("WALK"));
        assertTrue(data.Check("RUN"));
        assertFalse(data.Check("swim"));
        // An unknown name gets the whole stored list.
        assertEquals(data.GetAll().toString(), data.Get("swim"));
    }

    @Test
    public void syncAddsOnlyTheCloudTracksMissingHereAndUploadsTheMerge() throws Exception {
        cacheUser("merger", today());
        TrackerData data = new TrackerData(app());
        data.Add("Home", "{\"latitude\":1}");
        String cloud = "[{\"name\":\"home\",\"time\":\"t\",\"datas\":[{\"latitude\":9}]},{\"name\":\"park\",\"time\":\"t\",\"datas\":[]}]";
        stub("/WebServer/UserApi.aspx", "func=upload&flag=merger&data=" + URLEncoder.encode(cloud, StandardCharsets.UTF_8));

        new Data(app()).sync();
        waitUntil(() -> data.Check("park"));
        JSONArray merged = data.GetAll();
        assertEquals(2, merged.length());
        assertEquals("[{\"latitude\":1}]", data.Get("home"));
        waitUntil(() -> {
            try {
                String stored = new JSONObject(stub("/WebServer/UserApi.aspx", "func=download&flag=merger")).getString("data");
                return new JSONArray(stored).length() == 2;
            } catch (Exception e) {
                return false;
            }
        });

        // A failed download changes nothing.
        String server = System.getProperty(StaticClass.SERVER_PROPERTY);
        System.setProperty(StaticClass.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            data.Save(new JSONArray());
            boolean[] result = {true};
            new Data(app()).download(success -> result[0] = success);
            assertFalse(result[0]);
            assertEquals(0, data.GetAll().length());
        } finally {
            System.setProperty(StaticClass.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void gcj02ShiftsPointsInChinaOnly() {
        assertArrayEquals(new double[]{39.91640428150164, 116.41024449916938}, Native.gps84_to_gcj02(39.915, 116.404), 1e-9);
        assertArrayEquals(new double[]{48.8584, 2.2945}, Native.gps84_to_gcj02(48.8584, 2.2945), 0);
    }
}
