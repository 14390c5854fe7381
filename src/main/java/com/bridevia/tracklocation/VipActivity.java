/*
 * Builds a purchase link from the user's flag, shows it in an editable field and offers buttons to
 * open it in a browser or copy and open it. A background thread asks a short-link service for a
 * shorter form of the link; if the reply looks like a short link, it replaces both the shown text
 * and the url that the buttons use. Copy and browser helpers log their own failures, and every
 * click handler logs exceptions instead of throwing.
 */
package com.bridevia.tracklocation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.User;

import java.net.URLEncoder;

public class VipActivity extends  BaseActivity{

    View view_statusbar;

    EditText edt_link;
    TextView txt_flag;
    Button btn_pay,btn_copy;//购买按钮
    TextView txt_wechat;
    TextView txt_present;

    //购买链接
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            tag="VipActivity";
            mContext = this;

            setting = new SettingHelper(mContext);

            setContentView(R.layout.activity_vip);

            // Sizes a spacer view to the status bar height kept in StaticClass, so the content
            // starts below the status bar.
            view_statusbar = findViewById(R.id.view_statusbar);
            ViewGroup.LayoutParams layoutParams = view_statusbar.getLayoutParams();
            layoutParams.height = StaticClass.statusBarHeight;
            view_statusbar.setLayoutParams(layoutParams);

            edt_link = (EditText)findViewById(R.id.edt_link);
            // The flag is sent unencoded in the query. The buttons use this long link until the
            // short-link reply, if any, replaces it.
            url = "https://pay.example/payment/PayStart.aspx?flag=" + new User(mContext).flag +"&product=轨迹定位&type=1";
            edt_link.setText(url);

            txt_flag = (TextView)findViewById(R.id.txt_flag);
            txt_flag.setText("用户标志：" + new User(mContext).flag);

            //购买按钮点击
            btn_pay = (Button)findViewById(R.id.btn_pay);
            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //打开支付网址
                        openWebbrowser(url);
                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });

            btn_copy = (Button)findViewById(R.id.btn_copy);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //复制并打开支付网址
                        copy(url);
                        // Copies first so the link stays on the clipboard even if no browser can
                        // open it.
                        openWebbrowser(url);
                        ShowAlert("已复制链接");
                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });

            txt_wechat = (TextView)findViewById(R.id.txt_wechat);
            txt_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        //复制微信号
                        copy("example_wechat_id");
                        ShowAlert("已复制微信号");

                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });

            txt_present  = (TextView)findViewById(R.id.txt_present);
            // Adds the underline flag to the existing paint flags so other text styling is kept.
            txt_present.setPaintFlags(txt_present.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//设置下划线
            txt_present.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Built fresh on each tap and never shortened; it carries the same flag as
                        // the purchase link.
                        String present_url = "https://shortlink.example/present.aspx?flag=" + new User(mContext).flag +"&product=轨迹定位";
                        openWebbrowser(present_url);
                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });


            //获取短链接
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        // Runs off the main thread because it is a network request. The long link
                        // is URL-encoded so its own query parameters travel as one value.
                        String shortUrl = StaticClass.getHttp("https://shortlink.example/api.aspx?t=0&k=YOUR_API_KEY&u="+urlEncoded(url));
                        // Any other reply, such as error text, is ignored, so the long link stays
                        // in use.
                        if (shortUrl.startsWith("https://shortlink.example"))
                        {
                            // The view and url are set on the main thread, where the click
                            // handlers read url.
                            runOnUiThread(() -> {
                                edt_link.setText(shortUrl);
                                url = shortUrl;
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });

            // The thread is not kept or stopped; it may finish after the screen is closed.
            thread.start();

        }
        catch (Exception e)
        {
            Logs.add(tag,e);
        }

    }

    /**
     * Returns "" for null, empty or failing input, so callers get no exception. Example: "a b&c"
     * encodes to "a+b%26c", with the space turned into a plus sign and the ampersand
     * percent-encoded.
     */
    public static String urlEncoded(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        try
        {
            // The string's bytes in the default charset are decoded as UTF-8 before encoding; on
            // Android both are UTF-8, so the text is unchanged.
            url = URLEncoder.encode(new String(url.getBytes(), "UTF-8"), "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return url;
    }

    /**
     * 复制文本
     */
    private void copy(String text) {

        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // If the clipboard service is unavailable, nothing is copied and no error is logged.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        }
        catch (Exception e)
        {
            Logs.add(tag,e);
        }
    }

    /**
     * 打开购买页面
     */
    private void openWebbrowser(String url)
    {
        try
        {
            Intent intent = new Intent();
            // Any app that handles ACTION_VIEW for this URI can open it, usually a browser.
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Throws if no app can handle the intent; the catch logs it and the screen stays open.
            startActivity(intent);
        }
        catch (Exception e)
        {
            Logs.add(tag,e);
        }

    }
}
