/*
 * Lets the user bind a tyre sensor id to each of four wheel positions, by typing it, by a
 * Bluetooth scan or by reading a QR code; the intent extra "ChooseDeviceActivity" picks the mode.
 * Each position's id is kept in SPUtils under an ADDRESS_* key, where "0" means unbound. Each
 * position also has a database row keyed 1 (left front), 2 (left rear), 3 (right front) or 4
 * (right rear). A tap stores the slot in clickCode and opens the matching input. The id comes back
 * through query (typed or QR) or getBindDeviceId (scan, from the bound MainServiceNew), is stored,
 * and then goes to compareDevice. compareDevice frees any other position that held the same id and
 * moves that position's database row to the new one, so a sensor's data follows it to its new
 * wheel.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.permission.OnPermissionListener;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.DataListener;
import zalvotia.net.cn.itpms.service.MainServiceNew;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.view.PopupDialog;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.zalvotia.tpmsservice.service.ScanService;
import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.ParseData;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用户绑定的传感器类
 */

public class DeviceActivity extends BaseActivity
        implements View.OnClickListener, DataListener,
        DialogInterface.OnDismissListener, TpmsDialog.OnQueryListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * The four position labels; each shows either the bound id or the prompt for the current mode,
     * and compareDevice resets a label to its prompt when it frees that position.
     */
    private TextView tv_address_left_front, tv_address_left_rear, tv_address_right_front,
            tv_address_right_rear;
    private InitApplication application;
    private Handler handler;
    private Intent intent;
    /**
     * Input mode from the launching intent: 1 typed id, 2 Bluetooth scan, 3 QR code. Any other
     * value leaves the title and labels unset, and taps on labels then record clickCode but open
     * nothing.
     */
    private int inputMode;
    /**
     * Null until the binding connects; scanRunnable, showScanningDialog and inputId test it before
     * use.
     */
    private MainServiceNew mainService;
    /**
     * The dialog for manual input, scanning or an invalid id; onPause and getBindDeviceId dismiss
     * it, and the scanning and manual-input dialogs report their dismissal to onDismiss.
     */
    private TpmsDialog tpmsDialog;
    private HintDataDialogFragment hintDataDialogFragment;
    private CheckBluetoothPermissionUtils mPermissionUtils;
    private final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String TAG = "DeviceActivity";
    /**
     * Request code used by hasLocationPermission; EasyPermissions hands it back to the permission
     * callbacks.
     */
    private static final int REQUEST_PERMISSION_CODE = 200;
    /**
     * Ids already accepted from scan callbacks during this visit; a later callback with one of
     * these ids is ignored by getBindDeviceId.
     */
    private ArrayList<String> excludeList;
    private static final int REQUEST_SCAN_QRCODE = 100;

    /**
     * Once connected, the service gets this activity as its DataListener, so it reports scanned
     * ids through getBindDeviceId.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a ScanService.LocalBinder; the service it returns is cast to
            // MainServiceNew, which is the class bindIntent in onCreate names.
            mainService = (MainServiceNew) ((ScanService.LocalBinder) service).getScanService();
            mainService.setDataListener(DeviceActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * End of one scan window: stops scanning and queues scanRunnable at once, so scanning restarts
     * right away and repeats in windows until onDismiss or getBindDeviceId removes both runnables.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            mainService.stopScan();
            handler.removeCallbacks(scanRunnable);
            handler.post(scanRunnable);
        }
    };

    /**
     * Starts a bind-mode scan only when the service is connected and Bluetooth is on, but
     * schedules the stop either way. So while Bluetooth is off each window re-checks, and scanning
     * starts in the first window after it is turned on.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any pending stop so only one stop is ever queued, even if scanRunnable is
            // posted again before the previous window ends.
            handler.removeCallbacks(stopScanRunnable);
            if (mainService != null) {
                if (isBLEEnabled()) {
                    mainService.startScan(null, MainServiceNew.MODE_BIND);
                }
            }
            // Window length in milliseconds, for example 10000 gives a stop and restart every 10
            // s. With -1, the default when unset, no stop is scheduled and the one scan runs until
            // something else stops it.
            int time = (int) SPUtils.get(DeviceActivity.this, "SCAN_DURATION", -1);
            if (time != -1)
                handler.postDelayed(stopScanRunnable, time);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // Created on the main thread, so both scan runnables run, and are removed, on the main
        // looper.
        handler = new Handler();
        application = (InitApplication) getApplication();
        intent = getIntent();
        // The extra defaults to 1, so an intent without it opens manual input.
        inputMode = intent.getIntExtra("ChooseDeviceActivity", 1);
        // initBle is inherited and is called only in scan mode, before the views are built.
        if (inputMode == 2) {
            initBle();
        }
        initViews();
        initData();

        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, since Android does not destroy a started service when its last client
        // unbinds.
        Intent bindIntent = new Intent(this, MainServiceNew.class);
        startService(bindIntent);
        bindService(bindIntent, conn, BIND_AUTO_CREATE);

        excludeList = new ArrayList<>();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // The three titles differ only in their text resource; icons and background are the same.
        switch (inputMode) {
            case 1:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.manual_input, R.drawable.bg_imagebutton);
                break;
            case 2:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.scan_input, R.drawable.bg_imagebutton);
                break;
            case 3:
                setActivityTitle(this, R.drawable.btn_back_press, R.string.qrcode_input, R.drawable.bg_imagebutton);
                break;
        }
        // All four labels share this activity as click listener; onClick tells them apart by view
        // id.
        tv_address_left_front = findViewById(R.id.tv_address_left_front);
        tv_address_left_front.setOnClickListener(this);
        tv_address_right_front = findViewById(R.id.tv_address_right_front);
        tv_address_right_front.setOnClickListener(this);
        tv_address_left_rear = findViewById(R.id.tv_address_left_rear);
        tv_address_left_rear.setOnClickListener(this);
        tv_address_right_rear = findViewById(R.id.tv_address_right_rear);
        tv_address_right_rear.setOnClickListener(this);
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    private void initData() {
        // For each position a stored "0" shows the mode's prompt, and any other value shows the
        // stored id as is. Example: ADDRESS_LEFT_REAR holding "0" in mode 2 shows scan_device;
        // holding an id it shows that id in every mode.
        switch (inputMode) {
            case 1:
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0").equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0").equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0").equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0").equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.input_tire_id));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
            case 2:
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0").equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0").equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0").equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0").equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.scan_device));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
            case 3:
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0").equals("0")) {
                    tv_address_left_front.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_left_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0").equals("0")) {
                    tv_address_right_front.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_right_front.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0").equals("0")) {
                    tv_address_left_rear.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_left_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                }
                if (SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0").equals("0")) {
                    tv_address_right_rear.setText(getResources().getString(R.string.click_qrcode));
                } else {
                    tv_address_right_rear.setText((String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));
                }
                break;
        }
    }

    /**
     * A plain dialog with an EditText. Valid input is passed through HandleDatas.exChange, shown
     * in tv_address, stored under key and checked by compareDevice. Invalid input opens an error
     * dialog and leaves the stored id unchanged.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDataDialog(final TextView tv_address, final String key) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dailog_view, null);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.input_tire_id))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et_id = view.findViewById(R.id.et_tire_id);
                        if (ParseData.isDeviceId(et_id.getText().toString().trim())) {
                            tv_address.setText(HandleDatas.exChange(et_id.getText().toString().trim()));
                            SPUtils.put(DeviceActivity.this, key, HandleDatas.exChange(et_id.getText().toString().trim()));

                            // The id passed on is read back from storage, so it is the exChange
                            // form just written.
                            compareDevice(key, (String) SPUtils.get(DeviceActivity.this, key, "0"));

                        } else {
                            new AlertDialog.Builder(DeviceActivity.this)
                                    .setTitle(getResources().getString(R.string.error_tire_id))
                                    .setNegativeButton(getResources().getString(R.string.ok), null)
                                    .show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * 比较ID是否有交换位置
     */
    private void compareDevice(String key, String id) {
        // The caller has already written id under key, so the position named by key always equals
        // id. Each branch below therefore excludes that position and looks for the same id
        // elsewhere.
        String leftFront = (String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0");
        String rightFront = (String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0");
        String leftRear = (String) SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0");
        String rightRear = (String) SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0");
        // Only the first other position found holding id is handled, checked in the order left
        // front, right front, left rear, right rear. Example: key ADDRESS_LEFT_REAR with the same
        // id at left front: left front becomes "0", its label is reset, row 1 is renumbered to 2
        // and saved over the left-rear row, and row 1 is deleted.
        if (!key.equals("ADDRESS_LEFT_FRONT") && id.equals(leftFront)) {
            Config.DevicePosition position = Config.DevicePosition.LEFT_FRONT;
            // Row ids follow the database layout 1 left front, 2 left rear, 3 right front, 4 right
            // rear, which is not the same order as clickCode.
            tpms tpms = getDBHelper().loadTpms(1L);
            // Clearing the old position leaves the id stored only under key when it had appeared
            // at one other position.
            SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0");
            switch (inputMode) {
                case 1:
                    tv_address_left_front.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_left_front.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_left_front.setText(getResources().getString(R.string.click_qrcode));
                    break;
            }
            if (key.equals("ADDRESS_LEFT_REAR")) {
                position = Config.DevicePosition.LEFT_REAR;
                if (tpms != null) {
                    // setId plus addOrReplace writes the old row's data under the new position's
                    // row id and replaces what was there, including a blank row insertNull may
                    // have just written. If row 1 did not exist, the new position's row is left as
                    // it was.
                    tpms.setId(2L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_RIGHT_FRONT")) {
                position = Config.DevicePosition.RIGHT_FRONT;
                if (tpms != null) {
                    tpms.setId(3L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_RIGHT_REAR")) {
                position = Config.DevicePosition.RIGHT_REAR;
                if (tpms != null) {
                    tpms.setId(4L);
                    getDBHelper().addOrReplace(tpms);
                }
            }
            // Deleted after the copy so the moved data does not remain at the old position; this
            // runs even when no row was loaded.
            getDBHelper().deleteByKey(1L);
        } else if (!key.equals("ADDRESS_RIGHT_FRONT") && id.equals(rightFront)) {
            Config.DevicePosition position = Config.DevicePosition.RIGHT_FRONT;
            tpms tpms = getDBHelper().loadTpms(3L);
            SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0");
            switch (inputMode) {
                case 1:
                    tv_address_right_front.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_right_front.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_right_front.setText(getResources().getString(R.string.click_qrcode));
                    break;
            }
            if (key.equals("ADDRESS_LEFT_REAR")) {
                position = Config.DevicePosition.LEFT_REAR;
                if (tpms != null) {
                    tpms.setId(2L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_LEFT_FRONT")) {
                position = Config.DevicePosition.LEFT_FRONT;
                if (tpms != null) {
                    tpms.setId(1L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_RIGHT_REAR")) {
                position = Config.DevicePosition.RIGHT_REAR;
                if (tpms != null) {
                    tpms.setId(4L);
                    getDBHelper().addOrReplace(tpms);
                }
            }
            getDBHelper().deleteByKey(3L);
        } else if (!key.equals("ADDRESS_LEFT_REAR") && id.equals(leftRear)) {
            Config.DevicePosition position = Config.DevicePosition.LEFT_REAR;
            tpms tpms = getDBHelper().loadTpms(2L);
            SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0");
            switch (inputMode) {
                case 1:
                    tv_address_left_rear.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_left_rear.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_left_rear.setText(getResources().getString(R.string.click_qrcode));
                    break;
            }
            if (key.equals("ADDRESS_RIGHT_FRONT")) {
                position = Config.DevicePosition.RIGHT_FRONT;
                if (tpms != null) {
                    tpms.setId(3L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_LEFT_FRONT")) {
                position = Config.DevicePosition.LEFT_FRONT;
                if (tpms != null) {
                    tpms.setId(1L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_RIGHT_REAR")) {
                position = Config.DevicePosition.RIGHT_REAR;
                if (tpms != null) {
                    tpms.setId(4L);
                    getDBHelper().addOrReplace(tpms);
                }
            }
            getDBHelper().deleteByKey(2L);
        } else if (!key.equals("ADDRESS_RIGHT_REAR") && id.equals(rightRear)) {
            Config.DevicePosition position = Config.DevicePosition.RIGHT_REAR;
            tpms tpms = getDBHelper().loadTpms(4L);
            SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0");
            switch (inputMode) {
                case 1:
                    tv_address_right_rear.setText(getResources().getString(R.string.input_tire_id));
                    break;
                case 2:
                    tv_address_right_rear.setText(getResources().getString(R.string.scan_device));
                    break;
                case 3:
                    tv_address_right_rear.setText(getResources().getString(R.string.click_qrcode));
                    break;
            }
            if (key.equals("ADDRESS_RIGHT_FRONT")) {
                position = Config.DevicePosition.RIGHT_FRONT;
                if (tpms != null) {
                    tpms.setId(3L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_LEFT_FRONT")) {
                position = Config.DevicePosition.LEFT_FRONT;
                if (tpms != null) {
                    tpms.setId(1L);
                    getDBHelper().addOrReplace(tpms);
                }
            } else if (key.equals("ADDRESS_LEFT_REAR")) {
                position = Config.DevicePosition.LEFT_REAR;
                if (tpms != null) {
                    tpms.setId(2L);
                    getDBHelper().addOrReplace(tpms);
                }
            }
            getDBHelper().deleteByKey(4L);
        }
        // Sent on every call, whether or not a duplicate was found and moved.
        sendBroadcast(new Intent("BROADCAST_SWITCH_TIRE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; the service was also started, so it keeps running
        // after this.
        unbindService(conn);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true when fine location is already granted. Otherwise it asks for it with request
     * code 200 and the open_local_permission text, and returns false at once; the answer arrives
     * later through onRequestPermissionsResult.
     */
    private boolean hasLocationPermission() {
        if (EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.open_local_permission),
                    REQUEST_PERMISSION_CODE, LOCATION_PERMISSION);
            return false;
        }
    }

    /**
     * If a TpmsDialog is showing, leaving this screen dismisses the dialog and closes the
     * activity. excludeList is emptied, so a later visit accepts every id again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        excludeList.clear();
        if (tpmsDialog != null && tpmsDialog.isShowing()) {
            tpmsDialog.dismiss();
            finish();
        }
    }

    /**
     * Slot last tapped: 1 left front, 2 right front, 3 left rear, 4 right rear. It stays 0 until
     * the first tap, and getBindDeviceId and query ignore ids that arrive while it is 0.
     */
    private int clickCode = 0;

    @Override
    public void onClick(View v) {
        // The two title-bar buttons and the four position labels share this handler.
        switch (v.getId()) {
            case R.id.btn_title_right:
                // The help text follows the mode; the popup is anchored to the title view.
                switch (inputMode) {
                    case 1:
                        new PopupDialog(this, R.string.help_manual).showPopupWindow(findViewById(R.id.device_activity_title));
                        break;
                    case 2:
                        new PopupDialog(this, R.string.help_auto).showPopupWindow(findViewById(R.id.device_activity_title));
                        break;
                    case 3:
                        new PopupDialog(this, R.string.help_qrcode).showPopupWindow(findViewById(R.id.device_activity_title));
                        break;
                }
                break;
            case R.id.ib_title_left:
                finish();
                break;
            case R.id.tv_address_left_front:
                // clickCode is set before the input opens, so the id that comes back later is
                // applied to this slot. In manual mode the dialog gets this activity as its query
                // listener and the current stored id, which may be "0".
                clickCode = 1;
                switch (inputMode) {
                    case 1:
                        tpmsDialog = new TpmsDialog(this, this, TpmsDialog.TYPE_INPUT_ID, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
                        tpmsDialog.show();
                        tpmsDialog.setOnDismissListener(this);
                        break;
                    case 2:
                        showScanningDialog();
                        break;
                    case 3:
                        scanQrcode();
                        break;
                }
                break;
            case R.id.tv_address_right_front:
                // Same as left front, for right front.
                clickCode = 2;
                switch (inputMode) {
                    case 1:
                        tpmsDialog = new TpmsDialog(this, this, TpmsDialog.TYPE_INPUT_ID, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
                        tpmsDialog.show();
                        tpmsDialog.setOnDismissListener(this);
                        break;
                    case 2:
                        showScanningDialog();
                        break;
                    case 3:
                        scanQrcode();
                        break;
                }
                break;
            case R.id.tv_address_left_rear:
                // Same as left front, for left rear.
                clickCode = 3;
                switch (inputMode) {
                    case 1:
                        tpmsDialog = new TpmsDialog(this, this, TpmsDialog.TYPE_INPUT_ID, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
                        tpmsDialog.show();
                        tpmsDialog.setOnDismissListener(this);
                        break;
                    case 2:
                        showScanningDialog();
                        break;
                    case 3:
                        scanQrcode();
                        break;
                }
                break;
            case R.id.tv_address_right_rear:
                // Same as left front, for right rear.
                clickCode = 4;
                switch (inputMode) {
                    case 1:
                        tpmsDialog = new TpmsDialog(this, this, TpmsDialog.TYPE_INPUT_ID, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
                        tpmsDialog.show();
                        tpmsDialog.setOnDismissListener(this);
                        break;
                    case 2:
                        showScanningDialog();
                        break;
                    case 3:
                        scanQrcode();
                        break;
                }
                break;
        }
    }

    /**
     * Scan-mode entry. If Bluetooth is off it only asks for it to be turned on, and the user must
     * tap again. Otherwise, once CheckBluetoothPermissionUtils reports the permissions granted,
     * the scanning dialog opens and the scan loop starts.
     */
    private void showScanningDialog() {
        // Created on the first scan tap and reused for later taps.
        if (mPermissionUtils == null) {
            mPermissionUtils = new CheckBluetoothPermissionUtils(this);
        }
        if (!CheckBluetoothPermissionUtils.hasBluetooth()) {
            CheckBluetoothPermissionUtils.requestBluetooth(this);
        } else {
            mPermissionUtils.checkPermissions(new OnPermissionListener() {
                @Override
                public void onPermissionsSuccess(String[] permitted) {
                    tpmsDialog = new TpmsDialog(DeviceActivity.this, TpmsDialog.TYPE_SCANNING);
                    tpmsDialog.show();
                    // Dismissing this dialog in any way ends scanning through onDismiss.
                    tpmsDialog.setOnDismissListener(DeviceActivity.this);

                    // Without a bound service or with Bluetooth off, the dialog still shows but no
                    // scan starts.
                    if (mainService != null) {
                        if (isBLEEnabled()) {
                            // Posted rather than run directly so that it shares the handler queue
                            // with stopScanRunnable.
                            handler.post(scanRunnable);
                        }
                    }
                }
            });
        }
    }

    /**
     * True when id is stored under none of the four keys, by exact string equality. Unbound slots
     * hold "0", so judgeId("0") is false while any slot is unbound.
     */
    private boolean judgeId(String id) {
        List<String> list = new ArrayList<>();
        list.add((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
        list.add((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
        list.add((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
        list.add((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
        return !list.contains(id);
    }

    /**
     * Called by the service with each id found during a bind scan. runOnUiThread moves the work to
     * the main thread, since it touches views, dialogs and the handler. The four cases differ only
     * in key, label and row id.
     */
    @Override
    public void getBindDeviceId(final String id) {
        switch (clickCode) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An id already taken during this visit is ignored, so the scan keeps
                        // running until an id not yet taken arrives.
                        if (!excludeList.contains(id)) {
                            // The first new id ends the scan: the dialog closes, scanning stops,
                            // and both runnables are removed so the window loop cannot restart it.
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            // The slot's current id is dropped from excludeList, so it can be
                            // scanned into a slot again later in this visit.
                            excludeList.remove(SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_FRONT", "0"));
                            // isSameId is given HandleDatas.exChange(id), while the value stored
                            // below is id as received. When they are equal the slot keeps its
                            // stored id and its data.
                            if (!isSameId("ADDRESS_LEFT_FRONT", HandleDatas.exChange(id))) {
                                tv_address_left_front.setText(id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_FRONT", id);
                                // The slot's row is blanked before compareDevice, which may then
                                // overwrite it with a moved row. Example: binding left front to an
                                // id stored at right rear blanks row 1, then row 4 is renumbered
                                // to 1 over it, and row 4 is deleted.
                                insertNull(1L);
                                compareDevice("ADDRESS_LEFT_FRONT", id);
                            }
                            // Added even when the id matched the stored one, so later callbacks
                            // with it are ignored.
                            excludeList.add(id);
                        }
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            excludeList.remove(SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", "0"));
                            // Same steps as left front, with ADDRESS_RIGHT_FRONT and row 3.
                            if (!isSameId("ADDRESS_RIGHT_FRONT", HandleDatas.exChange(id))) {
                                tv_address_right_front.setText(id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_FRONT", id);
                                insertNull(3L);
                                compareDevice("ADDRESS_RIGHT_FRONT", id);
                            }
                            excludeList.add(id);
                        }
                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            excludeList.remove(SPUtils.get(DeviceActivity.this, "ADDRESS_LEFT_REAR", "0"));
                            // Same steps as left front, with ADDRESS_LEFT_REAR and row 2.
                            if (!isSameId("ADDRESS_LEFT_REAR", HandleDatas.exChange(id))) {
                                tv_address_left_rear.setText(id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_LEFT_REAR", id);
                                insertNull(2L);
                                compareDevice("ADDRESS_LEFT_REAR", id);
                            }
                            excludeList.add(id);
                        }
                    }
                });
                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!excludeList.contains(id)) {
                            tpmsDialog.dismiss();
                            mainService.stopScan();
                            handler.removeCallbacks(scanRunnable);
                            handler.removeCallbacks(stopScanRunnable);
                            excludeList.remove(SPUtils.get(DeviceActivity.this, "ADDRESS_RIGHT_REAR", "0"));

                            // Same steps as left front, with ADDRESS_RIGHT_REAR and row 4.
                            if (!isSameId("ADDRESS_RIGHT_REAR", HandleDatas.exChange(id))) {
                                tv_address_right_rear.setText(id);
                                SPUtils.put(DeviceActivity.this, "ADDRESS_RIGHT_REAR", id);
                                insertNull(4L);
                                compareDevice("ADDRESS_RIGHT_REAR", id);
                            }
                            excludeList.add(id);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Writes a blank row for a position. The tyre state is built from null, zeros and false plus
     * the stored temperature and pressure units (default 1 each), and addOrReplace puts it under
     * row id, replacing any existing row.
     */
    private void insertNull(Long id) {
        getDBHelper().addOrReplace(HandleDatas.newTPMS(id, HandleDatas.getTyreState(
                this,
                null,
                0,
                0,
                0,
                false,
                (int) SPUtils.get(this, "TEMPERATURE_UNIT", 1),
                (int) SPUtils.get(this, "PRESSURE_UNIT", 1)
        )));
    }

    /**
     * Exact string comparison with the stored value; an unbound slot holds "0", so it matches only
     * the id "0".
     */
    private boolean isSameId(String key, String id) {
        String oldId = (String) SPUtils.get(DeviceActivity.this, key, "0");
        return oldId.equals(id);
    }

    /**
     * Runs on every dismissal of the scanning or manual-input dialog, including the one
     * getBindDeviceId triggers, so stopScan can be called twice for one binding.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mainService.stopScan();
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(stopScanRunnable);
    }

    /**
     * Stops an active scan first when the service is bound and Bluetooth is on. A valid id is
     * passed through exChange, shown, stored and checked by compareDevice, then
     * application.setInfoMap(null) and the "clearMap" broadcast follow. An invalid id shows the
     * invalid-id dialog and changes nothing.
     */
    private void inputId(TextView tv, String key, String id) {
        if (mainService != null) {
            if (isBLEEnabled()) {
                mainService.stopScan();
            }
        }
        if (ParseData.isDeviceId(id)) {
            tv.setText(HandleDatas.exChange(id));
            SPUtils.put(this, key, HandleDatas.exChange(id));

            compareDevice(key, (String) SPUtils.get(this, key, "0"));

            application.setInfoMap(null);
            sendBroadcast(new Intent("clearMap"));
        } else {
            tpmsDialog = new TpmsDialog(this, TpmsDialog.TYPE_INVALID_ID);
            tpmsDialog.show();
        }
    }

    /**
     * Entry point for both manual input and QR results. The slot row is blanked (for a valid id)
     * and the id applied only when it differs from the stored one, so re-entering the same id
     * keeps existing data.
     */
    @Override
    public void query(String id) {
        switch (clickCode) {
            case 1:
                // The id is compared in its exChange form, the form inputId stores. Only a valid
                // id blanks row 1 first; an invalid one still goes to inputId, which shows the
                // error.
                if (!isSameId("ADDRESS_LEFT_FRONT", HandleDatas.exChange(id))) {
                    if (ParseData.isDeviceId(id)) {
                        insertNull(1L);
                    }
                    inputId(tv_address_left_front, "ADDRESS_LEFT_FRONT", id);
                }
                break;
            case 2:
                // Same as left front, for right front and row 3.
                if (!isSameId("ADDRESS_RIGHT_FRONT", HandleDatas.exChange(id))) {
                    if (ParseData.isDeviceId(id)) {
                        insertNull(3L);
                    }
                    inputId(tv_address_right_front, "ADDRESS_RIGHT_FRONT", id);
                }
                break;
            case 3:
                // Same as left front, for left rear and row 2.
                if (!isSameId("ADDRESS_LEFT_REAR", HandleDatas.exChange(id))) {
                    if (ParseData.isDeviceId(id)) {
                        insertNull(2L);
                    }
                    inputId(tv_address_left_rear, "ADDRESS_LEFT_REAR", id);
                }
                break;
            case 4:
                // Same as left front, for right rear and row 4.
                if (!isSameId("ADDRESS_RIGHT_REAR", HandleDatas.exChange(id))) {
                    if (ParseData.isDeviceId(id)) {
                        insertNull(4L);
                    }
                    inputId(tv_address_right_rear, "ADDRESS_RIGHT_REAR", id);
                }
                break;
        }
    }

    @Override
    public void onTyreData(Config.DevicePosition position, TyreState tyreState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful QR scan with a non-empty SCAN_RESULT reaches query, which applies it
        // to the slot in clickCode. A cancelled or empty scan changes nothing.
        if (requestCode == REQUEST_SCAN_QRCODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String code = data.getStringExtra("SCAN_RESULT");
                    if (!TextUtils.isEmpty(code)) {
                        query(code);
                    }
                }
            }
        }
    }

    /**
     * The result returns to onActivityResult under REQUEST_SCAN_QRCODE (100).
     */
    private void scanQrcode() {
        Intent intent = new Intent(this, ScanQrcodeActivity.class);
        startActivityForResult(intent, REQUEST_SCAN_QRCODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions passes the result on to onPermissionsGranted or onPermissionsDenied
        // below, whose bodies are empty. A NoClassDefFoundError from that call is caught and
        // logged, so it does not end the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (NoClassDefFoundError e) {
            L.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}
