/*
 * Runs readings through the whole chain. hear() hands a built BLE advertisement to each scan
 * callback the service has registered. The tests read the results on the main screen, in
 * DBHelper's records, in SharedPreferences and in the text-to-speech shadow. Time moves only
 * through idle(), which advances the main looper's clock, so no-signal watches and delayed work
 * run exactly when a test says.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.DeviceActivity;
import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainServiceNew;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live monitoring, the bind scan, no signal, voice and background, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() or by the bind test. Used for the scan state and the foreground notification.
     */
    private MainServiceNew service;

    /** Sensor 12ABCD bound to the left front; the main screen started with the service. */
    private ActivityController<TpmsMainActivity> start() {
        // The binding is stored before the service and screen start, so both read it on start-up.
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "12ABCD");
        AppHost.grantPermissionsAndEnableBluetooth();
        service = AppHost.serveMainService();
        ActivityController<TpmsMainActivity> c = Robolectric.buildActivity(TpmsMainActivity.class).setup();
        idle(0);
        return c;
    }

    private static void idle(int seconds) {
        // Runs every main looper task that falls due within the given seconds. idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Hands the running scans a sensor's advertisement: id, kPa, 25 C, 3.0 V, no leak. */
    private static void hear(int id, int kpa) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The id goes in as three bytes and the pressure as two, each with the high byte first.
        // The other bytes are the same on every call.
        byte[] raw = {12, -1, -1, -1, (byte) (id >> 16), (byte) (id >> 8), (byte) id,
                (byte) (kpa >> 8), (byte) kpa, 25, 0x0B, (byte) 0xB8, 0};
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(raw), -50, 0);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The list is copied so that a callback which stops its scan while handling the result
        // cannot change the list being walked.
        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle(0);
    }

    /** The visible texts of the main screen's left front tyre. */
    private static String leftFront(Activity a) {
        ViewGroup tyre = a.findViewById(R.id.tyre_left_front);
        // Joins the visible texts with '|' so that one contains() can look for a value or a state.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tyre.getChildCount(); i++) {
            View v = tyre.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                sb.append(((TextView) v).getText()).append('|');
            }
        }
        return sb.toString();
    }

    private static ShadowTextToSpeech readyTts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports a successful engine start so the shadow records what is spoken afterwards.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private tpms row(long id) {
        return DBHelper.getInstance(app).loadTpms(id);
    }

    @Test
    public void boundSensorReadingReachesMainScreen() {
        // Pressure unit 3 shows kPa. The reading appears as 250 kPa on screen and as "250" in
        // record 1.
        SPUtils.put(app, "PRESSURE_UNIT", 3);
        TpmsMainActivity a = start().get();
        hear(0x12ABCD, 250);
        assertTrue(leftFront(a), leftFront(a).contains("250 kPa"));
        assertEquals("250", row(1).getPressure());
        hear(0x654321, 150); // not bound: nothing changes
        assertTrue(leftFront(a).contains("250 kPa"));
        // There is still one record, because an unbound sensor creates none.
        assertEquals(1, DBHelper.getInstance(app).loadAllTpms().size());
        hear(0x12ABCD, 350); // above the front ceiling, 3 bar
        assertTrue(leftFront(a).contains(a.getString(R.string.pressure_high)));
        assertTrue(row(1).getIsHighPressure());
    }

    @Test
    public void bindScanReportsSensorToDeviceActivity() {
        AppHost.grantPermissionsAndEnableBluetooth();
        service = AppHost.serveMainService();
        // Mode 2 opens DeviceActivity for a scan bind, and tapping a tyre starts the service's
        // scan.
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("ChooseDeviceActivity", 2)).setup().get();
        idle(0);
        a.findViewById(R.id.tv_address_left_front).performClick();
        idle(0);
        assertTrue(service.isScanning());
        hear(0x12ABCD, 250);
        // The first reading heard binds that sensor to the tapped tyre and ends the scan.
        assertEquals("12ABCD", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "0"));
        assertEquals("12ABCD", ((TextView) a.findViewById(R.id.tv_address_left_front)).getText().toString());
        assertFalse(service.isScanning());
    }

    @Test
    public void silentSensorTurnsToNoSignal() {
        // Five seconds of silence count as no signal.
        SPUtils.put(app, "NO_SIGNAL_TIME", 5000);
        TpmsMainActivity a = start().get();
        String noSignal = a.getString(R.string.no_signal);
        // The reading comes at 3 s. The tyre is still live at 7 s, after 4 s quiet, and shows no
        // signal by 10 s, after 7 s quiet.
        idle(3);
        hear(0x12ABCD, 250); // a reading restarts the watch
        idle(4);
        assertFalse(leftFront(a).contains(noSignal));
        idle(3);
        assertTrue(leftFront(a).contains(noSignal));
        assertEquals(1L, (long) row(1).getIsNoSignal());
        idle(3); // reported and spoken once per silence
        // The alarm is counted rather than only found, so a repeat during the further 3 s would
        // fail the test.
        assertEquals(1, Collections.frequency(readyTts().getSpokenTextList(), a.getString(R.string.voice_alarm,
                "left front", a.getString(R.string.voice_fault_no_signal))));
        // A new reading clears both the screen state and the record's flag.
        hear(0x12ABCD, 250);
        assertFalse(leftFront(a).contains(noSignal));
        assertEquals(0L, (long) row(1).getIsNoSignal());
    }

    @Test
    public void alarmsSpokenOnlyWhileVoiceOnAndBindPromptOnce() {
        ActivityController<TpmsMainActivity> c = start();
        TpmsMainActivity a = c.get();
        ShadowTextToSpeech tts = readyTts();
        // The prompt lists the three unbound tyres in this order.
        String prompt = a.getString(R.string.voice_bind_prompt, "left rear, right front, right rear");
        String alarm = a.getString(R.string.voice_alarm, "left front",
                a.getString(R.string.voice_fault_high_pressure));
        hear(0x12ABCD, 350);
        hear(0x12ABCD, 350); // the same alarm is not repeated
        View voice = a.findViewById(R.id.btn_title_right);
        voice.performClick(); // off
        idle(0);
        // Turning the voice off stops speech at once, and the reading heard while it is off says
        // nothing.
        assertTrue(tts.isStopped());
        hear(0x12ABCD, 350);
        voice.performClick(); // on: the standing alarm is said again
        idle(0);
        hear(0x12ABCD, 350);
        c.pause().resume();
        idle(0);
        // The expected speech is the bind prompt once, the alarm on first hearing, and the alarm
        // again when the voice comes back on. Neither the later reading nor the pause and resume
        // adds anything.
        assertEquals(Arrays.asList(prompt, alarm, alarm), tts.getSpokenTextList());
    }

    @Test
    public void homeKeyMovesMonitoringToForeground() {
        ActivityController<TpmsMainActivity> c = start();
        ShadowService s = shadowOf(service);
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Closing system dialogs for the recent apps list keeps the service out of the foreground.
        app.sendBroadcast(close.putExtra("reason", "recentapps"));
        idle(0);
        assertNull(s.getLastForegroundNotification());
        // The homekey reason moves the service to the foreground and speaks the background notice.
        app.sendBroadcast(close.putExtra("reason", "homekey"));
        idle(0);
        assertNotNull(s.getLastForegroundNotification());
        assertFalse(s.isForegroundStopped());
        assertTrue(readyTts().getSpokenTextList().contains(app.getString(R.string.voice_background)));
        // Returning to the screen ends the foreground state.
        c.pause().resume();
        assertTrue(s.isForegroundStopped());
    }
}
