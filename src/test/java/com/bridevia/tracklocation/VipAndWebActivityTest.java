package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

public class VipAndWebActivityTest extends AppTest {

    @Test
    public void vipScreenSwapsInTheShortLinkAndOpensIt() {
        login("vipbuyer");
        VipActivity vip = start(VipActivity.class, null);
        View root = view(vip);
        assertEquals("用户标志：vipbuyer", text(root, R.id.txt_flag));
        waitUntil(() -> text(root, R.id.edt_link).startsWith("https://shortlink.example/"));
        String link = text(root, R.id.edt_link);

        root.findViewById(R.id.btn_pay).performClick();
        assertEquals(link, nextStarted().getDataString());
        root.findViewById(R.id.btn_copy).performClick();
        assertEquals(link, nextStarted().getDataString());
        waitForAlert("已复制链接");
        assertEquals(link, PersonFragmentTest.clipboard());

        root.findViewById(R.id.txt_wechat).performClick();
        waitForAlert("已复制微信号");
        assertEquals("example_wechat_id", PersonFragmentTest.clipboard());
        root.findViewById(R.id.txt_present).performClick();
        assertTrue(nextStarted().getDataString().contains("present.aspx?flag=vipbuyer"));

        // The same long link always gets the same short one.
        VipActivity again = start(VipActivity.class, null);
        waitUntil(() -> text(view(again), R.id.edt_link).equals(link));
    }

    @Test
    public void webPageLoadsItsUrl() {
        Intent intent = new Intent(app(), WebActivity.class);
        intent.putExtra("url", "https://docs.example/page.html");
        WebView web = start(WebActivity.class, intent).findViewById(R.id.web_view);
        assertEquals("https://docs.example/page.html", shadowOf(web).getLastLoadedUrl());
    }
}
