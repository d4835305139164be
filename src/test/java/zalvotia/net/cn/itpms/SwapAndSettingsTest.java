/*
 * Robolectric tests of the tyre swap screen and the settings screen. The swap test binds two
 * addresses and stores two rows, selects one tyre with two taps, then taps another and checks that
 * the addresses, the rows and the badge colour change and that a switch broadcast is sent. The
 * settings test goes through units, a seek bar drag, voice toggling and restoring defaults,
 * reading both labels and the raw preferences. The version test serves an apk from a local
 * VendorServer and checks the newest-version, download and failure dialogs, along with the install
 * intent. The helpers share the application, and the field shown keeps successive dialog waits
 * apart.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.ChangeActivity;
import zalvotia.net.cn.itpms.act.SettingActivity;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.UpdateUtils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import vendorserver.VendorServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Swapping two tyres (ChangeActivity) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SwapAndSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the id up in an Activity, a Dialog or any other View, and returns the text of that
     * TextView.
     */
    private static String text(Object a, int id) {
        View v = a instanceof Activity ? ((Activity) a).findViewById(id) : a instanceof Dialog
                ? ((Dialog) a).findViewById(id) : ((View) a).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * The actions of every broadcast sent so far, in sending order.
     */
    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(i -> i.getAction()).collect(Collectors.toList());
    }

    /**
     * The raw preference map, so a test can tell an absent key from one that holds its default.
     */
    private Map<String, ?> prefs() {
        return app.getSharedPreferences(SPUtils.FILE_NAME, 0).getAll();
    }

    /**
     * A reading whose row id and pressure vary; every other field is fixed.
     */
    private static tpms reading(long row, String pressure) {
        return new tpms(row, pressure, "bar", "25", "C", 3.0, false, false, false, false, 0L, 1L);
    }

    @Test
    public void doubleTapSelectsAndTapSwapsIdsAndRecords() {
        // Row 1 holds the left front reading and row 4 the right rear one, which the swap below
        // exchanges.
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "AAAAAA");
        SPUtils.put(app, "ADDRESS_RIGHT_REAR", "BBBBBB");
        DBHelper db = DBHelper.getInstance(app);
        db.addOrReplace(reading(1, "2.1"));
        db.addOrReplace(reading(4, "2.9"));
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();

        View badge = change.findViewById(R.id.tv_num_left_front);
        // Two taps select the left front tyre and give its badge the selected colour.
        change.findViewById(R.id.ll_left_front).performClick();
        change.findViewById(R.id.ll_left_front).performClick();
        assertEquals(app.getColor(R.color.bind_tyre_selected),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        // Tapping a second tyre swaps the two addresses and the two rows' pressures, clears the
        // selection and sends BROADCAST_SWITCH_TIRE.
        change.findViewById(R.id.ll_right_rear).performClick();

        assertEquals("BBBBBB", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "0"));
        assertEquals("AAAAAA", SPUtils.get(app, "ADDRESS_RIGHT_REAR", "0"));
        assertEquals("BBBBBB", text(change, R.id.tv_address_left_front));
        assertEquals("2.9", db.loadTpms(1L).getPressure());
        assertEquals("2.1", db.loadTpms(4L).getPressure());
        assertNotEquals(app.getColor(R.color.bind_tyre_selected),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertTrue(broadcasts().contains("BROADCAST_SWITCH_TIRE"));
    }

    /**
     * Sends one synthetic touch event at x, halfway down the bar, with the same down time and
     * event time.
     */
    private static void touch(SeekBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void unitsLimitsVoiceAndRestoreDefaults() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.0", text(setting, R.id.tv_front_pressure_ceiling));

        // Choosing psi stores unit 2 and converts the labels at 14.5 psi per bar: 3.0 bar is shown
        // as 43.5, and the 2.0 bar rear floor as 29.0.
        setting.findViewById(R.id.tv_unit_psi).performClick();
        assertEquals(2, SPUtils.get(app, "PRESSURE_UNIT", 1));
        assertEquals("43.5", text(setting, R.id.tv_front_pressure_ceiling));
        assertEquals("29.0", text(setting, R.id.tv_rear_pressure_floor));
        assertTrue(broadcasts().contains("BROADCAST_DATA_CHANGE"));
        // Fahrenheit turns the 65 C ceiling into 65 × 9 / 5 + 32 = 149.
        setting.findViewById(R.id.tv_unit_f).performClick();
        assertEquals("149", text(setting, R.id.tv_temperature_ceiling));

        SeekBar ceiling = setting.findViewById(R.id.sb_front_pressure_ceiling);
        // While the thumb is dragged to the right edge, the label follows (92.8 psi, that is 6.4 ×
        // 14.5), but nothing is saved until ACTION_UP stores the ceiling in bar as 6.4.
        touch(ceiling, MotionEvent.ACTION_DOWN, ceiling.getWidth() / 2f);
        touch(ceiling, MotionEvent.ACTION_MOVE, ceiling.getWidth() - 1);
        assertEquals("92.8", text(setting, R.id.tv_front_pressure_ceiling));
        assertFalse(prefs().containsKey("PRESSURE_CEILING"));
        touch(ceiling, MotionEvent.ACTION_UP, ceiling.getWidth() - 1);
        assertEquals(6.4f, (float) SPUtils.get(app, "PRESSURE_CEILING", 3f), 0.01f);

        // Two taps send stopVoice and then openVoice. After a third tap and a tap on ib_begin,
        // VOICE_ALARM is stored as false.
        setting.findViewById(R.id.ib_voice_alarm).performClick();
        setting.findViewById(R.id.ib_voice_alarm).performClick();
        List<String> sent = broadcasts();
        assertTrue(sent.indexOf("stopVoice") >= 0 && sent.indexOf("openVoice") > sent.indexOf("stopVoice"));
        setting.findViewById(R.id.ib_voice_alarm).performClick();
        setting.findViewById(R.id.ib_begin).performClick();
        assertEquals(false, SPUtils.get(app, "VOICE_ALARM", true));

        // Confirming the restore dialog writes each key back with its own type: units as ints,
        // limits as floats and switches as booleans. The labels show the defaults again.
        setting.findViewById(R.id.tv_ghost).performClick();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_restore_defaults), text(restore, R.id.tv_dialog_message));
        restore.findViewById(R.id.btn_dialog_ok).performClick();
        Object[][] defaults = {{"PRESSURE_UNIT", 1}, {"TEMPERATURE_UNIT", 1}, {"PRESSURE_CEILING", 3f},
                {"PRESSURE_FLOOR", 2f}, {"REAR_PRESSURE_CEILING", 3f}, {"REAR_PRESSURE_FLOOR", 2f},
                {"TEMPERATURE_CEILING", 65f}, {"VOICE_ALARM", true}, {"START_UP", true}};
        for (Object[] d : defaults) assertEquals((String) d[0], d[1], prefs().get(d[0]));
        assertEquals("3.0", text(setting, R.id.tv_front_pressure_ceiling));
        assertEquals("65", text(setting, R.id.tv_temperature_ceiling));
        assertEquals(555, ceiling.getProgress());
    }

    @Test
    public void versionTapAsksTheServer() throws Exception {
        // The served apk is a small temp file, whose bytes are later compared with the downloaded
        // copy.
        Path apk = Files.write(Files.createTempFile("new", ".apk"), new byte[]{'P', 'K', 3, 4});
        VendorServer server = new VendorServer(5000, 60000, "1.0", apk);
        String base = "http://127.0.0.1:" + server.start(0);
        // Both the update check address and the server base point at the local server; the finally
        // block clears both properties.
        System.setProperty("tpms.update", base + "/update.txt");
        System.setProperty("tpms.server", base);
        try {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("V 1.0", text(setting, R.id.tv_version));
            setting.findViewById(R.id.tv_version).performClick();
            assertEquals(app.getString(R.string.dialog_newest_version), awaitDialogMessage());
            // A newer version is downloaded, and the dialog's ok installs it.
            server.setVersionName("1.10");
            setting.findViewById(R.id.tv_version).performClick();
            File file = new File(Configs.APK_UPDATE_DIRECTORY, UpdateUtils.APK_NAME);
            assertEquals(app.getString(R.string.update_download_success_message, "1.10", file.getAbsolutePath()),
                    awaitDialogMessage());
            assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(file.toPath()));
            // shown is the dialog that awaitDialogMessage just returned.
            shown.findViewById(R.id.btn_dialog_ok).performClick();
            Intent install = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer gets a content Uri it may read, not a file Uri (refused from Android 7).
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Querying the content Uri must return a row whose display name and size match the
            // downloaded file.
            try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(UpdateUtils.APK_NAME, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            // With no server the check fails.
            server.stop();
            setting.findViewById(R.id.tv_version).performClick();
            assertEquals(app.getString(R.string.update_check_failed_message), awaitDialogMessage());
        } finally {
            System.clearProperty("tpms.update");
            System.clearProperty("tpms.server");
            server.stop();
        }
    }

    /**
     * The last dialog returned, kept so the next wait skips it and only accepts a newer dialog.
     */
    private Dialog shown;

    /** The message of the next TpmsDialog shown, waiting up to 10 s for it. */
    private String awaitDialogMessage() throws InterruptedException {
        // Tries up to 500 times at 20 ms, about 10 s. Each round idles the main looper so a posted
        // show can run, and the loop throws AssertionError when no new showing dialog appears.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != shown && d.isShowing()) {
                shown = d;
                return text(d, R.id.tv_dialog_message);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }
}
