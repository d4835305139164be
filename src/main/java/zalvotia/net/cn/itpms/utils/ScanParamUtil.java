package zalvotia.net.cn.itpms.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the vendor's server at Configs.getServerUrl(), each on its own background thread.
 * On success the result is stored through SPUtils; a failed call changes nothing and throws
 * nothing.
 * <ul>
 * <li>POST {base}/info, form fields model, android, version -> any 200 answer stores IS_POST true</li>
 * <li>GET {base}/param -> "scanDuration=NNNN" (ms), stored as SCAN_DURATION</li>
 * <li>GET {base}/time -> "noSignalTime=NNNN" (ms), stored as NO_SIGNAL_TIME</li>
 * </ul>
 */
public class ScanParamUtil {

    private static final String TAG = "ScanParamUtil";

    /** Posts the phone's model, its Android version and the app's version name. */
    public static void postInfo(Context context) {
        final Context appContext = context.getApplicationContext();
        final String form = "model=" + encode(Build.MODEL)
                + "&android=" + encode(Build.VERSION.RELEASE)
                + "&version=" + encode(AppUtils.getVersionName(appContext));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request(Configs.getServerUrl() + "/info", form);
                    SPUtils.put(appContext, "IS_POST", true);
                } catch (Exception e) {
                    L.e(TAG, "postInfo: " + e);
                }
            }
        }).start();
    }

    /** Fetches the scan duration (ms) and stores it as SCAN_DURATION. */
    public static void getParam(Context context) {
        fetchInt(context.getApplicationContext(), "/param", "scanDuration", "SCAN_DURATION");
    }

    /** Fetches the no-signal time (ms) and stores it as NO_SIGNAL_TIME. */
    public static void getTime(Context context) {
        fetchInt(context.getApplicationContext(), "/time", "noSignalTime", "NO_SIGNAL_TIME");
    }

    /**
     * GETs {base}{path}, looks for the line "name=NNNN" and stores NNNN under key.
     */
    private static void fetchInt(final Context appContext, final String path, final String name,
                                 final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = request(Configs.getServerUrl() + path, null);
                    for (String line : text.split("\n")) {
                        line = line.trim();
                        if (line.startsWith(name + "=")) {
                            int value = Integer.parseInt(line.substring(name.length() + 1).trim());
                            SPUtils.put(appContext, key, value);
                            return;
                        }
                    }
                    L.e(TAG, path + ": no " + name + " in answer");
                } catch (Exception e) {
                    L.e(TAG, path + ": " + e);
                }
            }
        }).start();
    }

    /**
     * GET (form == null) or POST of a url-encoded form; returns the answer's text. Throws on any
     * failure, including an answer other than 200. HandleDatas.getServerVerCode reads through it too.
     */
    static String request(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
