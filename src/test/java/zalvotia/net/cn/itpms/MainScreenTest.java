/*
 * Checks TpmsMainActivity and TyreViewLayout on Robolectric. start() serves the service, builds
 * and resumes the main screen, and runs its posted work. Each test decides for itself whether
 * permissions and Bluetooth are granted. next() reads what the screen launched last, tap() sends a
 * real touch, and text() reads one of a tyre's children by index.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.*;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.view.TyreViewLayout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, its title buttons, side menu, Help and Buy screens, start-up dialogs and permissions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Permissions are left to the caller so that the start-up test can watch the requests.
     */
    private TpmsMainActivity start() {
        AppHost.serveMainService();
        TpmsMainActivity a = Robolectric.buildActivity(TpmsMainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ViewGroup tyre, int child) {
        return ((TextView) tyre.getChildAt(child)).getText().toString();
    }

    /**
     * Returns the class of an explicit intent, the action of an implicit one such as a settings
     * screen, or null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    /**
     * Sends a down and an up at (5, 5), 50 ms apart, instead of performClick, so the tyre's own
     * touch handling runs. idle() then runs any launch it posted.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void storedStateShowsAndOnlyUnboundTyresOpenBinding() {
        AppHost.grantPermissionsAndEnableBluetooth();
        // Only the left front is bound, with record 1 holding 2.4 bar, 31 ℃ and no alarm.
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "0A1B2C");
        DBHelper.getInstance(app).addOrReplace(HandleDatas.newTPMS(1L,
                new TyreState("2.4", "bar", "31", "℃", 2.9, false, false, false, false, false)));
        TpmsMainActivity a = start();
        ViewGroup lf = a.findViewById(R.id.tyre_left_front);
        // children: 0 outer ring .. 5 temperature, 6 pressure, 7 state, 8 "please bind"
        assertEquals("31 ℃", text(lf, 5));
        assertEquals("2.4 bar", text(lf, 6));
        // A bound tyre with no alarm hides both the please-bind text and the state text.
        assertEquals(View.GONE, lf.getChildAt(8).getVisibility());
        assertEquals(View.GONE, lf.getChildAt(7).getVisibility());
        // the rings are sized to the tyre's shorter side in the same layout pass
        assertEquals(Math.min(lf.getWidth(), lf.getHeight()), lf.getChildAt(0).getWidth());
        // Tapping a bound tyre starts nothing, while tapping an unbound one opens the choose
        // screen.
        tap(lf);
        assertNull(next(a));
        tap(a.findViewById(R.id.tyre_right_rear));
        assertEquals(ChooseDeviceActivity.class.getName(), next(a));
    }

    @Test
    public void voiceButtonStoresAndBroadcastsTheVoiceAlarm() {
        AppHost.grantPermissionsAndEnableBluetooth();
        TpmsMainActivity a = start();
        View voice = a.findViewById(R.id.btn_title_right);
        // The first press turns the voice alarm off and the second turns it on. Each press stores
        // the flag and sends its broadcast, stopVoice then openVoice.
        voice.performClick();
        assertEquals(false, SPUtils.get(app, "VOICE_ALARM", true));
        voice.performClick();
        assertEquals(true, SPUtils.get(app, "VOICE_ALARM", false));
        List<String> sent = new ArrayList<>();
        // Only actions ending in Voice are kept, which leaves out any other broadcast the screen
        // sends.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().endsWith("Voice")) sent.add(i.getAction());
        }
        assertEquals(List.of("stopVoice", "openVoice"), sent);
    }

    @Test
    public void sideMenuOpensClosesAndEachRowOpensItsScreen() {
        AppHost.grantPermissionsAndEnableBluetooth();
        TpmsMainActivity a = start();
        ListView rows = a.findViewById(R.id.lv_setting_list);
        assertFalse(rows.isShown());
        // The title's left button opens the side menu, and the menu's own left button closes it.
        a.findViewById(R.id.ib_title_left).performClick();
        assertTrue(rows.isShown());
        a.findViewById(R.id.ib_menu_left).performClick();
        assertFalse(rows.isShown());
        // The array is indexed by row. Row 0 starts nothing and closes the menu. Every other row
        // starts its screen and leaves the menu open.
        Class<?>[] screens = {null, ChooseDeviceActivity.class, ChangeActivity.class,
                SettingActivity.class, HelpActivity.class, BuyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            a.findViewById(R.id.ib_title_left).performClick();
            rows.performItemClick(rows.getChildAt(i), i, i);
            assertEquals(i == 0 ? null : screens[i].getName(), next(a));
            assertEquals(i != 0, rows.isShown());
        }
    }

    @Test
    public void startAsksForBluetoothThenNotificationsAndShowsTheHuaweiDialog() {
        // Only Bluetooth is set up here, and no permission is granted, so start-up has to ask. The
        // manufacturer is set before the activity is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowBuild.setManufacturer("HUAWEI");
        TpmsMainActivity a = start();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                List.of(r.requestedPermissions));
        // refused: the notification permission is asked next all the same
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // no overlay permission: the floating window hint, whose ok opens the overlay settings
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The hint is the only fragment. Its ok opens the overlay settings and removes the
        // fragment.
        d.requireView().findViewById(R.id.btn_hint_ok).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(a));
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void tyreViewStateTextPriorityBatteryThresholdAndUnbind() {
        // A layout built on its own, without an activity, is enough to test how setText picks its
        // texts.
        TyreViewLayout t = new TyreViewLayout(app);
        TextView state = (TextView) t.getChildAt(7);
        // One view serves every row, so each setText must undo what the row before it showed. The
        // rows show four rules. 2.21 V is fine and 2.2 V is low power. Low pressure wins over no
        // signal, high temperature and high pressure. A leak wins over all of them.
        Object[][] cases = { // voltage, no signal, high temp, high, low, leak -> state text (0: hidden)
                {2.21, false, false, false, false, false, 0},
                {2.2, false, false, false, false, false, R.string.low_power},
                {2.9, true, true, true, true, false, R.string.pressure_low},
                {2.9, false, false, true, false, false, R.string.pressure_high},
                {2.0, true, true, true, true, true, R.string.pressure_leak}};
        for (Object[] c : cases) {
            t.setText(new TyreState("2.4", "bar", "31", "℃", (Double) c[0], (Boolean) c[1],
                    (Boolean) c[2], (Boolean) c[3], (Boolean) c[4], (Boolean) c[5]));
            int id = (Integer) c[6];
            assertEquals(id == 0 ? View.GONE : View.VISIBLE, state.getVisibility());
            if (id != 0) assertEquals(app.getString(id), state.getText().toString());
        }
        t.setText(new TyreState("2.4", "bar", "31", "℃", 2.0, true, true, true, false, true));
        // Unbinding after a full alarm state hides children 2 to 7 and puts the please-bind text
        // in child 8.
        t.setText(null);
        for (int i = 2; i < 8; i++) assertEquals(View.GONE, t.getChildAt(i).getVisibility());
        assertEquals(app.getString(R.string.pls_bind_device), text(t, 8));
    }
}
