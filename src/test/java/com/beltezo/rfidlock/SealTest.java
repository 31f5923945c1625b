/*
 * Drives order creation and lock sealing through the app's screens under Robolectric, with the
 * camera shadowed by DeviceCamera, and then checks the outcome by querying the server directly
 * through api. Each test logs in with Phone.login, opens a home menu entry, clicks views to move
 * between screens, takes each newly started screen from Phone.next, and polls asynchronous work
 * with Phone.waitFor. api reads the key that login stored in the "user_info" preferences, so it is
 * only called after Phone.login. Records, photos and order status exist only on the server, so
 * they are read back with api once the screens report success.
 */
package com.beltezo.rfidlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.lock.LockGetLocationActivity;
import com.beltezo.rfidlock.activity.lock.LockLockListActivity;
import com.beltezo.rfidlock.activity.lock.LockLogisticListActivity;
import com.beltezo.rfidlock.activity.lock.LockNewLogisticActivity;
import com.beltezo.rfidlock.activity.lock.LockNoteActivity;
import com.beltezo.rfidlock.activity.lock.LockScanLockActivity;
import com.beltezo.rfidlock.activity.lock.LockScanNewOrderActivity;
import com.beltezo.rfidlock.activity.lock.LockTakePhotoActivity;
import com.beltezo.rfidlock.activity.lock.LockUploadActivity;
import com.beltezo.rfidlock.model.LockModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.camera.DeviceCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create an order (home grid 0) and seal locks onto it (grid 1) with the step screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class SealTest extends AppHost {

    @Before
    public void setUp() {
        // Called before every test, so each test can log in with Phone.login from this set-up
        // state.
        Phone.setUp();
    }

    @Test
    public void createOrderWithScannedNumber() throws Exception {
        MainActivity main = Phone.login("admin", "admin123");
        // Home grid entry 0 opens the order-creation screen.
        Phone.tapMenu(main, 0);
        LockNewLogisticActivity create = (LockNewLogisticActivity) Phone.next();
        // Tapping the order number opens the scanner; the QR text is lower case, and the assertion
        // after the scan expects the field to show it in upper case.
        create.findViewById(R.id.tvOrderNum).performClick();
        LockScanNewOrderActivity scan = (LockScanNewOrderActivity) Phone.next();
        Phone.showQr("so-2024-001");
        Phone.waitFor(() -> ((EditText) scan.findViewById(R.id.etOrderNum)).length() > 0);
        scan.findViewById(R.id.btnNextStep).performClick();
        // The scan screen's result is handed to the creation screen's onActivityResult explicitly,
        // with request code 0, because it is not delivered back here on its own.
        shadowOf(create).callOnActivityResult(0, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("SO-2024-001", text(create, R.id.tvOrderNum));
        // The plus button of the ordinary-lock counter raises the allowed count, which the server
        // is later expected to hold as maxOrdinaryLock 1.
        create.findViewById(R.id.ordinaryLockNumber).findViewById(R.id.iv_plus).performClick();
        create.findViewById(R.id.tvMore).performClick();
        ((EditText) create.findViewById(R.id.etSendName)).setText("Li Ming");
        save(create);
        // Saving is asynchronous, so the screen finishing is the signal to check the success
        // toast.
        Phone.waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // status=1 asks for open orders, and the first one returned is expected to be the order
        // just saved.
        JSONObject order = api("Logistic/index", "page=1&size=50&status=1").getJSONObject(0);
        assertEquals("SO-2024-001", order.getString("number"));
        assertEquals(1, order.getIntValue("maxOrdinaryLock"));
    }

    @Test
    public void orderNumberIsRequiredAndUnique() throws Exception {
        MainActivity main = Phone.login("admin", "admin123");
        // The order number is created through the API first, so the screen's save hits a
        // duplicate.
        api("Logistic/create", "number=SO-1&max_rfid=0&max_ordinary=1");
        Phone.tapMenu(main, 0);
        LockNewLogisticActivity create = (LockNewLogisticActivity) Phone.next();
        // An empty number is rejected on the phone, so the toast is checked at once without
        // waiting.
        save(create);
        assertEquals(create.getString(R.string.logistic_number_cant_be_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.tvOrderNum)).setText("SO-1");
        save(create);
        // Only the server detects the duplicate, so the test polls for the code_1104 text, and the
        // screen must stay open afterwards.
        Phone.waitFor(() -> create.getString(R.string.code_1104).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    @Test
    public void sealOrdinaryLockWithLocationPhotosAndNote() throws Exception {
        MainActivity main = Phone.login("admin", "admin123");
        // The id of the new order is kept for the Record/index query; addLock opens the newest
        // order, which is this one.
        int order = api("Logistic/create", "number=SO-7&max_rfid=0&max_ordinary=1").getJSONObject(0).getIntValue("id");
        LockScanLockActivity scan = (LockScanLockActivity) addLock(main);
        Phone.showQr("P0001");
        Phone.waitFor(() -> ((EditText) scan.findViewById(R.id.et_lock_num)).length() > 0);
        scan.findViewById(R.id.btn_next_step).performClick();

        LockGetLocationActivity location = (LockGetLocationActivity) Phone.next();
        location.findViewById(R.id.btnNextStep).performClick();
        // Next before any location fix is refused with loc_not_finish.
        assertEquals(location.getString(R.string.loc_not_finish), ShadowToast.getTextOfLatestToast());
        // The shown address joins country, city and street with no separators; the country text is
        // not one of these arguments.
        Phone.giveLocation(31.2304, 121.4737, "Nanjing Road", "Shanghai");
        location.findViewById(R.id.tv_refresh).performClick();
        Phone.waitFor(() -> text(location, R.id.tvLocation).equals("ChinaShanghaiNanjing Road"));
        location.findViewById(R.id.btnNextStep).performClick();

        LockTakePhotoActivity photo = (LockTakePhotoActivity) Phone.next();
        // The camera scene is a 64x48 image filled with the colour (200,30,40); the colour check
        // on the uploaded photos relies on these values.
        BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(new Color(200, 30, 40));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        DeviceCamera.show(red);
        // The shutter button is waited on until it becomes clickable before the first shot.
        Phone.waitFor(() -> photo.findViewById(R.id.btnTakePhoto).isClickable());
        // shots copies i because the lambda needs an effectively final value; each wait requires
        // the photo count to reach that shot's number before the next click.
        for (int i = 1; i <= 3; i++) {
            int shots = i;
            photo.findViewById(R.id.btnTakePhoto).performClick();
            Phone.waitFor(() -> photo.getPhotoCount() == shots);
        }
        // ivTwo opens the second photo on its own screen.
        photo.findViewById(R.id.ivTwo).performClick(); // full size, then retake
        Activity full = Phone.next();
        ((ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Request code 2 with the full-size screen's result code and no intent returns control to
        // the photo screen; one more shot is taken, then the test waits for getRePhoto to read -1
        // before the click that leads to the note screen.
        shadowOf(photo).callOnActivityResult(2, shadowOf(full).getResultCode(), null);
        photo.findViewById(R.id.btnTakePhoto).performClick();
        Phone.waitFor(() -> photo.getRePhoto() == -1);
        photo.findViewById(R.id.btnTakePhoto).performClick();

        LockNoteActivity note = (LockNoteActivity) Phone.next();
        ((EditText) note.findViewById(R.id.etNote)).setText("seal intact");
        note.findViewById(R.id.btnNextStep).performClick();
        LockUploadActivity upload = (LockUploadActivity) Phone.next();
        upload.findViewById(R.id.btnUpload).performClick();
        // The upload runs asynchronously; its AlertDialog is awaited, and its positive button
        // leads to the lock list.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LockLockListActivity list = (LockLockListActivity) Phone.next();
        // The lock list then shows a dialog whose message must be finish_close; dialogMessage
        // returns null until such a dialog exists.
        Phone.waitFor(() -> list.getString(R.string.finish_close).equals(dialogMessage()));
        // The sealed lock is read from list position 1.
        LockModel lock = (LockModel) ((ListView) list.findViewById(R.id.lvLockList)).getItemAtPosition(1);
        assertEquals("P0001", lock.getNumber());
        assertTrue(lock.isUploaded());
        // Record/index filtered by the order id returns the order with its record_list, whose
        // first entry is the lock just uploaded.
        JSONObject record = api("Record/index", "page=1&size=50&logistic_id=" + order).getJSONObject(0)
                .getJSONArray("record_list").getJSONObject(0);
        assertEquals("seal intact", record.getString("note"));
        assertEquals("ChinaShanghaiNanjing Road", record.getString("address"));
        assertEquals(31.2304, record.getDoubleValue("latitude"), 1e-6);
        JSONArray photos = record.getJSONArray("photo_list");
        assertEquals(3, photos.size());
        // Each stored photo is downloaded by its pic_path and the mean of each channel is compared
        // with the red scene; the thresholds leave room for small changes to the pixel values.
        for (int i = 0; i < 3; i++) {
            BufferedImage picture = ImageIO.read(new URL(base() + photos.getJSONObject(i).getString("pic_path")));
            long r = 0, gr = 0, b = 0;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    int rgb = picture.getRGB(x, y);
                    // Shifting binds tighter than &, so each line shifts first and then masks one
                    // 8-bit channel, e.g. 0xC81E28 >> 16 & 0xff = 0xC8 = 200.
                    r += rgb >> 16 & 0xff;
                    gr += rgb >> 8 & 0xff;
                    b += rgb & 0xff;
                }
            }
            // The pixel count is a long, matching the long channel sums it divides.
            long n = (long) picture.getWidth() * picture.getHeight();
            assertTrue("photo " + i + " shows the red scene", r / n > 150 && gr / n < 80 && b / n < 80);
        }
        // With its one allowed ordinary lock now sealed, the order is expected in the status=2
        // list with status 2.
        assertEquals(2, api("Logistic/index", "page=1&size=50&status=2").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void featureFlagsDecideTheSteps() throws Exception {
        MainActivity main = Phone.login("admin", "admin123");
        // The feature list holds seal with only the seal_note child, so after the scan the flow
        // goes straight to the note screen.
        app().getSharedPreferences("user_info", 0).edit().putString("feature",
                "[{\"app_id\":\"seal\",\"child_feature\":[{\"app_id\":\"seal_note\"}]}]").commit();
        int order = api("Logistic/create", "number=SO-8&max_rfid=0&max_ordinary=0").getJSONObject(0).getIntValue("id");
        LockScanLockActivity scan = (LockScanLockActivity) addLock(main);
        // Next with an empty lock number is refused with lock_num_empty.
        scan.findViewById(R.id.btn_next_step).performClick();
        assertEquals(scan.getString(R.string.lock_num_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) scan.findViewById(R.id.et_lock_num)).setText("P0002");
        scan.findViewById(R.id.btn_next_step).performClick();
        LockNoteActivity note = (LockNoteActivity) Phone.next(); // no location, no photos
        note.findViewById(R.id.btnNextStep).performClick();
        LockUploadActivity upload = (LockUploadActivity) Phone.next();
        assertEquals(View.GONE, upload.findViewById(R.id.llPhotos).getVisibility());
        upload.findViewById(R.id.btnUpload).performClick();
        // The upload dialog is only awaited, not clicked; the record is then read from the server.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        JSONObject record = api("Record/index", "page=1&size=50&logistic_id=" + order).getJSONObject(0)
                .getJSONArray("record_list").getJSONObject(0);
        assertEquals("P0002", record.getString("lock_number"));
        assertTrue(record.getJSONArray("photo_list").isEmpty());
    }

    @Test
    public void lockLimitsAndTypeTabs() throws Exception {
        MainActivity main = Phone.login("admin", "admin123");
        // SO-9 allows one ordinary lock, and binding an ordinary lock (type=2) through the API
        // fills it.
        int full = api("Logistic/create", "number=SO-9&max_rfid=0&max_ordinary=1").getJSONObject(0).getIntValue("id");
        api("Lock/bindToLogistic", "logistic_id=" + full + "&type=2&rfid=P0009"); // a new ordinary lock
        api("Logistic/create", "number=SO-10&max_rfid=1&max_ordinary=1");
        Phone.tapMenu(main, 1);
        LockLogisticListActivity orders = (LockLogisticListActivity) Phone.next();
        ListView rows = orders.findViewById(R.id.lvLogisticList);
        // The test waits for more than two rows so that both new orders have loaded.
        Phone.waitFor(() -> rows.getAdapter().getCount() > 2);
        // The list is newest first and SO-10 was created after SO-9, so SO-9 sits at position 1.
        rows.performItemClick(null, 1, 1); // SO-9, newest first
        LockLockListActivity list = (LockLockListActivity) Phone.next();
        ListView locks = list.findViewById(R.id.lvLockList);
        Phone.waitFor(() -> locks.getAdapter().getCount() > 1);
        // Adding a lock to a full order only shows more_than_largest_number; the null from
        // peekNextStartedActivity shows that no screen was started.
        list.findViewById(R.id.titleLockList).findViewById(R.id.tv_right_text_view).performClick();
        assertEquals(list.getString(R.string.more_than_largest_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // SO-10 may take an electronic lock: its scan screen opens on the electronic tab
        list.finish();
        // The order list is opened again from the home menu, and position 0 is SO-10.
        Phone.tapMenu(main, 1);
        orders = (LockLogisticListActivity) Phone.next();
        ListView rows2 = orders.findViewById(R.id.lvLogisticList);
        Phone.waitFor(() -> rows2.getAdapter().getCount() > 2);
        rows2.performItemClick(null, 0, 0);
        LockLockListActivity list2 = (LockLockListActivity) Phone.next();
        list2.findViewById(R.id.titleLockList).findViewById(R.id.tv_right_text_view).performClick();
        LockScanLockActivity scan = (LockScanLockActivity) Phone.next();
        // Page index 1 of the scan screen's ViewPager is expected because SO-10 has max_rfid=1.
        assertEquals(1, ((ViewPager) scan.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // ------------------------------------------------------------------ helpers

    /** From the home screen: the seal list, its newest order, then "add lock"; returns the scan screen. */
    private static Activity addLock(MainActivity main) {
        Phone.tapMenu(main, 1);
        LockLogisticListActivity orders = (LockLogisticListActivity) Phone.next();
        ListView rows = orders.findViewById(R.id.lvLogisticList);
        // More than one row is awaited; the newest order at row 0 is opened.
        Phone.waitFor(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(null, 0, 0);
        LockLockListActivity list = (LockLockListActivity) Phone.next();
        // The add button is pressed only after the lock list has stopped refreshing.
        Phone.waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        list.findViewById(R.id.titleLockList).findViewById(R.id.tv_right_text_view).performClick();
        return Phone.next();
    }

    private static void save(Activity create) {
        // Save is the right-hand text view of the title bar.
        create.findViewById(R.id.titleView).findViewById(R.id.tv_right_text_view).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or no standard message view, so a waitFor on it
        // keeps polling instead of throwing.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String base() {
        // The address is built from the port of server, which the tests share with AppHost.
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Asks the stand-in server with the key the app stored at login; returns data. */
    static JSONArray api(String path, String query) throws Exception {
        // Before login the key defaults to an empty string.
        String key = app().getSharedPreferences("user_info", 0).getString("key", "");
        URL url = new URL(base() + "index.php/Api/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // setDoOutput sends the query as the POST body, with the stored key appended last.
        c.setDoOutput(true);
        c.getOutputStream().write((query + "&key=" + key).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Object data = reply.get("data");
            // data can be an array or a single value; a single value is wrapped in a one-item
            // array so callers always use getJSONObject(0), and a missing data gives an array
            // holding null.
            return data instanceof JSONArray ? (JSONArray) data : new JSONArray(java.util.Collections.singletonList(data));
        }
    }
}
