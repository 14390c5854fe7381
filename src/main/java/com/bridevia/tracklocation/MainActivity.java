/*
 * Hosts the app's main screen, where a bottom bar of three tabs swaps MainFragment, PersonFragment
 * or TrackerFragment into a single container. The third tab opens only when a freshly built User
 * reports a login. On creation the screen pads the tab bar above the navigation bar and sizes a
 * status-bar spacer. It then opens tab 1, runs an update check, and schedules Data.analysis and
 * Data.sync for 2 and 5 seconds later. User.Load(null) runs again on every resume and every tab
 * switch. When login is needed, showLogin posts message 1 to a Handler field whose dialog leads to
 * LoginActivity, and a back press asks for confirmation before finishing.
 */
package com.bridevia.tracklocation;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bridevia.classes.AppUpdate;
import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Data;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.StaticClass;
import com.bridevia.classes.User;

public class MainActivity extends BaseActivity {

    FragmentManager fragmentManager;

    View view_statusbar;

    LinearLayout layout_tab1, layout_tab2, layout_tab3;
    ImageView img_tab1, img_tab2, img_tab3;
    TextView txt_tab1, txt_tab2, txt_tab3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            tag = "MainActivity";

            mContext = this;
            setting = new SettingHelper(mContext);


            setContentView(R.layout.activity_main);

