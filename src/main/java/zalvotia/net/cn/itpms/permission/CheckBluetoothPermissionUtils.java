package zalvotia.net.cn.itpms.permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks and asks for the permissions a Bluetooth LE scan needs: BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT from Android 12, ACCESS_FINE_LOCATION before.
 * <p>
 * The request goes through the activity's ActivityResultRegistry, so the answer reaches the
 * listener through ComponentActivity.onRequestPermissionsResult, which the activities reach by
 * calling super first.
 */
public class CheckBluetoothPermissionUtils {

    private static final AtomicInteger nextKey = new AtomicInteger();

    private final Activity mActivity;

    public CheckBluetoothPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reports success at once when the permissions are held, otherwise asks for them and
     * reports the user's answer.
     */
    public void checkPermissions(OnPermissionListener listener) {
        String[] permissions = getPermissions();
        if (checkPermissionIsOk(mActivity)) {
            listener.onPermissionsSuccess(permissions);
        } else {
            request(mActivity, permissions, listener);
        }
    }

    /**
     * True when all the Bluetooth scan permissions of this platform are held.
     */
    public static boolean checkPermissionIsOk(Context context) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the phone has Bluetooth and it is on.
     */
    public static boolean hasBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on (system dialog).
     */
    public static void requestBluetooth(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    private static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Asks for the permissions and tells the listener (if any) whether all were granted. The
     * activity must be a ComponentActivity (every screen here is a FragmentActivity).
     */
    @SuppressWarnings("unchecked")
    static void request(Activity activity, final String[] permissions, final OnPermissionListener listener) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "permission_request_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // A request is used once; the registry keeps it until unregistered.
                        launcher[0].unregister();
                        if (listener == null) {
                            return;
                        }
                        // A dismissed request answers with an empty map: not granted.
                        boolean granted = true;
                        for (String permission : permissions) {
                            if (!Boolean.TRUE.equals(result.get(permission))) {
                                granted = false;
                            }
                        }
                        if (granted) {
                            listener.onPermissionsSuccess(permissions);
                        } else {
                            listener.onPermissionsFailure();
                        }
                    }
                });
        launcher[0].launch(permissions);
    }
}
