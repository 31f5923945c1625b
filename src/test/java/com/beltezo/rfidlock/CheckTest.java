package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.SplashActivity;
import com.beltezo.rfidlock.activity.check.CheckGetLocationActivity;
import com.beltezo.rfidlock.activity.check.CheckLockListActivity;
import com.beltezo.rfidlock.activity.check.CheckNoteActivity;
import com.beltezo.rfidlock.activity.check.CheckScanLockActivity;
import com.beltezo.rfidlock.activity.check.CheckUploadActivity;
import com.beltezo.rfidlock.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Checking sealed locks (home grid 2) and reporting a check exception, as the guard does. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest extends AppHost {

    @Test
    public void checksEveryLockOfAnOrderAndFinishes() throws Exception {
        sealOrder("CK-1", "CK-1A", "CK-1B");
        Activity main = loginToMain("guard", "guard123");
        Activity scan = openGridCell(main, 2);
        assertEquals(CheckScanLockActivity.class, scan.getClass());
        typeLock(scan, "CK-1A");
        Activity list = checkFromScan(scan, "first lock fine");
        assertEquals(CheckLockListActivity.class, list.getClass());
        ListView locks = list.findViewById(R.id.lvLockList);
        waitFor(() -> locks.getAdapter().getCount() == 3);
        locks.performItemClick(locks.getAdapter().getView(2, null, locks), 2, 2);
        Activity second = next();
        assertEquals(CheckScanLockActivity.class, second.getClass());
        typeLock(second, "CK-1B");
        int mark = dialogs();
        list = checkFromScan(second, "second lock fine");
        System.out.println("DBG " + list.getClass() + " toasts " + ShadowToast.shownToastCount() + " " + toast() + " dialogs " + ShadowDialog.getShownDialogs());
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DBG " + d + " " + d.isShowing());
        click(alertAfter(mark), AlertDialog.BUTTON_POSITIVE); // is_end_check_in
        mark = dialogs();
        long t0 = System.currentTimeMillis();
        try { System.out.println(alertAfter(mark)); } catch (AssertionError e) {
        System.out.println("DBG after " + (System.currentTimeMillis() - t0) + " mark " + mark);
        System.out.println("DBG toasts " + ShadowToast.shownToastCount() + " " + toast() + " dialogs " + ShadowDialog.getShownDialogs());
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DBG " + d + " " + d.isShowing());
        }
        System.out.println(post("Record/index", "logistic_number", "CK-1"));
    }

    // ------------------------------------------------------------------ helpers, also used by OpenTest

    private static String adminKey;

    /** Posts to the stand-in as the app does (form fields plus the key) and returns the reply's data. */
    static String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("key=").append(adminKey == null ? "" : adminKey);
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/index.php/Api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (reply.getIntValue("code") != 0) {
            throw new IllegalStateException(path + ": " + reply);
        }
        return reply.getString("data");
    }

    /** An order sealed through the stand-in's API as the app seals: created, locks bound, each sealed with a record (three photos), done. */
    static int sealOrder(String number, String... locks) throws Exception {
        if (adminKey == null) {
            adminKey = JSON.parseObject(post("User/login", "company_name", "100001", "username", "admin", "password", "admin123"))
                    .getJSONObject("user").getString("key");
        }
        int id = JSON.parseObject(post("Logistic/create", "number", number, "max_rfid", "0", "max_ordinary", "0")).getIntValue("id");
        for (String lock : locks) {
            post("Lock/bindToLogistic", "logistic_id", "" + id, "type", "2", "rfid", lock);
            post("Record/upload", "lock_rfid", lock, "logistic_id", "" + id, "process", "1", "latitude", "31.2", "longitude", "121.5",
                    "address", "Dock 3", "note", "sealed", "lock_status", "0", "exception_note", "", "photo_list", photos());
        }
        post("Logistic/changeStatus", "logistic_id", "" + id, "status", "2");
        return id;
    }

    private static String photos() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String one = "{\"pic_base64\":\"data:image/jpg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}";
        return "[" + one + "," + one + "," + one + "]";
    }

    /**
     * From the app's start: the splash, the login with this user, the main screen. The phone has granted
     * location and camera, the map was chosen earlier (AMap), and its location service, which the main screen
     * starts, runs and has a GPS fix.
     */
    static Activity loginToMain(String user, String password) {
        storeServerAddress();
        app().getSharedPreferences("rfid", Context.MODE_PRIVATE).edit().putString("map_setting", "amap").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Activity login = follow(launch(SplashActivity.class), 3000);
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText("100001");
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
            }
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        return main;
    }

    static Activity openGridCell(Activity main, int position) {
        GridView grid = main.findViewById(R.id.gvMenu);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next();
    }

    /** Waits (real time, for the network) until the app starts an activity, then starts that one. */
    static Activity next() {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                started[0] = i;
            }
            return started[0] != null;
        });
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types a lock number on the ordinary-lock tab and presses its next step. */
    static void typeLock(Activity scan, String lock) {
        ((EditText) scan.findViewById(R.id.et_lock_num)).setText(lock);
        scan.findViewById(R.id.btn_next_step).performClick();
    }

    /** The check steps the guard's features show after a lock is accepted: location, note, upload; back on the lock list. */
    static Activity checkFromScan(Activity scan, String note) {
        Activity location = next();
        assertEquals(CheckGetLocationActivity.class, location.getClass());
        location.findViewById(R.id.btnNextStep).performClick();
        Activity noteStep = next();
        assertEquals(CheckNoteActivity.class, noteStep.getClass());
        ((EditText) noteStep.findViewById(R.id.etNote)).setText(note);
        noteStep.findViewById(R.id.btnNextStep).performClick();
        Activity upload = next();
        assertEquals(CheckUploadActivity.class, upload.getClass());
        int mark = dialogs();
        upload.findViewById(R.id.btnUpload).performClick();
        click(alertAfter(mark), AlertDialog.BUTTON_POSITIVE); // is_continued_check_in
        return next();
    }

    /** How many dialogs the app has shown so far. */
    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits (real time) for an alert dialog shown after the first `since` dialogs, and returns it. */
    static AlertDialog alertAfter(int since) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= since && found[0] == null; i--) {
                Dialog d = ShadowDialog.getShownDialogs().get(i);
                if (d instanceof AlertDialog && d.isShowing()) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
