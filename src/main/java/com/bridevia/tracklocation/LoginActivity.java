/*
 * Runs the sign-in screen. It collects a username and password and requires the policy checkbox to
 * be ticked. It then stores a derived credential string under the "flag" setting and asks User to
 * load; once that succeeds, it syncs Data and closes itself. A mode field switches the screen's
 * labels between login and registration. Two text links open WebActivity with a document address
 * passed as the "url" extra. Every handler catches its exceptions and hands them to Logs under
 * this screen's tag.
 */
package com.bridevia.tracklocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevia.classes.BaseActivity;
import com.bridevia.classes.Data;
import com.bridevia.classes.Logs;
import com.bridevia.classes.MD5;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.User;

public class LoginActivity extends BaseActivity {

    TextView txt_name, txt_info, txt_policy, txt_privacy;
    Button btn_login;
    EditText edt_username, edt_password;
    CheckBox cb_policy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // tag, mContext and setting are inherited fields. They are set before setContentView
            // so that the catch blocks below log under this tag and the click handlers can write
            // settings.
            tag = "LoginActivity";

            mContext = this;
            setting = new SettingHelper(mContext);


            setContentView(R.layout.activity_login);

            txt_name = (TextView) findViewById(R.id.txt_name);
            edt_username = (EditText) findViewById(R.id.edt_username);
            edt_password = (EditText) findViewById(R.id.edt_password);

            txt_info = (TextView) findViewById(R.id.txt_info);
            txt_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // mode only ever holds 0 or 1 here. Each tap flips it, and iniMode then
                        // rewrites the title, link and button labels to match.
                        if (mode == 0) {
                            mode = 1;
                        } else {
                            mode = 0;
                        }
                        iniMode();
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            btn_login = (Button) findViewById(R.id.btn_login);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String username = edt_username.getText().toString();
                        // The checks run in order: username, then password, then the policy box.
                        // The first failure shows an alert and returns, so nothing is stored and
                        // no load starts.
                        if (username.length() == 0) {
                            ShowAlert("用户名不能为空");
                            return;
                        }

                        String password = edt_password.getText().toString();
                        if (password.length() == 0) {
                            ShowAlert("密码不能为空");
                            return;
                        }

                        // cb_policy is looked up further down in onCreate. It is still set here,
                        // because a click can only be handled after onCreate has returned.
                        if (!cb_policy.isChecked()) {
                            ShowAlert("请先同意用户协议和数据隐私协议");
                            return;
                        }

                        // The stored flag is the username followed by the first five characters of
                        // MD5.get's result. For user alice and a result starting abcde, it is
                        // aliceabcde. substring throws if that result is shorter than five
                        // characters, and the outer catch then logs it.
                        password = MD5.get(password);
                        password = password.substring(0, 5);
                        password = username + password;
                        setting.putSetting("flag", password);

                        // The loading dialog stays up while User.Load runs. HideDialog is called
                        // only in the success branch below.
                        ShowDialog("提示", "正在加载");
                        User user = new User(mContext);
                        user.Load(new User.LoginCallback() {
                            @Override
                            public void success() {
                                try {
                                    // On success, Data.sync runs first, then the dialog is hidden
                                    // and the activity finishes, which returns to the screen that
                                    // started it.
                                    Data data = new Data(mContext);
                                    data.sync();
                                    HideDialog();
                                    finish();
                                } catch (Exception ex) {
                                    Logs.add(tag, ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });


            cb_policy = (CheckBox) findViewById(R.id.cb_policy);

            txt_policy = (TextView) findViewById(R.id.txt_policy);
            txt_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent it = new Intent(mContext, WebActivity.class);
                        String s = "https://app.example/files/vendor/轨迹定位-用户协议.html";
                        it.putExtra("url", s);
                        startActivity(it);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            txt_privacy = (TextView) findViewById(R.id.txt_privacy);
            txt_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent it = new Intent(mContext, WebActivity.class);
                        String s = "https://app.example/files/vendor/轨迹定位-隐私协议.html";
                        it.putExtra("url", s);
                        startActivity(it);
                    } catch (Exception ex) {
                        Logs.add(tag, ex);
                    }
                }
            });

            // Applies the labels for the starting mode 0 once every view field has been assigned.
            // An earlier call would reach null view fields.
            iniMode();

        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Sets the title, link text and button label from mode. A value other than 0 or 1 leaves them
     * as they are.
     */
    private void iniMode() {
        try {
            switch (mode) {
                case 0://登录
                    txt_name.setText("用户登录");
                    txt_info.setText("没有账号？点这里进行注册");
                    btn_login.setText("登录");
                    break;
                case 1://注册
                    txt_name.setText("用户注册");
                    txt_info.setText("已有账号？点这里进行登录");
                    btn_login.setText("注册");
                    break;
            }
        } catch (Exception ex) {
            Logs.add(tag, ex);
        }
    }

    /**
     * Screen state: 0 shows the login labels and 1 the registration labels. It starts at 0 and
     * only the txt_info click changes it.
     */
    int mode = 0;
}
