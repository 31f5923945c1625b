/*
 * Tests how the seal flow's scan screen gets an electronic lock number from NFC, a Bluetooth LE
 * reader and a USB reader. NFC tags go through ShadowNfcAdapter's foreground dispatch and reach
 * the screen via newIntent. Bluetooth advertisements are fed to the registered LE scan callbacks,
 * and the USB reader is the CardReaderDevice shadow registered in @Config. Every screen built by
 * sealScan or started() is kept in the static screens list, so releaseReaders in tearDown destroys
 * it. setUp logs in as admin first.
 */
package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.beltezo.rfidlock.activity.lock.LockScanLockActivity;
import com.beltezo.rfidlock.fragment.logistic.BluetoothLockFragment;
import com.beltezo.rfidlock.model.LogisticModel;
import com.beltezo.rfidlock.model.UploadModel;
import com.beltezo.rfidlock.util.AppUtils;
import com.beltezo.rfidlock.util.bluetooth.BluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.usb.CardReaderDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The electronic-lock readers (NFC, the Bluetooth reader, the USB reader) on the seal flow's electronic tab
 * (LockScanLockActivity opened as the lock list opens it), each ending in Lock/getNumber.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardReaderDevice.Host.class)
public class ReadersTest extends AppHost {

    /**
     * The address the Bluetooth tests report from the scan and then connect to.
     */
    private static final String READER = "20:91:48:A0:00:01";
    /**
     * Shared with QuickTest through started(); releaseReaders empties it after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        storeServerAddress();
        QuickTest.login("admin", "admin123");
    }

    @After
    public void tearDown() {
        releaseReaders();
    }

    @Test
    public void nfcTagGivesLockNumber() {
        nfc(true);
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        // With NFC on, the electronic tab shows the NFC container.
        assertEquals(View.VISIBLE, tab.rlNfcContainer.getVisibility());
        tapTag(screen, hex("04A1B2C3D4E501"));
        // This tag id is expected to come back as lock number E0001.
        waitFor(() -> "E0001".equals(tab.etLockNum.getText().toString()));
    }

    @Test
    public void sealScanTakesUnregisteredTagAsLockNumber() {
        nfc(true);
        ActivityController<LockScanLockActivity> screen = sealScan();
        // A tag the server does not know fills the lock number field with the tag id itself in
        // hex.
        tapTag(screen, hex("04000000000009"));
        waitFor(() -> "04000000000009".equals(electronicTab(screen).etLockNum.getText().toString()));
    }

    @Test
    public void bluetoothReaderListsConnectsAndReadsCard() {
        nfc(false);
        bluetooth(true, true);
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        // With NFC off the screen shows the open_nfc dialog, and the tab shows the Bluetooth
        // container.
        assertEquals(app().getString(R.string.open_nfc), dialogMessage());
        assertEquals(View.VISIBLE, tab.rlBluetoothContainer.getVisibility());
        connectReader(tab, "04A1B2C3D4E502", "E0002");
    }

    @Test
    public void bluetoothReleaseSearchesAgainAndNextScreenReconnects() {
        nfc(false);
        bluetooth(true, true);
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        connectReader(tab, "04A1B2C3D4E501", "E0001");
        tap(tab.getView().findViewById(R.id.tv_release));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app().getString(R.string.bluetooth_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After release the release control is hidden, and the device list drops from 2 entries to
        // 1.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_release).getVisibility());
        assertEquals(1, tab.lvBluetooth.getAdapter().getCount());
        // The first screen is destroyed before a second one is opened, as leaving the screen would
        // do.
        screen.pause().stop().destroy();

        BluetoothLockFragment next = electronicTab(sealScan());
        tap(next.getView().findViewById(R.id.ll_bluetooth));
        scanFinds(READER, "BLE-NFC");
        // Once the scan finds the reader again, the new screen toasts that it is reconnecting and
        // reads E0001 again.
        assertEquals(app().getString(R.string.start_reconnect_bluetooth), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "BLE-NFC".equals(deviceName(next)));
        waitFor(() -> "E0001".equals(next.etLockNum.getText().toString()));
    }

    @Test
    public void bluetoothScreenClosedRightAfterConnectingCrashesNothing() throws Exception {
        nfc(false);
        bluetooth(true, true);
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        tap(tab.getView().findViewById(R.id.ll_bluetooth));
        scanFinds(READER, "BLE-NFC");
        // Collects an exception from any thread, since the reader's thread would not fail the test
        // by itself.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            tab.lvBluetooth.performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper(); // connected: the reader's thread waits 500 ms before it starts the card search
            assertEquals("BLE-NFC", deviceName(tab));
            screen.pause().stop().destroy(); // which releases the reader
            // Sleeping 800 ms outlasts the reader thread's 500 ms wait, so its card search runs
            // after the screen is gone.
            Thread.sleep(800);
            ShadowLooper.idleMainLooper();
        } finally {
            // The previous handler is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void bluetoothAsksLocationPermissionThenToEnableBluetooth() {
        nfc(false);
        bluetooth(false, false);
        ActivityController<LockScanLockActivity> screen = sealScan();
        LockScanLockActivity activity = screen.get();
        View choose = electronicTab(screen).getView().findViewById(R.id.ll_bluetooth);
        tap(choose);
        // Denying location shows no_permission_to_use_bluetooth.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(app().getString(R.string.no_permission_to_use_bluetooth), ShadowToast.getTextOfLatestToast());

        tap(choose);
        // Permissions are granted before the second answer, so the screen finds them held when
        // Bluetooth is still off and asks to enable it.
        bluetooth(true, false);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning the adapter on and then returning RESULT_OK mimics the user accepting the enable
        // request; an LE scan must then be registered.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
    }

    @Test
    public void usbReaderReadsCardAfterPermission() {
        // With no NFC hardware and the preference set to usb, the tab shows the USB container.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        AppUtils.setSharedPreferences(app(), "bluetooth_or_usb", "usb");
        CardReaderDevice reader = CardReaderDevice.attach();
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        assertEquals(View.VISIBLE, tab.rlUSBContainer.getVisibility());
        tap(tab.getView().findViewById(R.id.ll_bluetooth));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.succeeded_to_connect_usb)));
        reader.placeCard(hex("04A1B2C3D4E503"), null);
        // The permission answer is asserted to succeed, as the reader's record of it requires.
        assertTrue(reader.answerPermission(true));
        waitFor(() -> "E0003".equals(tab.etLockNum.getText().toString()));
        // The field is cleared so that only a new read can fill it again.
        tab.etLockNum.setText("");
        int replies = reader.noCardReplies();
        reader.removeCard();
        waitFor(() -> reader.noCardReplies() > replies); // the app reads no card, then the same card once more
        // Placing the same card again must fill the field once more after the no-card replies.
        reader.placeCard(hex("04A1B2C3D4E503"), null);
        waitFor(() -> "E0003".equals(tab.etLockNum.getText().toString()));
        // The screen is destroyed before the reader is detached.
        screen.pause().stop().destroy();
        reader.detach();
    }

    @Test
    public void usbReaderDeniedPermissionReadsNothing() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        AppUtils.setSharedPreferences(app(), "bluetooth_or_usb", "usb");
        CardReaderDevice reader = CardReaderDevice.attach();
        ActivityController<LockScanLockActivity> screen = sealScan();
        BluetoothLockFragment tab = electronicTab(screen);
        tap(tab.getView().findViewById(R.id.ll_bluetooth));
        reader.placeCard(hex("04A1B2C3D4E503"), null);
        // With the USB permission denied, usb_permission_denied is toasted.
        assertTrue(reader.answerPermission(false));
        ShadowLooper.idleMainLooper();
        assertEquals(app().getString(R.string.usb_permission_denied), ShadowToast.getTextOfLatestToast());
        // After 300 ms more the lock number field must still be empty.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("", tab.etLockNum.getText().toString());
        screen.pause().stop().destroy();
        reader.detach();
    }

    // ------------------------------------------------------------------ the screens and the devices

    /** The seal flow's scan screen, opened by the lock list to add an electronic lock to an order. */
    private static ActivityController<LockScanLockActivity> sealScan() {
        // An order allowing 2 RFID locks and 1 ordinary lock, with is_add_lock set, the extras the
        // lock list passes; setup() runs the screen to resumed.
        LogisticModel order = new LogisticModel();
        order.setNumber("ORDER-1");
        order.setMaxRFIDLock(2);
        order.setMaxOrdinaryLock(1);
        Intent intent = new Intent(app(), LockScanLockActivity.class).putExtra("logistic_model", order)
                .putExtra("upload_model", new UploadModel()).putExtra("is_add_lock", true);
        return track(Robolectric.buildActivity(LockScanLockActivity.class, intent).setup());
    }

