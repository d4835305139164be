/*
 * Wraps Log so info output can be switched off through isDebug.
 */
package zalvotia.net.cn.itpms.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logged whatever isDebug holds.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
