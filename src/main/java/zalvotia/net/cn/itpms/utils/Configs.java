package zalvotia.net.cn.itpms.utils;

import android.os.Environment;

/**
 * 全局常量
 */
public class Configs {

    /** Broadcast sent by InitApplication when the app comes to the front or goes to the background. */
    public static final String APP_FRONT_DESK = "APP_FRONT_DESK";
    /** Boolean extra of APP_FRONT_DESK: true in front. */
    public static final String APP_FRONT_DESK_DATA = "APP_FRONT_DESK_DATA";

    /** Where UpdateUtils saves the downloaded apk and BaseActivity.doUpdate installs it from. */
    public static final String APK_UPDATE_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/iTpms/update";

    /**
     * The vendor's server for ScanParamUtil. The system property tpms.server points it elsewhere, for
     * example at the local stand-in server.
     */
    public static String getServerUrl() {
        return System.getProperty("tpms.server", "https://api.app.example/tpms");
    }

    /** Where BaseActivity.checkVersion reads the latest version name; the system property tpms.update points it elsewhere. */
    public static String getUpdateUrl() {
        return System.getProperty("tpms.update", "http://updates.example/app/update.txt");
    }
}
