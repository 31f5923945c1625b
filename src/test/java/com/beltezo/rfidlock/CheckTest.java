/*
 * Drives the guard's lock check and check-exception screens end to end: each test seals an order
 * through the company server's HTTP API, logs in through the splash and login screens, opens grid
 * cell 2 of the main screen and then types into fields and clicks views screen by screen. Screens
 * advance through next(), which takes the activity intent the app last started and launches it
 * with that intent, so extras reach the new screen. Dialogs are found by recording dialogs()
 * before the action and passing that count to alertAfter. Server state is read back afterwards by
 * posting to the same API with a cached admin key.
 */
package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltezo.rfidlock.activity.FullPhotoActivityWithoutRePhoto;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.SplashActivity;
import com.beltezo.rfidlock.activity.check.CheckExceptionContentActivity;
import com.beltezo.rfidlock.activity.check.CheckExceptionScanLockActivity;
import com.beltezo.rfidlock.activity.check.CheckGetLocationActivity;
import com.beltezo.rfidlock.activity.check.CheckLastRecordActivity;
import com.beltezo.rfidlock.activity.check.CheckLockListActivity;
import com.beltezo.rfidlock.activity.check.CheckNoteActivity;
import com.beltezo.rfidlock.activity.check.CheckScanLockActivity;
import com.beltezo.rfidlock.activity.check.CheckScanOrderActivity;
import com.beltezo.rfidlock.activity.check.CheckUploadActivity;
import com.beltezo.rfidlock.model.UploadModel;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking sealed locks (home grid 2) and reporting a check exception, as the guard does. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest extends AppHost {

    /**
     * Records come back newest first, so index 0 is the second lock's upload with its note and
     * index 1 is the first lock, made in round 1.
     */
    @Test
    public void checksEveryLockOfAnOrderAndFinishes() throws Exception {
        sealOrder("CK-1", "CK-1A", "CK-1B");
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        assertEquals(CheckScanLockActivity.class, scan.getClass());
        typeLock(scan, "CK-1A");
        // checkSteps leaves the phone on the lock list, which lists both locks of CK-1; row 2 is
        // the second lock because row 0 is the header.
        Activity list = checkSteps(next(), "first lock fine");
        assertEquals(CheckLockListActivity.class, list.getClass());
        Activity second = tapLock(list, 2);
        assertEquals(CheckScanLockActivity.class, second.getClass());
        typeLock(second, "CK-1B");
        // alertAfter scans from the newest dialog back, so the end-of-check prompt shown on the
        // list is found rather than the continue prompt of the upload step.
        int mark = dialogs();
        list = checkSteps(next(), "second lock fine");
        assertEquals("2/2", ((TextView) list.findViewById(R.id.ordinaryLockSize)).getText().toString());
        AlertDialog done = alertAfter(mark);
        assertEquals(str(R.string.is_end_check_in), message(done));
        // A fresh count, so the finish alert is looked for only among dialogs shown after the end
        // prompt was confirmed.
        mark = dialogs();
        click(done, AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.finish_check_in), message(alertAfter(mark)));
        JSONArray records = records("CK-1");
        assertEquals("2", records.getJSONObject(0).getString("process"));
        assertEquals("second lock fine", records.getJSONObject(0).getString("note"));
        assertEquals("CK-1A", records.getJSONObject(1).getString("lock_number"));
        assertEquals(1, records.getJSONObject(1).getIntValue("round"));
    }

    /**
     * The lock is checked through the API after the phone has reached its upload screen but before
     * the button is pressed, so the phone's own upload is the one the server answers with
     * code_1118.
     */
    @Test
    public void anUploadRefusedAsAnotherPhoneCheckedTheLockFirstCanBeRetried() throws Exception {
        int id = sealOrder("CK-8", "CK-8A", "CK-8B");
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        typeLock(scan, "CK-8A");
        Activity upload = toUpload(next(), "fine", CheckGetLocationActivity.class, CheckNoteActivity.class);
        checkByApi(id, "CK-8A", false);
        uploadIsRefused(upload);
    }

    @Test
    public void reportsACheckExceptionByLock() throws Exception {
        // Chooser item 1 of the title action opens the by-lock exception scan; item 0 opens the
        // by-order scan used in a later test.
        sealOrder("CK-2", "CK-2A");
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        choose(titleAction(scan, R.id.titleScanLockNumber), 1);
        Activity byLock = next();
        assertEquals(CheckExceptionScanLockActivity.class, byLock.getClass());
        typeLock(byLock, "CK-2A");
        Activity content = next();
        assertEquals(CheckExceptionContentActivity.class, content.getClass());
        // The upload screen returned by exceptionStep shows the order that the scanned lock
        // belongs to.
        assertEquals("CK-2", content(exceptionStep(content, "seal cut"), R.id.ttvOrderNumber));
    }

    @Test
    public void aRoundInProgressOffersANewRoundWhileUnderTheLimit() throws Exception {
        // CK-3A is checked with firstCheck through the API, so a round is open with one of its two
        // locks done when the phone scans CK-3B.
        int id = sealOrder("CK-3", "CK-3A", "CK-3B");
        checkByApi(id, "CK-3A", true);
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        int mark = dialogs();
        typeLock(scan, "CK-3B");
        AlertDialog rounds = alertAfter(mark);
        assertEquals(str(R.string.check_in_not_finish_tip), message(rounds));
        // All three buttons show because the open round is round 1 and the limit sent by
        // checkByApi is 2.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            assertEquals(View.VISIBLE, rounds.getButton(button).getVisibility());
        }
        click(rounds, AlertDialog.BUTTON_POSITIVE); // a new round
        checkSteps(next(), "new round");
        // Index 0 is the newest record, the one just uploaded after choosing a new round.
        assertEquals(2, records("CK-3").getJSONObject(0).getIntValue("round"));
    }

    @Test
    public void finishUnderTheLimitReportsTheExceptionAndStartsANewRound() throws Exception {
        // Choosing finish on the round prompt sends the phone to the location step, and
        // Logistic/find then reports status 0 where sealOrder left 2.
        int id = sealOrder("CK-7", "CK-7A", "CK-7B");
        checkByApi(id, "CK-7A", true);
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        int mark = dialogs();
        typeLock(scan, "CK-7B");
        click(alertAfter(mark), AlertDialog.BUTTON_NEGATIVE); // finish
        assertEquals(CheckGetLocationActivity.class, next().getClass());
        assertEquals(0, JSON.parseObject(post("Logistic/find", "number", "CK-7")).getIntValue("status"));
    }

    @Test
    public void atTheRoundLimitOnlyFinishIsOfferedAndItReportsTheException() throws Exception {
        // The three API checks leave round 2 open, which the round_limit of 2 makes the last one
        // allowed, so the prompt hides its positive button.
        int id = sealOrder("CK-4", "CK-4A", "CK-4B");
        checkByApi(id, "CK-4A", true);
        checkByApi(id, "CK-4B", false);
        checkByApi(id, "CK-4A", true); // round 2 of the company's 2 begins
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        int mark = dialogs();
        typeLock(scan, "CK-4B");
        AlertDialog rounds = alertAfter(mark);
        assertNotEquals(View.VISIBLE, rounds.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(rounds, AlertDialog.BUTTON_NEGATIVE); // finish
        // The scan screen finishes only after the server answers, so the test waits in real time
        // before reading the order status.
        waitFor(scan::isFinishing);
        assertEquals(0, JSON.parseObject(post("Logistic/find", "number", "CK-4")).getIntValue("status"));
    }

    /**
     * With CK-5A already checked in the open round, the neutral button toasts lock_already_upload
     * and opens the lock list.
     */
    @Test
    public void theLockListAndARepeatScanKeepToTheLocksOfTheRound() throws Exception {
        int id = sealOrder("CK-5", "CK-5A", "CK-5B");
        checkByApi(id, "CK-5A", true);
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        int mark = dialogs();
        typeLock(scan, "CK-5A");
        click(alertAfter(mark), AlertDialog.BUTTON_NEUTRAL); // this round: the lock is checked already
        assertEquals(str(R.string.lock_already_upload), toast());
        Activity list = next();
        assertEquals(CheckLockListActivity.class, list.getClass());
        Activity again = tapLock(list, 2);
        // An empty number is refused on the spot with lock_num_empty, before any request.
        typeLock(again, "");
        assertEquals(str(R.string.lock_num_empty), toast());
        // A screen opened from row 2 accepts only that row's lock, so typing CK-5A toasts
        // dont_operate_other_lock.
        typeLock(again, "CK-5A");
        assertEquals(str(R.string.dont_operate_other_lock), toast());
        // Here the title action shows no chooser and goes straight to the exception content, so
        // the returned dialog is null and ignored.
        titleAction(again, R.id.titleScanLockNumber);
        Activity content = next();
        assertEquals(CheckExceptionContentActivity.class, content.getClass());
        assertTrue(((UploadModel) content.getIntent().getSerializableExtra("upload_model")).isException());
    }

    /**
     * The order number is checked empty first, then unknown (code_1105 after a server reply), then
     * CK-6, which opens the lock list without its done button.
     */
    @Test
    public void byOrderTheLocksAreListedForTheExceptionWithTheLastRecordAtHand() throws Exception {
        sealOrder("CK-6", "CK-6A");
        Activity scan = openGridCell(loginToMain("guard", "guard123"), 2);
        choose(titleAction(scan, R.id.titleScanLockNumber), 0);
        Activity byOrder = next();
        assertEquals(CheckScanOrderActivity.class, byOrder.getClass());
        byOrder.findViewById(R.id.btnNextStep).performClick();
        assertEquals(str(R.string.order_num_empty), toast());
        ((EditText) byOrder.findViewById(R.id.etOrderNum)).setText("CK-NONE");
        byOrder.findViewById(R.id.btnNextStep).performClick();
        waitFor(() -> str(R.string.code_1105).equals(toast()));
        ((EditText) byOrder.findViewById(R.id.etOrderNum)).setText("CK-6");
        byOrder.findViewById(R.id.btnNextStep).performClick();
        Activity list = next();
        assertEquals(CheckLockListActivity.class, list.getClass());
        assertNotEquals(View.VISIBLE, list.findViewById(R.id.btnDone).getVisibility());
        // Row 1 is the only lock, as row 0 is the header.
        Activity content = tapLock(list, 1);
        assertEquals(CheckExceptionContentActivity.class, content.getClass());
        content.findViewById(R.id.btnNextStep).performClick();
        // Moving on with no exception text is refused with error_cant_be_empty.
        assertEquals(str(R.string.error_cant_be_empty), toast());
        content.findViewById(R.id.btnPreviewRecord).performClick();
        Activity last = next();
        assertEquals(CheckLastRecordActivity.class, last.getClass());
        // The last record loads over the network; the photo row shows once it has arrived, with
        // the note sealOrder wrote.
        waitFor(() -> last.findViewById(R.id.llPhotos).getVisibility() == View.VISIBLE);
        assertEquals("sealed", content(last, R.id.ttvNote));
        last.findViewById(R.id.ivOne).performClick();
        assertEquals(FullPhotoActivityWithoutRePhoto.class, next().getClass());
    }

    // ------------------------------------------------------------------ helpers, also used by OpenTest

    private static String adminKey;
    /**
     * Port of the server the cached key was obtained from; a different port means AppHost has
     * started another server, and the key is fetched again.
     */
    private static int adminKeyPort;

    /** Posts to the stand-in as the app does (form fields plus the key) and returns the reply's data. */
    static String post(String path, String... fields) throws Exception {
        // The key is always the first field, empty before login; fields are taken in name and
        // value pairs, so an odd count would index past the end.
        StringBuilder body = new StringBuilder("key=").append(adminKey == null ? "" : adminKey);
        for (int i = 0; i < fields.length; i += 2) {
            // Only values are URL-encoded; names are appended as given.
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/index.php/Api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-zero code throws with the path and the whole reply; the data field is returned as
        // text for callers to parse.
        JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (reply.getIntValue("code") != 0) {
            throw new IllegalStateException(path + ": " + reply);
        }
        return reply.getString("data");
    }

    /** An order sealed through the stand-in's API as the app seals: created, locks bound, each sealed with a record (three photos), done. */
    static int sealOrder(String number, String... locks) throws Exception {
        // Logs in as the company admin once per server and reuses the key for every later call.
        if (adminKey == null || adminKeyPort != server.getPort()) {
            // Cleared before the login post so that it sends an empty key and not one from an
            // earlier server.
            adminKey = null;
            adminKeyPort = server.getPort();
            adminKey = JSON.parseObject(post("User/login", "company_name", "100001", "username", "admin", "password", "admin123"))
                    .getJSONObject("user").getString("key");
        }
        int id = JSON.parseObject(post("Logistic/create", "number", number, "max_rfid", "0", "max_ordinary", "0")).getIntValue("id");
        for (String lock : locks) {
            // Each lock is bound to the order and then given a record with process 1, a location,
            // the note sealed and three photos.
            post("Lock/bindToLogistic", "logistic_id", "" + id, "type", "2", "rfid", lock);
            post("Record/upload", "lock_rfid", lock, "logistic_id", "" + id, "process", "1", "latitude", "31.2", "longitude", "121.5",
                    "address", "Dock 3", "note", "sealed", "lock_status", "0", "exception_note", "", "photo_list", photos());
        }
        // Status 2 is what the finish tests later see replaced by 0.
        post("Logistic/changeStatus", "logistic_id", "" + id, "status", "2");
        return id;
    }

    /**
     * A blank 30 by 40 RGB image written as JPEG, put in a data URI, and the same object repeated
     * three times in a JSON array.
     */
    private static String photos() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String one = "{\"pic_base64\":\"data:image/jpg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}";
        return "[" + one + "," + one + "," + one + "]";
    }

    /**
     * From the app's start: the splash, the login with this user, the main screen. The phone has granted
     * location and camera; the location service the main screen starts
     * (AMap here, without Play services) runs and has a GPS fix.
     */
    static Activity loginToMain(String user, String password) {
        // The server address is stored before the splash starts so the app talks to this test's
        // server.
        storeServerAddress();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Up to 3 seconds of main-looper time for the splash to start the login screen.
        Activity login = follow(launch(SplashActivity.class), 3000);
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText("100001");
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        Intent service;
        // Drains every service the app asked to start; only LocationService is created and given
        // one start command, others are dropped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
            }
        }
        // A GPS location is posted to the location manager so the location service has a position
        // for the check steps.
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
        // The view comes from the grid's adapter and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next();
    }

    /** Waits (real time, for the network) until the app starts an activity, then starts that one. */
    static Activity next() {
        // One-element array because the lambda can only capture effectively final variables.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is consumed but not kept, and the wait goes on.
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
    static Activity checkSteps(Activity location, String note) {
        return recordSteps(location, note, CheckGetLocationActivity.class, CheckNoteActivity.class, CheckUploadActivity.class);
    }

    /** The record steps of check or open, on these screens: location, note, upload; back on the lock list. */
    static Activity recordSteps(Activity location, String note, Class<?> locationType, Class<?> noteType, Class<?> uploadType) {
        // The dialog count is taken before the upload is pressed so alertAfter finds the continue
        // prompt and not an earlier dialog.
        Activity upload = toUpload(location, note, locationType, noteType);
        assertEquals(uploadType, upload.getClass());
        int mark = dialogs();
        upload.findViewById(R.id.btnUpload).performClick();
        click(alertAfter(mark), AlertDialog.BUTTON_POSITIVE); // is_continued_check_in
        // After the continue prompt the app starts the lock list, which is returned.
        return next();
    }

    /** The location and note steps of check or open; returns the upload screen. */
    static Activity toUpload(Activity location, String note, Class<?> locationType, Class<?> noteType) {
        assertEquals(locationType, location.getClass());
        // The location screen accepts the position already posted by loginToMain.
        location.findViewById(R.id.btnNextStep).performClick();
        Activity noteStep = next();
        assertEquals(noteType, noteStep.getClass());
        ((EditText) noteStep.findViewById(R.id.etNote)).setText(note);
        noteStep.findViewById(R.id.btnNextStep).performClick();
        return next();
    }

    /** An upload the stand-in refuses: its message shows and the button takes a retry. */
    static void uploadIsRefused(Activity upload) {
        // Cleared so the wait below ends on the refusal's toast and not on an earlier one.
        ShadowToast.reset();
        upload.findViewById(R.id.btnUpload).performClick();
        // The button stays unclickable while the request is in flight and becomes clickable again
        // after the refusal.
        assertFalse(upload.findViewById(R.id.btnUpload).isClickable());
        waitFor(() -> toast() != null);
        assertEquals(str(R.string.code_1118), toast());
        assertTrue(upload.findViewById(R.id.btnUpload).isClickable());
    }

    /**
     * The exception steps after the content screen: the text, the location, the photo screen left by its
     * ignore action (no photo feature), the upload and its success dialog. Returns the upload screen.
     */
    static Activity exceptionStep(Activity content, String text) throws Exception {
        ((EditText) content.findViewById(R.id.etExceptionContent)).setText(text);
        content.findViewById(R.id.btnNextStep).performClick();
        Activity location = next();
        location.findViewById(R.id.btnNextStep).performClick();
        Activity photo = next();
        // The photo screen is left through its title action without taking a photo.
        titleAction(photo, R.id.titleTakePhoto);
        Activity upload = next();
        int mark = dialogs();
        upload.findViewById(R.id.btnUpload).performClick();
        AlertDialog success = alertAfter(mark);
        assertEquals(str(R.string.exception_upload_success), message(success));
        click(success, AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog finishes the upload screen.
        assertTrue(upload.isFinishing());
        return upload;
    }

    /** Taps a row of the lock list (0 is its header) once the list has loaded, and returns the screen it opens. */
    static Activity tapLock(Activity list, int row) {
        ListView locks = list.findViewById(R.id.lvLockList);
        // Rows come from the server, so the wait ends once the adapter has more rows than the
        // index asked for.
        waitFor(() -> locks.getAdapter().getCount() > row);
        locks.performItemClick(locks.getAdapter().getView(row, null, locks), row, row);
        return next();
    }

    /** Presses the title's right-hand action; returns the chooser it shows, if any. */
    static AlertDialog titleAction(Activity screen, int title) {
        int mark = dialogs();
        screen.findViewById(title).findViewById(R.id.tv_right_text_view).performClick();
        // Idling the main looper lets the click's posted work show the chooser before dialogs are
        // counted again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog at index mark is the first shown after the press; null when none was shown.
        return dialogs() > mark ? (AlertDialog) ShadowDialog.getShownDialogs().get(mark) : null;
    }

    static void choose(AlertDialog chooser, int item) {
        // No row view is passed; the list's click listener gets only the position and id.
        chooser.getListView().performItemClick(null, item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String content(Activity screen, int topTip) {
        // The top tip is a compound view whose text sits in its tv_content child.
        return ((TextView) screen.findViewById(topTip).findViewById(R.id.tv_content)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String str(int res) {
        return app().getString(res);
    }

    /** The order's records on the stand-in, newest first. */
    static JSONArray records(String order) throws Exception {
        // record_list of the order's data, newest first, as the check tests read it.
        return JSON.parseObject(post("Record/index", "logistic_number", order)).getJSONArray("record_list");
    }

    /** A lock checked through the stand-in's API as the app checks one: the first of a visit asks firstCheck. */
    static void checkByApi(int order, String lock, boolean first) throws Exception {
        // firstCheck comes only before the first record of a visit and sends a round limit of 2,
        // which the round tests count against.
        if (first) {
            post("Logistic/firstCheck", "type", "2", "rfid", lock, "process", "2", "round_limit", "2");
        }
        // Process 2 is the value the phone's own check upload is asserted to store; this record
        // has no photos.
        post("Record/upload", "lock_rfid", lock, "logistic_id", "" + order, "process", "2", "latitude", "31.2", "longitude", "121.5",
                "address", "", "note", "checked", "lock_status", "0", "exception_note", "");
    }

    /** How many dialogs the app has shown so far. */
    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits (real time) for an alert dialog shown after the first `since` dialogs, and returns it. */
    static AlertDialog alertAfter(int since) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Scans from the newest dialog down to index since and stops at the first alert still
            // showing.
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
        // Idling runs whatever the button's handler posted to the main looper before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Text of the latest toast, or null when none has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }
}
