package zalvotia.net.cn.itpms.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the permission to post notifications (the background monitoring
 * notification), a runtime permission from Android 13.
 */
public class CheckNotificationPermissionUtils {

    private final Activity mActivity;

    public CheckNotificationPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reports success at once when notifications may be posted, otherwise asks for the permission
     * and reports the answer.
     *
     * @param listener told the result; may be null when the caller only wants the request
     */
    public void checkPermission(OnPermissionListener listener) {
        String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        if (!CheckNotificationPermissionUtilsKt.isTiramisu()
                || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onPermissionsSuccess(permissions);
            }
        } else {
            CheckBluetoothPermissionUtils.request(mActivity, permissions, listener);
        }
    }
}
