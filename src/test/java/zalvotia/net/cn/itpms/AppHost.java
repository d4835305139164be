package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.service.MainServiceNew;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part Android plays as the app's host, which Robolectric leaves to the caller: the user's
 * permission grants, Bluetooth switched on, and the app's own service answering bindService.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void grantPermissionsAndEnableBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Creates MainServiceNew and makes bindService hand out its binder, as Android would. */
    public static MainServiceNew serveMainService() {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceNew service = Robolectric.setupService(MainServiceNew.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainServiceNew.class), service.onBind(null));
        return service;
    }
}
