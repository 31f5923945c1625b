package com.beltezo.rfidlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltezo.rfidlock.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as a phone would: RFIDApplication and the launcher
 * activity, with the company server's stand-in on loopback. Prints the screen it reaches.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.address=stub]
 * With -Dapp.address=stub the stored server address points at the stand-in (else none is stored).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHost {

    @Test
    public void start() {
        if ("stub".equals(System.getProperty("app.address"))) {
            storeServerAddress();
        }
        Activity screen = launch(SplashActivity.class);
        screen = follow(screen, 5000);
        System.out.println(describe(screen));
    }

    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
