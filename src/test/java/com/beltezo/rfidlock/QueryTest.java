/*
 * Runs the query screens end to end under Robolectric against the HTTP server whose port AppHost's
 * server field gives. Before any test runs, prepareRecords seeds that server through api() as the
 * admin: two sealed orders (Q-100 with a full record and three photos, Q-200 with a bare record),
 * Q-300 with no record, and fifty more orders, 53 in all. Each test logs in as guard and opens the
 * query form through openQuery, fills it, clicks Query and follows each activity the click starts.
 * It then waits with waitFor until rows or a toast appear. The helpers below read list rows, texts
 * and shown bitmaps, and pick statuses and dates in the form's dialogs.
 */
package com.beltezo.rfidlock;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.toolbox.NetworkImageView;
import com.beltezo.rfidlock.activity.FullPhotoActivityWithoutRePhoto;
import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.query.LockRecordDetailActivity;
import com.beltezo.rfidlock.activity.query.LockRecordListActivity;
import com.beltezo.rfidlock.activity.query.LogisticRecordListActivity;
import com.beltezo.rfidlock.activity.query.QueryActivity;
import com.beltezo.rfidlock.customview.LoadMoreListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: query records by number or by status and seal-date range, pages of 50, record detail with map and photos. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest extends AppHost {

    /** The records to find, made as the app makes them: order, lock bound, seal record with 3 photos, seal done. */
    @BeforeClass
    public static void prepareRecords() throws Exception {
        // The session key returned here is sent with every later seeding call.
        String key = api("User/login", "", "company_name", "100001", "username", "admin", "password", "admin123")
                .getJSONObject("data").getJSONObject("user").getString("key");
        // The new order's id is read from the data object, because the bind, upload and status
        // calls name the order by id.
        int orderId = api("Logistic/create", key, "number", "Q-100", "max_rfid", "0", "max_ordinary", "1")
                .getJSONObject("data").getIntValue("id");
        api("Lock/bindToLogistic", key, "logistic_id", "" + orderId, "type", "2", "rfid", "P0001");
        // Three JPEGs 40, 50 and 60 pixels wide and all 30 high; the detail test tells them apart
        // only by width.
        String photos = "[" + photo(40) + "," + photo(50) + "," + photo(60) + "]";
        // The latitude 31.2 and longitude 121.5 sent here are what the detail test reads back from
        // the map marker.
        api("Record/upload", key, "lock_rfid", "P0001", "logistic_id", "" + orderId, "process", "1", "latitude", "31.2",
                "longitude", "121.5", "address", "Pier 7, Shanghai", "note", "seal intact", "lock_status", "0",
                "exception_note", "", "photo_list", photos);
        // Status 2 is the value the status and day test picks at position 2 of the status sheet.
        api("Logistic/changeStatus", key, "logistic_id", "" + orderId, "status", "2");
        // an order sealed with a bare record (no address, note or photos)
        int bare = api("Logistic/create", key, "number", "Q-200", "max_rfid", "0", "max_ordinary", "1")
                .getJSONObject("data").getIntValue("id");
        api("Lock/bindToLogistic", key, "logistic_id", "" + bare, "type", "2", "rfid", "P0002");
        // Coordinates 0.0, an empty address and note, and no photo_list parameter; the bare-record
        // test expects the map, address, note and photos all hidden for this record.
        api("Record/upload", key, "lock_rfid", "P0002", "logistic_id", "" + bare, "process", "1", "latitude", "0.0",
                "longitude", "0.0", "address", "", "note", "", "lock_status", "0", "exception_note", "");
        api("Logistic/changeStatus", key, "logistic_id", "" + bare, "status", "2");
        // an order with no record, and 50 more unsealed orders: 53 orders in all
        api("Logistic/create", key, "number", "Q-300", "max_rfid", "0", "max_ordinary", "0");
        // Orders B-0 to B-49; with Q-100, Q-200 and Q-300 that makes 53, so the paging test gets
        // one page of 50 and then a page of 3.
        for (int i = 0; i < 50; i++) {
            api("Logistic/create", key, "number", "B-" + i, "max_rfid", "0", "max_ordinary", "0");
        }
    }

    /**
     * P0001 is bound only to Q-100, so the lock query must return exactly one record row.
     */
    @Test
    public void queryByLockNumberShowsRecordDetailWithMapAndPhotos() {
        QueryActivity query = openQuery();
        ((EditText) query.findViewById(R.id.etLockNum)).setText("P0001");
        query.findViewById(R.id.btnQuery).performClick();
        LockRecordListActivity list = (LockRecordListActivity) follow(query, 100);
        ListView records = list.findViewById(R.id.lvRecordList);
        // rows() leaves out footer views, so a footer shown while loading does not count as a
        // record.
        waitFor(() -> rows(records) > 0);
        assertEquals(1, rows(records));

        // tap() returns the list activity whose row was clicked, and follow then yields the detail
        // screen that the click started.
        LockRecordDetailActivity detail = (LockRecordDetailActivity) follow(tap(records, 0), 100);
        waitFor(() -> text(detail, R.id.tvLockNumber).length() > 0);
        assertEquals("Q-100", text(detail, R.id.tvLogisticNumber));
        assertEquals("P0001", text(detail, R.id.tvLockNumber));
        assertEquals("Pier 7, Shanghai", text(detail, R.id.tvAddress));
        // The note sits in a compound view, so its inner tv_content is read; contains() is used
        // rather than equality on the whole text.
        assertTrue(((TextView) detail.findViewById(R.id.ttvNote).findViewById(R.id.tv_content)).getText().toString()
                .contains("seal intact"));
        MapView map = detail.findViewById(R.id.aMapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The first marker on the map must carry the uploaded coordinates, compared to within
        // 1e-6.
        LatLng marker = map.getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(31.2, marker.latitude, 1e-6);
        assertEquals(121.5, marker.longitude, 1e-6);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.llPhotos).getVisibility());
        int[] ids = {R.id.ivOne, R.id.ivTwo, R.id.ivThree};
        // Photo i is expected at width 40 + 10 * i, so ivOne, ivTwo and ivThree must show 40, 50
        // and 60 pixels, the upload order.
        for (int i = 0; i < 3; i++) {
            NetworkImageView photo = detail.findViewById(ids[i]);
            waitFor(() -> { // Volley's ImageLoader hands images out in batches 100 ms apart
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // shown() is null until a BitmapDrawable is set; height 30 is shared by all three
                // seeded photos, so the width check below tells which photo arrived.
                return shown(photo) != null && shown(photo).getHeight() == 30;
            });
            assertEquals(40 + 10 * i, shown(photo).getWidth());
            photo.performClick();
            // Clicking a photo must open the full-photo screen showing the same bitmap, checked by
            // width through the content frame's first child.
            Activity full = follow(detail, 100);
            assertEquals(FullPhotoActivityWithoutRePhoto.class, full.getClass());
            assertEquals(40 + 10 * i, shown(full.findViewById(android.R.id.content)).getWidth());
        }
    }

    @Test
    public void queryByStatusAndDayFindsSealedOrdersThenTheirRecords() {
        // A zone where the local day differs from the UTC day now, at least an hour from local midnight:
        // only a range converted to UTC bounds holds the seal time.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12. At 11:00 UTC the local time is 01:00 the
        // next day; at 10:00 UTC it is 22:00 the previous day. Both keep at least an hour from
        // local midnight.
        TimeZone.setDefault(TimeZone.getTimeZone(hour >= 11 ? "Etc/GMT-14" : "Etc/GMT+12"));
        try {
            queryTodayInProgressThenRecords();
        } finally {
            // Restoring the default zone keeps the shifted zone out of later tests.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Runs under the shifted default zone, so the "today" chosen below is the local day, not the
     * UTC day.
     */
    private static void queryTodayInProgressThenRecords() {
        QueryActivity query = openQuery();
        pickStatus(query, 2); // in progress
        // Only the start day is set; the end day keeps whatever the form shows.
        pickDate(query, R.id.llStartTime, 0);
        query.findViewById(R.id.btnQuery).performClick();
        LogisticRecordListActivity orders = (LogisticRecordListActivity) follow(query, 100);
        ListView list = orders.findViewById(R.id.lvLogisticList);
        waitFor(() -> rows(list) > 0);
        // Q-200 is expected before Q-100, the reverse of their seeding order.
        assertEquals("Q-200 Q-100", numbers(list, R.id.tv_order_number));

        // Row 1 is Q-100; its record list shows the order number in the header and one row for
        // P0001.
        LockRecordListActivity records = (LockRecordListActivity) follow(tap(list, 1), 100);
        ListView recordList = records.findViewById(R.id.lvRecordList);
        waitFor(() -> rows(recordList) > 0);
        assertEquals("Q-100", text(records, R.id.tvLogisticNumber));
        assertEquals("P0001", numbers(recordList, R.id.tv_lock_rfid));
    }

    @Test
    public void statusOrDaysWithoutSealedOrdersSayNoMoreRecord() {
        QueryActivity query = openQuery();
        // The query with the state at sheet position 1 and the form's default days is expected to
        // list no order.
        pickStatus(query, 1); // exception
        // Toasts are cleared before each click, so the toast asserted afterwards comes from this
        // query.
        ShadowToast.reset();
        query.findViewById(R.id.btnQuery).performClick();
        assertEmptyLogisticList(follow(query, 100));

        pickStatus(query, 2);
        // A range from three days ago to two days ago leaves out today, the day all seeded orders
        // were sealed.
        pickDate(query, R.id.llStartTime, -3);
        pickDate(query, R.id.llEndTime, -2); // the orders were sealed today
        ShadowToast.reset();
        query.findViewById(R.id.btnQuery).performClick();
        assertEmptyLogisticList(follow(query, 100));
    }

    @Test
    public void ordersLoadInPagesOfFiftyUntilNoMoreRecord() {
        QueryActivity query = openQuery(); // all states, last month to today: 53 orders
        query.findViewById(R.id.btnQuery).performClick();
        LoadMoreListView list = follow(query, 100).findViewById(R.id.lvLogisticList);
        waitFor(() -> rows(list) > 0);
        // The first page stops at 50 of the 53 orders.
        assertEquals(50, rows(list));
        scrollToEnd(list);
        // Scrolling to the end loads the next page, which adds the remaining 3 rows.
        waitFor(() -> rows(list) > 50);
        assertEquals(53, rows(list));
        ShadowToast.reset();
        // A third scroll finds nothing more: it toasts no_more_record and the row count stays 53.
        scrollToEnd(list);
        assertEquals(app().getString(R.string.no_more_record), ShadowToast.getTextOfLatestToast());
        assertEquals(53, rows(list));
    }

    @Test
    public void recordQueriesReportUnknownLockAndOrderWithoutRecords() {
        // P0099 was never bound, so the server's answer is shown as the code_1109 message.
        QueryActivity query = openQuery();
        ((EditText) query.findViewById(R.id.etLockNum)).setText("P0099");
        ShadowToast.reset();
        query.findViewById(R.id.btnQuery).performClick();
        Activity list = follow(query, 100);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.code_1109), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) query.findViewById(R.id.etLockNum)).setText("");
        ((EditText) query.findViewById(R.id.etOrderNum)).setText("Q-300");
        query.findViewById(R.id.btnQuery).performClick();
        // The query screen stays open, so this second click starts a fresh list activity, which is
        // followed again.
        list = follow(query, 100);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.no_more_record), ShadowToast.getTextOfLatestToast());
        // Q-300 has no record, yet its record list still shows the order number in the header and
        // zero rows.
        assertEquals("Q-300", text(list, R.id.tvLogisticNumber));
        assertEquals(0, rows(list.findViewById(R.id.lvRecordList)));
    }

    @Test
    public void recordWithoutAddressNoteOrPhotosShowsNeitherMapNoteNorPhotos() {
        QueryActivity query = openQuery();
        ((EditText) query.findViewById(R.id.etOrderNum)).setText("Q-200");
        query.findViewById(R.id.btnQuery).performClick();
        ListView records = follow(query, 100).findViewById(R.id.lvRecordList);
        waitFor(() -> rows(records) > 0);
        LockRecordDetailActivity detail = (LockRecordDetailActivity) follow(tap(records, 0), 100);
        waitFor(() -> text(detail, R.id.tvLockNumber).length() > 0);
        assertEquals("P0002", text(detail, R.id.tvLockNumber));
        // Address row, map, note and photo strip must all be GONE, not just empty.
        for (int id : new int[]{R.id.rlAddress, R.id.aMapView, R.id.ttvNote, R.id.llPhotos}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
    }

    /**
     * Waits for the first toast after the click, checks it is no_more_record, then checks the
     * order list has no rows.
     */
    private static void assertEmptyLogisticList(Activity orders) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.no_more_record), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(orders.findViewById(R.id.lvLogisticList)));
    }

    private static Bitmap shown(View v) {
        // For a ViewGroup such as the content frame, only its first child is examined, and that
        // child must be an ImageView.
        if (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        Drawable d = ((ImageView) v).getDrawable();
        // Returns null while the drawable is not a BitmapDrawable, so the callers keep waiting.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen and taps Query (grid 4) on the home page. */
    private static QueryActivity openQuery() {
        // Cell 4 of the home grid opens the query screen; follow takes the activity that tap
        // started.
        return (QueryActivity) follow(tap(openMain().findViewById(R.id.gvMenu), 4), 100);
    }

    /** Logs in as guard (appquery) through the login screen; returns the home page. */
    static MainActivity openMain() {
        // Location permissions are granted before launch, so the app sees them as held from its
        // first screen on.
        storeServerAddress();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText("100001");
        ((EditText) login.findViewById(R.id.etUsername)).setText("guard");
        ((EditText) login.findViewById(R.id.etPassword)).setText("guard123");
        login.findViewById(R.id.btnLogin).performClick();
        // The login click starts the home screen only once the server has replied, so this waits
        // for a queued activity before following it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (MainActivity) follow(login, 100);
    }

    /** Picks the n-th state in the status sheet. */
    private static void pickStatus(QueryActivity query, int n) {
        query.findViewById(R.id.rlStatus).performClick();
        // Clicking rlStatus shows a dialog; its ListView is found by type in the dialog's decor
        // view, and row n is clicked.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), n);
    }

    /** Picks today plus days in the date dialog of the given row. */
    private static void pickDate(QueryActivity query, int row, int days) {
        query.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.getInstance uses the default zone, so under the zone set by the status and day
        // test, "today" is that zone's day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button commits the date; idling the main looper then lets the form's
        // handler update before the next step.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user scrolls the list to its end and lets go. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row moves the list to its end before the idle scroll state is
        // reported.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int rows(ListView list) {
        // Example: 50 records plus one footer give a count of 51 and a result of 50.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The texts of one view in every row, space-separated. */
    private static String numbers(ListView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Rows come from fresh adapter views rather than the list's children, so rows scrolled
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in child order; returns the first view of the type, or null when none
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T hit = find(((ViewGroup) v).getChildAt(i), type);
            if (hit != null) return hit;
        }
        return null;
    }

    static Activity tap(android.widget.AdapterView<?> v, int position) {
        // A fresh row view from the adapter is passed, with position also used as the id.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        // The activity holding the AdapterView is returned, so callers can follow the activity
        // started from it.
        return (Activity) v.getContext();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String photo(int width) throws Exception {
        // Every photo is 30 pixels high; only the width varies.
        BufferedImage img = new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        // Wraps the JPEG as a base64 data URI in a pic_base64 object, one entry of the photo_list
        // JSON array.
        return "{\"pic_base64\":\"data:image/jpg;base64," + Base64.getEncoder().encodeToString(out.toByteArray()) + "\"}";
    }

    /** A POST as the app sends it: form-encoded, with the session key; fails unless code is 0. */
    private static JSONObject api(String path, String key, String... params) throws Exception {
        // The key goes first even when empty, as for the login call; params are name and value
        // pairs, and an odd count makes params[i + 1] throw.
        StringBuilder body = new StringBuilder("key=" + key);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/index.php/Api/" + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject o = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The assertion message carries the path and the whole reply, so a failing seeding
            // step shows the server's answer.
            assertEquals(path + ": " + o, 0, o.getIntValue("code"));
            return o;
        }
    }
}
