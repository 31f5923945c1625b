/*
 * Robolectric tests for the lock-number check: a click on Verify, from the login screen or from
 * the home screen's menu grid, must ask for the camera, and granting it must open VerifyActivity.
 * answer() plays the system's reply to that request by dispatching a permission result into the
 * activity through reflection, then takes whatever activity the inherited follow helper returns.
 * scan() lets the main looper run past the scanner's start, pulls the zxing view's camera by
 * reflection and pushes one synthetic NV21 preview frame that shows the QR code. It then waits
 * until the lock-number field is filled. The @Before step gives every test a back camera, a
 * playable scan sound, a stored server address and granted location permissions.
 */
package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.EditText;

import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.verify.VerifyActivity;
import com.beltezo.rfidlock.util.CryptoUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J12: the camera permission path to the scanner, and the QR code read from a preview frame and decrypted. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest extends AppHost {

    @Before
    public void backCamera() {
        // Adds camera 0 as back-facing, so the scanner has a camera to open under Robolectric.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the device can play the app's scan sound (Robolectric's media player needs to know it)
        Uri sound = Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.server_alter);
        // MediaInfo(200, 0) gives the sound a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(200, 0));
        storeServerAddress();
        // Location is granted up front, so the tests only have to answer camera requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void verifyFromLoginAsksForCameraAndShowsTheDecryptedLockNumber() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btnVerify).performClick();
        // Camera permission is not granted in this test, so the click leaves a request pending.
        // Granting it must start VerifyActivity, which the cast relies on.
        VerifyActivity verify = (VerifyActivity) answer(login, true);
        // The QR code carries the hex text of the cipher bytes, and the assertion expects the
        // activity to turn it back into P0001.
        scan(verify, hex(CryptoUtils.encrypt("P0001", "YOUR_KEY")));
        assertEquals("P0001", lockNumber(verify));
    }

    @Test
    public void deniedCameraShowsMessageOnLoginAndHomeAndGrantOpensScanner() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btnVerify).performClick();
        // A denial starts nothing, so follow gives back the login activity itself.
        assertEquals(login, answer(login, false));
        assertEquals(app().getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());

        // Clears the toast history, so the next check cannot pass on the login screen's toast.
        ShadowToast.reset();
        MainActivity main = QueryTest.openMain();
        QueryTest.tap(main.findViewById(R.id.gvMenu), 5);
        assertEquals(main, answer(main, false));
        assertEquals(app().getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        // A second tap after a denial must ask again; this time it is granted and has to open the
        // scanner.
        QueryTest.tap(main.findViewById(R.id.gvMenu), 5);
        assertEquals(VerifyActivity.class, answer(main, true).getClass());
    }

    @Test
    public void codesThatDoNotDecryptShowDecodeError() {
        // With the camera granted beforehand, the click opens the scanner with no request, so
        // follow is called directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btnVerify).performClick();
        VerifyActivity verify = (VerifyActivity) follow(login, 100);
        String error = app().getString(R.string.decode_error);
        scan(verify, hex(CryptoUtils.encrypt("P0001", "OTHERKEY"))); // another key
        assertEquals(error, lockNumber(verify));
        ((EditText) verify.findViewById(R.id.et_lock_num)).setText("");
        scan(verify, "P0001"); // not cipher text at all
        assertEquals(error, lockNumber(verify));
    }

    /** The user answers the camera permission request the activity made, as the system hands the answer back; returns the activity started then, if any. */
    private static Activity answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Empties Robolectric's queue of started activities, so the later follow sees only what
        // the answer starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the system's permission dialog
        }
        // There is one result per requested permission, and all of them get the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Also grants the permission in the application shadow, so later permission checks see
            // the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" prefix with nothing after it routes the result to the
        // activity's own onRequestPermissionsResult, not to a fragment's. The request's own
        // requestCode is passed back so the activity matches it.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "permission answer"));
        return follow(activity, 100);
    }

    /** Holds the QR code of text in front of the camera: one preview frame, once the scanner asks for it. */
    private static void scan(VerifyActivity verify, String text) {
        // Advancing the looper fakes the waiting time, so the camera is open and its preview
        // callback is set before the frame arrives.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS); // the scanner's start delay
        Camera camera = ReflectionHelpers.getField(verify.findViewById(R.id.zxingview), "mCamera");
        // The frame must match the preview size the camera reports, since the NV21 length is
        // derived from it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        // Success and decode errors both write into the field, so a non-empty field marks that the
        // scan is finished.
        waitFor(() -> lockNumber(verify).length() > 0);
    }

    /** An NV21 preview frame showing the QR code of text, made with the zxing encoder. */
    private static byte[] frame(String text, int width, int height) {
        BitMatrix code;
        try {
            // The square code is sized to the frame height, so it fits when the width is at least
            // the height.
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // NV21 holds a full-size Y plane plus interleaved V/U at a quarter of that size each, so
        // 1.5 bytes per pixel: 640×480 gives 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the Y plane.
        Arrays.fill(nv21, (byte) 128);
        // This centres the code horizontally: at 640×480, left is 80 and the code covers x 80 to
        // 559.
        int left = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + height && code.get(x - left, y);
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // %02X on a byte prints its unsigned value, so -1 becomes "FF" and 10 becomes "0A".
        for (byte b : bytes) s.append(String.format("%02X", b));
        return s.toString();
    }

    private static String lockNumber(VerifyActivity verify) {
        return ((EditText) verify.findViewById(R.id.et_lock_num)).getText().toString();
    }
}
