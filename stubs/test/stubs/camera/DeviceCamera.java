/*
 * Stand-in for the phone's camera (a device: none here). Robolectric's ShadowCamera hands out 0-byte
 * pictures; this shadow of android.hardware.Camera takes real ones: a JPEG of the scene in front of
 * the camera (set with show(), by default a plain test card), scaled to the camera's picture size.
 * Preview frames are still given through ShadowCamera.invokePreviewCallback, on the camera that
 * current() returns: the one opened last and not yet released. Tests add it with
 * @Config(shadows = DeviceCamera.class); install() gives the phone its back camera.
 */
package stubs.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static Camera current;
    private static BufferedImage scene;

    @RealObject
    private Camera camera;

    /** The phone has one back camera; nothing is in front of it yet. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        current = null;
        scene = null;
    }

    /** What the camera sees from now on. */
    public static void show(BufferedImage what) {
        scene = what;
    }

    /** The open camera, or null. */
    public static Camera current() {
        return current;
    }

    @Implementation
    protected static Camera open() {
        return current = ShadowCamera.open();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        return current = ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        if (current == camera) {
            current = null;
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview(); // as on a phone: the preview stops until it is started again
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            Camera.Size size = camera.getParameters().getPictureSize();
            jpeg.onPictureTaken(jpeg(size != null ? size.width : 640, size != null ? size.height : 480), camera);
        }
    }

    private static byte[] jpeg(int width, int height) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        if (scene != null) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(scene, 0, 0, width, height, null);
        } else { // a test card: a gradient with a dark square in the middle
            g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 160), width, height, new Color(230, 200, 80)));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.DARK_GRAY);
            g.fillRect(width / 3, height / 3, width / 3, height / 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