    private static BluetoothLockFragment electronicTab(ActivityController<LockScanLockActivity> screen) {
        // Running 100 ms of main-looper time lets the fragments create their views; the fragment
        // at index 1 is the electronic tab.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        BluetoothLockFragment tab = (BluetoothLockFragment) screen.get().getFragmentList().get(1);
        assertNotNull(tab.getView());
        return tab;
    }

    /** Connects the reader found by the scan, a card lying on it; its serial comes back as the lock number. */
    private static void connectReader(BluetoothLockFragment tab, String card, String number) {
        com.dk.bleNfc.b.a.placeCard(hex(card));
        tap(tab.getView().findViewById(R.id.ll_bluetooth));
        scanFinds(READER, "BLE-NFC");
        // After the scan the device list must hold 2 entries, and position 1 is clicked to
        // connect.
        assertEquals(2, tab.lvBluetooth.getAdapter().getCount());
        tab.lvBluetooth.performItemClick(null, 1, 1);
        waitFor(() -> "BLE-NFC".equals(deviceName(tab)));
        // The connection is done once the device name shows, and the read once the lock number
        // appears.
        waitFor(() -> number.equals(tab.etLockNum.getText().toString()));
    }

    /** The Bluetooth stack reporting an LE advertisement to the running scan. */
    private static void scanFinds(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Iterates over a copy, so a callback that stops or restarts the scan cannot change the
        // list being walked; the advertisement has RSSI -50 and empty scan data.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, new byte[0]);
        }
    }

    /** A tap; ButterKnife's click listeners take the next tap only once the main looper has run. */
    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user's answer in Android's permission screen, which the app opened for a result. */
    private static void answerPermission(Activity activity, int result) {
        // The next activity started for a result must be the permission request, with fine
        // location named first.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, names[0]);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, result);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static String deviceName(BluetoothLockFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.tv_device_name)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void bluetooth(boolean locationGranted, boolean enabled) {
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }

    /** A phone with NFC hardware, switched on or off. */
    static void nfc(boolean enabled) {
        // NFC hardware is always present here; only whether it is switched on changes.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(enabled);
    }

    /**
     * Android's NFC service finding a tag while a screen holds the foreground dispatch: it fills the screen's
     * PendingIntent with the tag and sends it; the SINGLE_TOP intent reaches the resumed screen in onNewIntent.
     */
    static void tapTag(ActivityController<?> screen, byte[] id) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        // The screen must hold the foreground dispatch, or the tag would go nowhere.
        assertSame(screen.get(), nfc.getEnabledActivity());
        // A mock tag with the given id and the single tech entry 1.
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0);
        Intent fill = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
        try {
            nfc.getIntent().send(app(), Activity.RESULT_OK, fill);
        } catch (Exception e) {
            // A failed send fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
        // The sent PendingIntent shows up as the next started activity and must target the screen
        // with SINGLE_TOP set.
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.get().getComponentName(), delivered.getComponent());
        assertTrue((delivered.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.newIntent(delivered);
    }

    /** Starts the activity the app asked for last (it must be of type), as Android would. */
    static ActivityController<?> started(Activity from, Class<? extends Activity> type) {
        // Idling first lets work posted on the main looper start its activity before the queue is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next;
        do { // skipping the system's permission screens
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Fails if the queue empties before an intent with a component turns up.
            assertNotNull(next);
        } while (next.getComponent() == null);
        // The found intent must name the expected class before the screen is built from it and
        // tracked.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return track(Robolectric.buildActivity(type, next).setup());
    }

    private static <T extends ActivityController<?>> T track(T screen) {
        screens.add(screen);
        return screen;
    }

    /** Closes the screens started here (their presenters release the Bluetooth reader) and takes the cards off. */
    static void releaseReaders() {
        // Idles the main looper before the screens are closed.
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> screen : screens) {
            // Tests that destroy screens themselves leave them in the list, so destroyed ones are
            // skipped here.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        BluetoothManager.create(null).release();
        com.dk.bleNfc.b.a.removeCard();
    }

    /**
     * Turns a hex string into bytes through the app's AppUtils.
     */
    static byte[] hex(String s) {
        return AppUtils.hexStringToBytes(s);
    }
}
