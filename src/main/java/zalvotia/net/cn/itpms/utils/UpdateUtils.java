package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.math.BigInteger;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * App update: downloads the new apk into {@link Configs#APK_UPDATE_DIRECTORY} as iTpms.apk (where
 * BaseActivity.doUpdate installs it from) and reports the outcome through the listener, and shows the
 * update dialogs.
 */
public class UpdateUtils {

    /** Key of the version info map (BaseActivity.checkVersion) holding the apk's address; optional. */
    public static final String APK_URL = "APK_URL";
    /** Key of the server's version name, as BaseActivity.checkVersion puts it. */
    public static final String SEVER_VER_NAME = "SEVER_VER_NAME";
    /** Key of the app's own version name, as BaseActivity.checkVersion puts it. */
    public static final String LOCAL_VER_NAME = "LOCAL_VER_NAME";
    public static final String APK_NAME = "iTpms.apk";
    /** showDialog types reported by downloadApk (and a failed check by checkUpdate). */
    public static final int TYPE_DOWNLOAD_SUCCESS = 4;
    public static final int TYPE_DOWNLOAD_FAILED = 5;
    private static final String TAG = "UpdateUtils";

    public interface OnUpdateListener {
        /** A true key holds the version info of a newer version to download; no true key: none newer. */
        void whetherUpdate(Map<Boolean, Map<String, String>> map);

        void showDialog(int type, String title, String message);
    }

    private final Context context;
    private final OnUpdateListener listener;

    private UpdateUtils(Context context, OnUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static UpdateUtils getUpdateUtils(Context context, OnUpdateListener listener) {
        return new UpdateUtils(context, listener);
    }

    /**
     * Downloads the apk on a background thread, from the map's APK_URL or, without one, from the
     * server's /app/iTpms.apk, then calls listener.showDialog with TYPE_DOWNLOAD_SUCCESS or
     * TYPE_DOWNLOAD_FAILED (from that thread).
     */
    public void downloadApk(final Map<String, String> info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = info.get(APK_URL);
                if (TextUtils.isEmpty(url)) {
                    url = Configs.getServerUrl() + "/app/" + APK_NAME;
                }
                File apk = new File(Configs.APK_UPDATE_DIRECTORY, APK_NAME);
                try {
                    download(url, apk);
                    listener.showDialog(TYPE_DOWNLOAD_SUCCESS,
                            context.getString(R.string.update_download_success),
                            context.getString(R.string.update_download_success_message,
                                    info.get(SEVER_VER_NAME), apk.getAbsolutePath()));
                } catch (IOException e) {
                    L.e(TAG, "download failed: " + e);
                    apk.delete();
                    listener.showDialog(TYPE_DOWNLOAD_FAILED,
                            context.getString(R.string.update_download_failed),
                            context.getString(R.string.update_download_failed_message));
                }
            }
        }).start();
    }

    /**
     * Tells the listener whether the version info (BaseActivity.checkVersion's map) names a newer
     * server version: whetherUpdate gets it under true if so, else under false. An empty map (no
     * server version read) goes to showDialog as a failed update. Call it off the main thread; the
     * listener hears from the calling thread.
     */
    public void checkUpdate(Map<String, String> versions) {
        if (versions.isEmpty()) {
            listener.showDialog(TYPE_DOWNLOAD_FAILED,
                    context.getString(R.string.update_download_failed),
                    context.getString(R.string.update_check_failed_message));
            return;
        }
        String server = versions.get(SEVER_VER_NAME);
        String local = versions.get(LOCAL_VER_NAME);
        boolean newer = !TextUtils.isEmpty(server) && !TextUtils.isEmpty(local) && compareVersions(server, local) > 0;
        listener.whetherUpdate(Collections.singletonMap(newer, versions));
    }

    /** Compares dotted version names part by part, numerically where both parts are numbers ("1.10" > "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        int count = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < count; i++) {
            String x = "0";
            if (i < partsA.length) {
                x = partsA[i];
            }
            String y = "0";
            if (i < partsB.length) {
                y = partsB[i];
            }
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Saves the body of a successful GET of url into file. */
    private void download(String url, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Shows, on the UI thread, a TpmsDialog with the title and message and an ok button. The listener
     * only hears the dismissal (onDialogDismiss); the dialog never calls its query.
     */
    public void createTpmsDialog(final int type, final String title, final String message,
                                 final TpmsDialog.OnQueryListener queryListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A screen closed while the download ran can no longer show a dialog.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new TpmsDialog(context, queryListener, type, title, message).show();
            }
        });
    }
}
