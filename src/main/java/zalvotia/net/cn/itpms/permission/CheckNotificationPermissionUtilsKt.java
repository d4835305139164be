package zalvotia.net.cn.itpms.permission;

import android.os.Build;

/**
 * Platform checks for the notification permission.
 */
public class CheckNotificationPermissionUtilsKt {

    /**
     * True from Android 13 (API 33), where posting notifications needs a runtime permission.
     */
    public static boolean isTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
