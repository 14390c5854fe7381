package com.bridevia.tracklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridevia.classes.MD5;
import com.bridevia.classes.User;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    static void fill(LoginActivity login, String user, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(agree);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void loginStoresFlagLoadsUserAndShowsItOnPersonTab() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        fill(login, "traveler001", "secret", true);
        // The flag is the user name plus the first five hex digits of the password's MD5; here 11
        // + 5 = 16 chars.
        String flag = "traveler001" + MD5.get("secret").substring(0, 5);
        assertEquals(flag, setting().getSetting("flag"));
        waitUntil(login::isFinishing);
        assertTrue(new User(app()).login);

        MainActivity main = startMain();
        main.findViewById(R.id.layout_tab2).performClick();
        idle();
        View root = view(main);
        // Shown masked: first five chars, five stars, then from char 10 on, so "trave*****" and
        // the last 6 chars of the 16.
        assertEquals(flag.substring(0, 5) + "*****" + flag.substring(10), text(root, R.id.txt_flag));
        assertEquals("普通用户", text(root, R.id.txt_vip));
    }

    @Test
    public void formChecksModeAndPolicyLinks() {
        LoginActivity login = start(LoginActivity.class, null);
        fill(login, "", "secret", true);
        waitForAlert("用户名不能为空");
        fill(login, "someone", "", true);
        waitForAlert("密码不能为空");
        fill(login, "someone", "secret", false);
        waitForAlert("请先同意用户协议和数据隐私协议");
        // None of the rejected forms may have stored a flag.
        assertEquals("", setting().getSetting("flag"));

        View root = view(login);
        assertEquals("用户登录", text(root, R.id.txt_name));
        // Each click toggles the form between login and registration.
        root.findViewById(R.id.txt_info).performClick();
        assertEquals("用户注册", text(root, R.id.txt_name));
        assertEquals("注册", text(root, R.id.btn_login));
        root.findViewById(R.id.txt_info).performClick();
        assertEquals("登录", text(root, R.id.btn_login));

        root.findViewById(R.id.txt_policy).performClick();
        // The policy pages open with their file name at the end of the url extra.
        assertTrue(nextStarted().getStringExtra("url").endsWith("轨迹定位-用户协议.html"));
        root.findViewById(R.id.txt_privacy).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("轨迹定位-隐私协议.html"));
    }
}
