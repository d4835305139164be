/*
 * Reads a QR code from the back camera's preview and returns its text to the caller. onResume
 * opens the camera once the CAMERA permission is held, and asks through EasyPermissions otherwise.
 * The preview needs both the open camera and the SurfaceView's surface, so whichever of openCamera
 * and surfaceCreated comes second calls startPreview. Each frame goes through a zxing reader
 * limited to QR codes, and the first one that decodes sets RESULT_OK and finishes. The camera is
 * released in onPause and onDestroy and opened again in onResume.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.L;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Reads the sensor's QR code with the camera. Every preview frame is decoded with zxing; the first code
 * read ends the screen with RESULT_OK and its text under "SCAN_RESULT". Back ends it with RESULT_CANCELED.
 */
public class ScanQrcodeActivity extends BaseActivity
        implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TAG = "ScanQrcodeActivity";
    private static final int REQUEST_CAMERA_PERMISSION = 300;

    /**
     * The open back camera, or null when it is closed. openCamera, releaseCamera and the surface
     * callbacks all test it, so a second open or a second release does nothing.
     */
    private Camera camera;
    /** The preview surface while it exists, else null. */
    private SurfaceHolder surfaceHolder;
    /**
     * One reader serves every frame: its hints are set once in onCreate and its state is reset
     * after each decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Camera.Size size = frameCamera.getParameters().getPreviewSize();
            String text = decode(data, size.width, size.height);
            if (text != null) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_RESULT, text);
                setResult(RESULT_OK, intent);
                // Clearing the preview callback before finish stops later frames from setting a
                // second result.
                releaseCamera();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        SurfaceView sv_scan_preview = findViewById(R.id.sv_scan_preview);
        sv_scan_preview.getHolder().addCallback(this);

        // Limiting the reader to QR_CODE skips the other formats, and TRY_HARDER spends more time
        // on each frame to find a code.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If both this call and onPermissionsGranted reach openCamera, its null check keeps the
        // camera from being opened twice.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.open_camera_permission),
                    REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onPause() {
        // Frees the camera while the screen is hidden; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * Decodes one preview frame (NV21: its first width x height bytes are the luminance).
     *
     * @return the QR code's text, or null when the frame holds none
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A frame with no readable QR code throws a ReaderException, which becomes null so the
            // next frame is tried.
            return reader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Opens the back camera and starts delivering frames (the preview starts once the surface exists). */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            // The device has no back camera.
            L.e(TAG, "no camera");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the camera lists it; otherwise its default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(previewCallback);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // An IOException is only logged, and the screen stays open without a preview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder dropped, a later openCamera waits for the next surfaceCreated before it
        // starts the preview.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        openCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the camera nothing can be read: back to the binding screen with no result.
        finish();
    }
}
