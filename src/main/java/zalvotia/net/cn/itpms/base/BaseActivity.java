/*
 * Abstract base activity that removes the window title and makes the window background
 * transparent, then offers helpers that subclasses call: title-bar setup, navigation with a slide
 * animation, installing and inspecting a downloaded update APK, collecting version names, and
 * turning Bluetooth LE on. The Bluetooth helpers share the cached mBluetoothAdapter field.
 * setBluetoothAdapter must run before isBLEEnabled means anything, which is why initBle calls it
 * first. A subclass that passes non-zero button ids to the four-argument setActivityTitle must
 * implement View.OnClickListener, because the activity itself is cast to the click listener.
 */
package zalvotia.net.cn.itpms.base;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.NetUtils;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.ScanParamUtil;
import zalvotia.net.cn.itpms.utils.UpdateUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends FragmentActivity {
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Before navigating, it calls ScanParamUtil.postInfo only while the stored IS_POST flag is
     * false. It calls getParam only when SCAN_DURATION has never been stored, so the default -1
     * comes back. It calls getTime on every navigation. The target activity then starts with a
     * right-in, left-out slide.
     */
    protected void openActivity(Class<?> cls) {
        boolean isPost = (boolean) SPUtils.get(this, "IS_POST", false);
        if (!isPost) {
            ScanParamUtil.postInfo(this);
        }
        int scanDuration = (int) SPUtils.get(this, "SCAN_DURATION", -1);
        if (scanDuration == -1) {
            ScanParamUtil.getParam(this);
        }
        ScanParamUtil.getTime(this);

        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //让标题栏消失
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置背景颜色透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The right button is handled only when rightId is an Integer, so passing null or a String
     * leaves it as the layout defines it. A left id of 0 hides the back button with GONE, which
     * frees its space, while a right id of 0 uses INVISIBLE, which keeps the space so the title
     * stays in place. middleId may be literal text or a string resource id; 0 keeps the layout's
     * text.
     */
    protected void setActivityTitle(Activity activity, int leftId, Object middleId, Object rightId) {
        ImageButton btn_back = activity.findViewById(R.id.ib_title_left);
        TextView title = activity.findViewById(R.id.tv_title_middle);
        ImageButton btn_right = activity.findViewById(R.id.btn_title_right);

        if (rightId instanceof Integer) {
            int s = (int) rightId;
            if (s != 0) {
                btn_right.setVisibility(Button.VISIBLE);
                btn_right.setImageResource(s);
                btn_right.setOnClickListener((View.OnClickListener) activity);
            } else {
                btn_right.setVisibility(Button.INVISIBLE);
            }
        }

        if (leftId != 0) {
            btn_back.setImageResource(leftId);
            btn_back.setOnClickListener((View.OnClickListener) activity);
        } else {
            btn_back.setVisibility(ImageButton.GONE);
        }

        if (middleId instanceof String) {
            title.setText((String) middleId);
        } else if (middleId instanceof Integer) {
            int s = (int) middleId;
            if (s != 0)
                title.setText(s);
        }
    }

    /**
     * Same as the middle-title part of the four-argument overload, applied to this activity; 0
     * leaves the title unchanged.
     */
    protected void setActivityTitle(int middleId) {
        TextView title = findViewById(R.id.tv_title_middle);

        if (middleId != 0)
            title.setText(middleId);
    }

    protected void doUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Configs.APK_UPDATE_DIRECTORY, UpdateUtils.APK_NAME);
        // The content URI authority is the package name plus ".fileprovider", so it must match the
        // FileProvider declared in the manifest. getUriForFile throws IllegalArgumentException if
        // the APK path lies outside that provider's configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // The read-URI grant lets the package installer open the content URI. NEW_TASK starts it
        // as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true only when the file exists. Any exception, for example a NullPointerException
     * from new File(null), yields false.
     */
    protected boolean apkIsExists(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns both keys only when the device is online and both the local and server version names
     * are non-empty. Otherwise the map is empty, so callers must check for the keys before
     * comparing.
     */
    protected Map<String, String> checkVersion() {
        Map<String, String> versions = new HashMap<>();
        String currentVersionName = AppUtils.getVersionName(this);
        if (NetUtils.isConnected(this)) {
            String lastVersionName = HandleDatas.getServerVerCode(Configs.getUpdateUrl());
            if (!TextUtils.isEmpty(currentVersionName) && !TextUtils.isEmpty(lastVersionName)) {
                versions.put("SEVER_VER_NAME", lastVersionName);
                versions.put("LOCAL_VER_NAME", currentVersionName);
            }
        }
        return versions;
    }

    /**
     * 获取已下载安装包的应用信息。
     *
     * @param apkAbsolutePath 应用路径
     * @return eg: 应用名称, 应用版本号
     */
    protected Map<String, String> getDownloadedApkInfos(String apkAbsolutePath) {
        Map<String, String> apkinfos = new HashMap<>();
        PackageManager pm = this.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkAbsolutePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // getPackageArchiveInfo does not fill in the source path for an uninstalled archive.
            // Pointing publicSourceDir at the file lets getApplicationLabel read the label from
            // the APK's own resources.
            appInfo.publicSourceDir = apkAbsolutePath;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String version = info.versionName; // 得到版本信息
            // The app label is stored under the key "iTpms.apk", and the version under
            // DOWNLOAD_VER_NAME. If the archive cannot be parsed, info is null and the map is
            // returned empty.
            apkinfos.put("iTpms.apk", appName);
            apkinfos.put("DOWNLOAD_VER_NAME", version);
        }
        return apkinfos;
    }

    /**
     * Returns false when the file is absent, when delete fails, or when an exception is raised. It
     * returns true only on a successful delete.
     */
    protected boolean deleteDownloadedApk(String absPath) {
        File file;
        try {
            file = new File(absPath);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the Bluetooth system service is unavailable, the adapter stays null, and isBLEEnabled
     * then reports false.
     */
    protected void setBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
    }


    protected boolean isBLEEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    protected void showBLEDialog() {
        CheckBluetoothPermissionUtils.requestBluetooth(this);
    }

    /**
     * Without the BLE feature, only an information dialog is shown. With BLE already on, nothing
     * happens. Otherwise, a landscape device with an adapter below API 33 switches Bluetooth on
     * directly. Every other case (portrait, no adapter, or API 33 and up) shows the request
     * dialog. On API 31 and up, both paths first need BLUETOOTH_CONNECT; if it is missing, the
     * permission is requested with code 1001 instead.
     */
    protected void initBle() {
        setBluetoothAdapter();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!isBLEEnabled()) {
                // From Android 13 enable() no longer turns Bluetooth on, so the dialog asks instead.
                if (isLandscape() && mBluetoothAdapter != null
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // On API 31–32, enable() needs the runtime BLUETOOTH_CONNECT permission, so it
                    // is checked here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                            mBluetoothAdapter.enable();
                        } else {
                            EasyPermissions.requestPermissions(this, getResources()
                                            .getString(R.string.ble_is_not_open),
                                    1001, Manifest.permission.BLUETOOTH_CONNECT);
                        }
                    } else {
                        mBluetoothAdapter.enable();
                    }
                } else {
                    // The same permission gate applies before showing the dialog on API 31 and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                            showBLEDialog();
                        } else {
                            EasyPermissions.requestPermissions(this, getResources()
                                            .getString(R.string.ble_is_not_open),
                                    1001, Manifest.permission.BLUETOOTH_CONNECT);
                        }

                    } else {
                        showBLEDialog();
                    }
                }
            }
        } else {
            // The OK button has a null listener, so tapping it only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.no_ble))
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .show();
        }
    }

    protected DBHelper getDBHelper() {
        return DBHelper.getInstance(this);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens the system details page for this app, identified by a "package" scheme URI. NEW_TASK
     * lets a non-activity Context start it.
     */
    public static void startUseSetActivity(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
