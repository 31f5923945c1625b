package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.net.Uri;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;

import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.service.LocationService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.camera.DeviceCamera;

import static org.robolectric.Shadows.shadowOf;

/** What a user and the phone do around the app: log in, grant, take a position fix, hold a QR code to the camera. */
final class Phone {

    private static LocationService location;

    private Phone() {
    }

    /** Grants the app's runtime permissions, turns location on and gives the phone its back camera. */
    static void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
        }
        DeviceCamera.install();
        // The beep after a scan (raw/server_alter): Robolectric's media player plays only sources it is told of.
        Uri beep = Uri.parse("android.resource://" + AppHost.app().getPackageName() + "/" + R.raw.server_alter);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.app(), beep), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Logs in on the login screen (the stored address pointing at the stand-in) and returns the main screen. */
    static MainActivity login(String user, String password) {
        AppHost.storeServerAddress();
        LoginActivity login = AppHost.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText("100001");
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = (MainActivity) next();
        startServices();
        return main;
    }

    /** Taps a cell of the home grid. */
    static void tapMenu(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gvMenu);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Waits (network included) until the app starts an activity; returns it, started. */
    static Activity next() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return AppHost.launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the services the app has asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Service s = Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().get();
                if (s instanceof LocationService) {
                    location = (LocationService) s;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone gets a GPS fix at lat/lon; the Geocoder knows the place as street, city. */
    static void giveLocation(double lat, double lon, String street, String city) {
        Address address = new Address(Locale.getDefault());
        address.setCountryName("China");
        address.setLocality(city);
        address.setThoroughfare(street);
        // Robolectric's Geocoder answers per instance: give the AMap client's its answer.
        Geocoder geocoder = new Geocoder(AppHost.app());
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Object client = ReflectionHelpers.getField(ReflectionHelpers.getField(location, "amapLocator"), "client");
        ReflectionHelpers.setField(client, "geocoder", geocoder);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Holds a QR code of text in front of the open camera: one preview frame (NV21) that shows it. */
    static void showQr(String text) throws Exception {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // scanning starts up to 500 ms after resume
        Camera camera = DeviceCamera.current();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 2 / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** As AppHost.waitFor, but the main looper's clock runs too (view traversals hold back posted results until a frame). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
