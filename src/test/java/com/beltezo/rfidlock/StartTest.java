package com.beltezo.rfidlock;

import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.SplashActivity;
import com.beltezo.rfidlock.activity.settings.ChangeServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The launcher: with no stored server address it asks for one, with one it opens the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void withoutServerAddressOpensServerChoice() {
        assertEquals(ChangeServerActivity.class, follow(launch(SplashActivity.class), 3000).getClass());
    }

    @Test
    public void withServerAddressOpensLogin() {
        storeServerAddress();
        assertEquals(LoginActivity.class, follow(launch(SplashActivity.class), 3000).getClass());
    }
}