            //处理全面屏虚拟按键
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layout_tab), (v, windowInsets) -> {
                // Gives the tab bar a bottom padding equal to the navigation bar's height, so a
                // gesture or button bar does not cover the tabs. The left, top and right padding
                // are kept, and the insets are returned unchanged.
                Insets bar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int nBar = bar.bottom;
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), nBar);
                return windowInsets;
            });

            //状态栏
            view_statusbar = findViewById(R.id.view_statusbar);
            ViewGroup.LayoutParams params_statusbar = view_statusbar.getLayoutParams();
            // The spacer becomes as tall as StaticClass.statusBarHeight holds at this moment. If
            // that value is 0, the spacer takes no room.
            params_statusbar.height = StaticClass.statusBarHeight;
            view_statusbar.setLayoutParams(params_statusbar);

            //底部菜单
            fragmentManager = getFragmentManager();

            // The image, text and layout fields for all three tabs must be assigned before the
            // first iniTab call, because iniTab restyles every one of them.
            img_tab1 = (ImageView) findViewById(R.id.img_tab1);
            img_tab2 = (ImageView) findViewById(R.id.img_tab2);
            img_tab3 = (ImageView) findViewById(R.id.img_tab3);

            txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
            txt_tab2 = (TextView) findViewById(R.id.txt_tab2);
            txt_tab3 = (TextView) findViewById(R.id.txt_tab3);


            layout_tab1 = (LinearLayout) findViewById(R.id.layout_tab1);
            layout_tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        iniTab(1);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            layout_tab2 = (LinearLayout) findViewById(R.id.layout_tab2);
            layout_tab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        iniTab(2);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            layout_tab3 = (LinearLayout) findViewById(R.id.layout_tab3);
            layout_tab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only this tab is gated. Without a login it shows the prompt and leaves
                        // the current tab and fragment as they were.
                        if (!checkLogin()) {
                            showLogin();
                        } else {
                            iniTab(3);
                        }
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });
            // Tab 1 is the default selection, and selecting it also triggers the first User.Load.
            iniTab(1);

            AppUpdate.check(mContext, 0);

            // This local Handler is separate from the handler field below. It is created on the
            // main thread, so both delayed tasks run on the UI thread: analysis after 2000 ms, and
            // sync 3000 ms after that.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Data data = new Data(mContext);
                        data.analysis();
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            }, 2000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Data data = new Data(mContext);
                        data.sync();
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            }, 5000);

        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }


    @Override
    public boolean checkLogin() {
        try {
            User user = new User(mContext);
            // Returns the login field of a new User built from mContext. Any exception is logged
            // and counts as logged out.
            return user.login;
        } catch (Exception ex) {
            Logs.add(tag, ex);
            return false;
        }
    }

    @Override
    public void showLogin() {
        try {
            // Does not show the dialog itself. It posts message 1 to the handler field, whose
            // handleMessage builds the login prompt on the main thread.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads the user each time the screen comes back, for example after LoginActivity
            // finishes, with no callback. A login made there is then seen by the next checkLogin.
            User user = new User(mContext);
            user.Load(null);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    //初始化底部菜单
    private void iniTab(int i) {
        try {
            // Every tab is first reset to the unselected look: deep blue text at size 12, the
            // first icon set and a gray background. The switch then restyles only the chosen tab
            // and picks its fragment. An index other than 1, 2 or 3 leaves all tabs gray and
            // commits a transaction that changes nothing.
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            txt_tab1.setTextColor(getResources().getColor(R.color.maindeepblue));
            txt_tab2.setTextColor(getResources().getColor(R.color.maindeepblue));
            txt_tab3.setTextColor(getResources().getColor(R.color.maindeepblue));

            txt_tab1.setTextSize(12);
            txt_tab2.setTextSize(12);
            txt_tab3.setTextSize(12);

            img_tab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab1_1));
            img_tab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab2_1));
            img_tab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab3_1));

            layout_tab1.setBackgroundColor(getResources().getColor(R.color.gray));
            layout_tab2.setBackgroundColor(getResources().getColor(R.color.gray));
            layout_tab3.setBackgroundColor(getResources().getColor(R.color.gray));

            // Each case builds a new fragment instance and replaces whatever fills
            // layout_fragment. Reselecting a tab therefore starts that page fresh rather than
            // restoring it.
            switch (i) {
                case 1:
                    layout_tab1.setBackgroundColor(getResources().getColor(R.color.maindeepblue));
                    txt_tab1.setTextColor(getResources().getColor(R.color.white));
                    txt_tab1.setTextSize(14);

                    img_tab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab1_2));

                    transaction.replace(R.id.layout_fragment, new MainFragment());
                    break;
                case 2:
                    layout_tab2.setBackgroundColor(getResources().getColor(R.color.maindeepblue));
                    txt_tab2.setTextColor(getResources().getColor(R.color.white));
                    img_tab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab2_2));

                    txt_tab2.setTextSize(14);

                    transaction.replace(R.id.layout_fragment, new PersonFragment());
                    break;
                case 3:
                    layout_tab3.setBackgroundColor(getResources().getColor(R.color.maindeepblue));
                    txt_tab3.setTextColor(getResources().getColor(R.color.white));
                    img_tab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab3_2));
                    txt_tab3.setTextSize(14);

                    transaction.replace(R.id.layout_fragment, new TrackerFragment());
                    break;
            }
            transaction.commit();

            // Refreshes the user after every tab change with no callback. Tab 3's own click has
            // already checked login before reaching here.
            User user = new User(mContext);
            user.Load(null);
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    //提示登录
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // Only what == 1 is handled, and other messages are ignored. The confirm button
                // starts LoginActivity, while cancel just dismisses the dialog and leaves the user
                // on the current tab.
                switch (msg.what) {
                    case 1://弹出登陆框
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("需要登录后才能进行下一步操作")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent it = new Intent(mContext, LoginActivity.class);
                                            startActivity(it);
                                        } catch (Exception ex) {
                                            Logs.add(tag, ex);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                }
            } catch (Exception ex) {
                Logs.add(tag, ex);
            }
        }
    };


    //权限结果交给当前显示的页面
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission result to whichever fragment currently fills layout_fragment. The
        // page shown at that moment can then act on the permissions it asked for.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragmentManager.findFragmentById(R.id.layout_fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. super.onBackPressed is not called, so the activity
        // finishes only when the user confirms in this dialog, and cancel keeps it open.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确定要退出吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }
}
