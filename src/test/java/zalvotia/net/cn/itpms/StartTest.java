/*
 * Robolectric tests of app start-up. The first builds the main screen in landscape with Bluetooth
 * off and no network, then checks the enable-Bluetooth request, the four unbound tyres, the
 * started and bound MainServiceNew, and the blinking hint that stops once a Bluetooth on broadcast
 * arrives. It ends by pausing and stopping the activity and reading the front/background
 * broadcasts in order. The second stores a tyre row, runs the application's onCreate again and
 * checks that the row is rewritten.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainServiceNew;
import zalvotia.net.cn.itpms.utils.HandleDatas;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Start in landscape with Bluetooth off and no network: the system asks to turn Bluetooth on,
     * four tyres ask to be bound, the service is started and bound, the hint blinks until
     * Bluetooth comes on, front/background is tracked. */
    @Test
    public void mainScreenShowsFourUnboundTyres() {
        AppHost.grantPermissionsAndEnableBluetooth();
        // Bluetooth is enabled by the helper and then switched off here, so the activity has to
        // ask for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means the app starts with no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.serveMainService();
        // The qualifier is set before the activity is built, so the landscape resources are used.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ActivityController<TpmsMainActivity> ac = Robolectric.buildActivity(TpmsMainActivity.class).setup();
        TpmsMainActivity a = ac.get();
        // Idling the main looper runs the posted work before the started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());

        // A tyre passes when any of its children is a visible TextView showing the pls_bind_device
        // text; |= keeps a match once found.
        for (int id : new int[]{R.id.tyre_left_front, R.id.tyre_left_rear, R.id.tyre_right_front, R.id.tyre_right_rear}) {
            ViewGroup tyre = a.findViewById(id);
            boolean asks = false;
            for (int i = 0; i < tyre.getChildCount(); i++) {
                View c = tyre.getChildAt(i);
                asks |= c instanceof TextView && c.getVisibility() == View.VISIBLE
                        && a.getString(R.string.pls_bind_device).equals(((TextView) c).getText().toString());
            }
            assertTrue("tyre " + id + " asks to be bound", asks);
            assertTrue(tyre.isClickable());
        }
        ShadowApplication sa = shadowOf((android.app.Application) app);
        // The next started service must be MainServiceNew, and exactly one service connection must
        // be bound.
        assertEquals(MainServiceNew.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        assertEquals(1, sa.getBoundServiceConnections().size());

        View hint = a.findViewById(R.id.tv_no_ble);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNotNull(hint.getAnimation());
        // After this broadcast and an idle looper, the hint's animation is cleared and the hint
        // hidden.
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hint.getAnimation());
        assertEquals(View.INVISIBLE, hint.getVisibility());

        ac.pause().stop();
        String front = "";
        // The APP_FRONT_DESK extras are joined in sending order, each followed by a space, so
        // "true false " means front on start and background after stop.
        for (Intent i : sa.getBroadcastIntents()) {
            if ("APP_FRONT_DESK".equals(i.getAction())) front += i.getBooleanExtra("APP_FRONT_DESK_DATA", false) + " ";
        }
        assertEquals("true false ", front);
    }

    /** A start over a kept database marks the stored tyres as signalled again. */
    @Test
    public void startMarksStoredTyresSignalled() {
        InitApplication app = (InitApplication) RuntimeEnvironment.getApplication();
        tpms row = HandleDatas.newTPMS(1L, HandleDatas.getTyreState(app, null, 2.5f, 30, 2.9, true, 1, 1));
        // Time is set to 0, so any later positive time shows that the row was rewritten on start.
        row.setTime(0);
        DBHelper.getInstance(app).addOrReplace(row);
        // onCreate runs again over the same database instance.
        app.onCreate(); // the process starts again over the same database file
        tpms back = DBHelper.getInstance(app).loadTpms(1L);
        assertEquals(0L, (long) back.getIsNoSignal());
        assertTrue(back.getTime() > 0);
    }
}
