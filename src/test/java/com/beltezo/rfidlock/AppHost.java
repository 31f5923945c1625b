package com.beltezo.rfidlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.CompanyServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a phone would: the stand-in company server on loopback, activities started from intents. */
public abstract class AppHost {

    protected static CompanyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CompanyServer.start(0, Paths.get("stubs/server/data.json"));
    }

    /** LocalBroadcastManager keeps one instance per process: a new phone starts with none, not the last test's receivers. */
    @Before
    public void newLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own setting: the stored server address (prefs rfid/address), pointed at the stand-in. */
    protected static void storeServerAddress() {
        app().getSharedPreferences("rfid", Context.MODE_PRIVATE).edit()
                .putString("address", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass on the main looper, for up to ms, until the app starts another activity; returns that one, started. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from, long ms) {
        Intent next = null;
        for (long t = 0; t < ms && next == null; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch((Class<Activity>) type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, in real time, for the network threads while running the main looper, until done holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
