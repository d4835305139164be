/*
 * Drives sensor binding through the app's screens. open() follows the choose screen's tap to
 * DeviceActivity with the mode extra it sets: 1 for manual entry, 3 for QR code. type() confirms
 * an id in the entry dialog. Each test then checks the stored ADDRESS_ key, the tyre's label and
 * the DBHelper record. In these tests the left front's record is 1 and the right rear's is 4.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.ChooseDeviceActivity;
import zalvotia.net.cn.itpms.act.DeviceActivity;
import zalvotia.net.cn.itpms.act.ScanQrcodeActivity;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Binding a sensor from the choose screen: manual entry, QR code, and an id moving between tyres. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test needs the permissions granted, Bluetooth on and the service answering bindService
     * before any activity starts.
     */
    @Before
    public void host() {
        AppHost.grantPermissionsAndEnableBluetooth();
        AppHost.serveMainService();
    }

    /** Opens DeviceActivity as the choose screen's choice `choice` does; checks the mode extra. */
    private ActivityController<DeviceActivity> open(int choice, int mode) {
        ChooseDeviceActivity choose = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
        choose.findViewById(choice).performClick();
        // The choose screen starts DeviceActivity itself. The test takes that intent and builds
        // the activity from it, so the extra travels as it does in the app.
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("ChooseDeviceActivity", 0));
        ActivityController<DeviceActivity> device = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        // Runs the work DeviceActivity posted during setup before the caller taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /** Taps a tyre and confirms `id` in the TpmsDialog it opens. */
    private void type(DeviceActivity device, int tyre, String id) {
        device.findViewById(tyre).performClick();
        // The tyre tap shows a TpmsDialog of the entry type. Its ok hands the field's text to the
        // activity.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_dialog_id)).setText(id);
        d.findViewById(R.id.btn_dialog_ok).performClick();
        // Lets the activity's posted updates to storage and labels finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void manualEntryBindsAValidIdAndRefusesAMalformedOne() {
        // The right rear is already bound, with record 4 holding 2.3. A later short id can then be
        // checked against an existing binding.
        SPUtils.put(app, "ADDRESS_RIGHT_REAR", "3F0A9C");
        DBHelper.getInstance(app).addOrReplace(new tpms(4L, "2.3", "bar", "25", "C", 3.0, false, false,
                false, false, 0L, 4L));
        DeviceActivity device = open(R.id.tv_choose_manual, 1).get();
        // The title's right button shows the manual help popup.
        device.findViewById(R.id.btn_title_right).performClick();
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_manual),
                ((TextView) help.getContentView().findViewById(R.id.tv_popup_help)).getText().toString());
        // Spaces are trimmed and letters upper-cased before the id is stored and shown.
        type(device, R.id.tv_address_left_front, " 12abcd ");
        assertEquals("12ABCD", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "0"));
        assertEquals("12ABCD", text(device, R.id.tv_address_left_front));

        // G is not a hex digit, so the id is refused. The slot stays "0", the invalid-id dialog
        // shows, the label keeps its prompt and no record is made.
        type(device, R.id.tv_address_right_front, "12ABCG");
        assertEquals("0", SPUtils.get(app, "ADDRESS_RIGHT_FRONT", "0"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.dialog_invalid_id_title), text(error, R.id.tv_dialog_title));
        assertEquals(app.getString(R.string.input_tire_id), text(device, R.id.tv_address_right_front));
        assertNull(DBHelper.getInstance(app).loadTpms(3L));
        // Closes the error dialog before the next entry.
        error.findViewById(R.id.btn_dialog_ok).performClick();

        // A five-character id is refused too. The right rear keeps both its old id and record 4.
        type(device, R.id.tv_address_right_rear, "3F0A9");
        assertEquals("3F0A9C", SPUtils.get(app, "ADDRESS_RIGHT_REAR", "0"));
        assertEquals("2.3", DBHelper.getInstance(app).loadTpms(4L).getPressure());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void idBoundToAnotherTyreMovesWithItsRecord() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "12ABCD");
        DBHelper.getInstance(app).addOrReplace(new tpms(1L, "2.5", "bar", "25", "C", 3.0, false, false,
                false, false, 0L, 1L));
        DeviceActivity device = open(R.id.tv_choose_manual, 1).get();
        // The same id typed in lower case on another tyre matches once it is upper-cased.
        type(device, R.id.tv_address_right_rear, "12abcd");

        // The binding moves. The right rear gets the id, the left front returns to "0" and its
        // prompt, and record 1 becomes record 4 with the same pressure. A BROADCAST_SWITCH_TIRE
        // broadcast goes out.
        assertEquals("12ABCD", SPUtils.get(app, "ADDRESS_RIGHT_REAR", "0"));
        assertEquals("0", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "x"));
        assertEquals(app.getString(R.string.input_tire_id), text(device, R.id.tv_address_left_front));
        assertNull(DBHelper.getInstance(app).loadTpms(1L));
        assertEquals("2.5", DBHelper.getInstance(app).loadTpms(4L).getPressure());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "BROADCAST_SWITCH_TIRE".equals(i.getAction())));
    }

    @Test
    public void qrCodeFrameBindsTheTyreAfterABadCode() throws Exception {
        ActivityController<DeviceActivity> controller = open(R.id.tv_choose_qrcode, 3);
        DeviceActivity device = controller.get();
        // In QR mode a tyre tap starts a scan for a result instead of opening the entry dialog.
        device.findViewById(R.id.tv_address_left_front).performClick();
        ShadowActivity.IntentForResult bad = shadowOf(device).getNextStartedActivityForResult();
        // A scan result that is not a valid id opens the invalid-id dialog and binds nothing.
        shadowOf(device).receiveResult(bad.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HELLO-QR"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_invalid_id_title), text(error, R.id.tv_dialog_title));
        error.findViewById(R.id.btn_dialog_ok).performClick();

        device.findViewById(R.id.tv_address_left_rear).performClick();
        ShadowActivity.IntentForResult started = shadowOf(device).getNextStartedActivityForResult();
        // The device screen is paused and stopped, but not finished, while the scanner is on top,
        // as when Android covers it.
        controller.pause().stop();
        assertFalse(device.isFinishing());
        assertEquals(ScanQrcodeActivity.class.getName(), started.intent.getComponent().getClassName());

        ScanQrcodeActivity scan = Robolectric.buildActivity(ScanQrcodeActivity.class, started.intent).setup().get();
        // The scanner's camera field is read so that a preview frame can be fed through
        // Robolectric's camera shadow.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at three quarters of the preview's shorter side. A 640x480 preview
        // gives a side of 360.
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode("34ef56", BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. Luma 0xFF
        // is white and chroma 0x80 is neutral, so the frame starts plain white.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        // Each dark module becomes luma 0, and the code is centred in the frame. With 640x480 and
        // a side of 360, it starts at column 140, row 60.
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
        shadowOf(camera).invokePreviewCallback(nv21);

        // One decoded frame is enough for the scanner to finish with RESULT_OK and the raw text,
        // still in lower case.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("34ef56", result.getStringExtra(ScanQrcodeActivity.SCAN_RESULT));

        // The device screen comes back to the front before the result arrives. It then stores and
        // shows the id upper-cased.
        controller.restart().resume();
        shadowOf(device).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("34EF56", SPUtils.get(app, "ADDRESS_LEFT_REAR", "0"));
        assertEquals("34EF56", text(device, R.id.tv_address_left_rear));
    }
}
