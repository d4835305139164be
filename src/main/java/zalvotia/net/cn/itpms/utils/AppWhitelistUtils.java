package zalvotia.net.cn.itpms.utils;

import android.os.Build;

/**
 * Tells the phone maker, for the maker-specific background permissions.
 */
public class AppWhitelistUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
