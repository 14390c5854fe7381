package com.bridevia.tracklocation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches MainActivity as the launcher does and prints its home screen.
 * Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        MainActivity main = start(MainActivity.class, null);
        settle(12);
        System.out.println("=== " + main.getString(R.string.app_name) + " ===");
        print(view(main));
        if (latestAlert() != null && latestAlert().isShowing()) {
            System.out.println("[dialog] " + alertMessage());
        }
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.length() > 0) System.out.println(t.getText());
            else if (t.getHint() != null) System.out.println("[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
