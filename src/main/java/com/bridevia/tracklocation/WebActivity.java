/*
 * Shows one web page in a WebView below a spacer the height of the status bar. The page address
 * comes from the "url" string extra of the launching intent. Any failure during setup is logged
 * rather than thrown.
 */
package com.bridevia.tracklocation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;

public class WebActivity extends  BaseActivity{

    View view_statusbar;
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            tag="WebActivity";
            mContext = this;

            setting = new SettingHelper(mContext);

            setContentView(R.layout.activity_web);

            view_statusbar = findViewById(R.id.view_statusbar);
            ViewGroup.LayoutParams layoutParams = view_statusbar.getLayoutParams();
            layoutParams.height = StaticClass.statusBarHeight;
            view_statusbar.setLayoutParams(layoutParams);

            web_view = (WebView)findViewById(R.id.web_view);

            // The caller must put the address under the "url" key; no other source is read.
            String url = getIntent().getStringExtra("url");
            web_view.loadUrl(url);

        }
        catch (Exception e)
        {
            Logs.add(tag,e);
        }

    }
}
