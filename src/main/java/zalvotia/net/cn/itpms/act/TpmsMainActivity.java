/*
 * Main tyre-pressure screen: it shows four tyre views, fills them from stored records, and then
 * keeps them current with data pushed by a long-running monitoring service. onCreate reads the
 * bound sensor addresses from preferences, creates empty records for bound tyres, builds the views
 * and side menu, and starts the service. Each onResume registers the broadcast receiver, reloads
 * addresses and the last stored states, redraws the tyres, and binds the service. The binding
 * installs a DataListener whose callbacks are posted to a main-thread Handler that calls setData.
 * onPause undoes all of this in reverse: it clears the listener, unbinds the service and
 * unregisters the receiver. Permission prompts run once at creation, by a different path depending
 * on the API level.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.adapter.SettingAdapter;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.permission.CheckNotificationPermissionUtils;
import zalvotia.net.cn.itpms.permission.CheckNotificationPermissionUtilsKt;
import zalvotia.net.cn.itpms.permission.OnPermissionListener;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.DataListener;
import zalvotia.net.cn.itpms.service.MainServiceNew;
import zalvotia.net.cn.itpms.utils.AnimationUtils;
import zalvotia.net.cn.itpms.utils.AppStart;
import zalvotia.net.cn.itpms.utils.AppWhitelistUtils;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtilsNew;
import zalvotia.net.cn.itpms.view.TyreViewLayout;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.net.zalvotia.tpmsservice.service.ScanService;
import cn.net.zalvotia.tpmsservice.utils.Config;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class TpmsMainActivity extends BaseActivity implements View.OnClickListener , EasyPermissions.PermissionCallbacks{

    private static final String TAG = "TpmsMainActivity";

    /**
     * Request code for the location request in hasLocationPermission; results come back through
     * onRequestPermissionsResult and are forwarded to EasyPermissions.
     */
    private static final int REQUEST_PERMISSION_CODE = 200;

    private static final String[] BLUETOOTH_PERMISSION = new String[]{
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT"
    };

    private InitApplication application;
    private SlidingMenu menu;

    private TextView tv_no_ble;

    private TyreViewLayout tyre_left_front;
    private TyreViewLayout tyre_left_rear;
    private TyreViewLayout tyre_right_front;
    private TyreViewLayout tyre_right_rear;

    private TyreState state_left_front;
    private TyreState state_left_rear;
    private TyreState state_right_front;
    private TyreState state_right_rear;

    private Intent service;
    private TpmsActivityBroadCast tpmsActivityBroadCast;

    /**
     * Loaded from INIT_PRESSURE and INIT_TEMPERATURE in initData and written back in onDestroy;
     * nothing else in this class assigns pressure or temperature.
     */
    private float pressure = 0;
    private int temperature = 0;

    /**
     * Position-to-sensor-address map, where strDefault marks an unbound position; initDeviceMap,
     * initData and isNoDevice each refill it from preferences.
     */
    private EnumMap<Config.DevicePosition, String> deviceIdMap;
    private HintDataDialogFragment hintDataDialogFragment;
    /**
     * Set to "0" in onCreate before any preference read; it is both the default passed to
     * SPUtils.get and the value compared against to decide that a position is unbound.
     */
    private String strDefault = null;

    private final String locationPermission  = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Lets hasLocationPermission show the system request at most once per activity instance; later
     * denied calls just return false.
     */
    private boolean isFirstRequest = true;

    int showData = 0;

    /**
     * Shows tyre data delivered by the service on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // onTyreData stores the position and state under the keys "Position" and "TyreState",
            // so these keys must match that method exactly.
            Bundle bundle = msg.getData();
            Config.DevicePosition p = (Config.DevicePosition) bundle.get("Position");
            TyreState state = (TyreState) bundle.get("TyreState");
            setData(p, state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_tpms);
        application = (InitApplication) getApplication();
        InitApplication.getInstance().initSdk();
        // Must be assigned before initDeviceMap and initSpl, which both pass strDefault as the
        // preference default.
        strDefault = "0";
        deviceIdMap = new EnumMap<>(Config.DevicePosition.class);
        // On API 31 and above the Bluetooth runtime permissions are requested directly; below
        // that, showDisclosure first explains the request and does nothing if the permissions are
        // already granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            initPermission();
        }else {
            showDisclosure();
        }
        // The map has to be filled before getBindMsg reads it on the next lines; initSpl also has
        // to run before initData loads the records it creates.
        initDeviceMap();
        initSpl();
        // A non-null bind message sets the application's bind-voice flag; onServiceConnected plays
        // the prompt once and then clears the flag.
        bindString = VoiceMsgUtils.getVoiceMsgUtils(this).getBindMsg(deviceIdMap);
        if(bindString != null){
            application.setBindVoice(true);
        }else {
            application.setBindVoice(false);
        }
        initViews();
        initSlideMenu();
        initBle();
        // The service is started as well as bound, so it keeps running after onPause unbinds it;
        // the binding in onResume only supplies the listener and the scan trigger.
        service = new Intent(this, MainServiceNew.class);
        startService(service);

        // Device-vendor checks: all but one vendor are asked to ignore battery optimisation, and
        // one vendor additionally gets a dialog that leads to the floating-window permission when
        // it is missing.
        if(!AppWhitelistUtils.isXiaomi()){
            AppStart.ignoreBatteryOptimization(this);
        }
        if (AppWhitelistUtils.isHuawei()) {
            if(!AppStart.checkFloatingPermission(this)){
                HintDataDialogFragment.newInstance()
                        .setTitle(getString(R.string.tips_title), 0)
                        .setContent(getString(R.string.floating_window_permission), true)
                        .setCancel("", 0)
                        .setOk("", 0)
                        .setCancelBlank(false)
                        .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                            @Override
                            public void onSucceedListener(View v) {
                                AppStart.getFloatingPermission(TpmsMainActivity.this);
                            }
                            @Override
                            public void onCancelListener(View v) {

                            }
                        })
                        .show(getSupportFragmentManager());
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Persists the current values so the next initData can read them back.
        SPUtils.put(this, "INIT_PRESSURE", pressure);
        SPUtils.put(this, "INIT_TEMPERATURE", temperature);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen demotes the service, which the home-key handler may have moved
        // to the foreground; passing true also removes its notification.
        if(mainService != null){
            mainService.stopForeground(true);
        }
        // While Bluetooth is off, the warning text blinks with an 800 ms alpha animation; the
        // receiver toggles it again on later state changes.
        if (!isBLEEnabled()) {
            AnimationUtils.alphaAnim(tv_no_ble, 800);
        } else {
            tv_no_ble.clearAnimation();
        }
        // A new receiver is registered on each resume, and onPause unregisters it, so the two
        // calls must stay paired.
        registerBroadcast();
        // initData loads the last stored states that noDeviceState then draws; the title icon
        // reflects the isVoice value that initData has just read.
        initData();
        if (isVoice) {
            setActivityTitle(this, R.drawable.main_setting_press, R.string.app_name, R.mipmap.voice_open);
        } else {
            setActivityTitle(this, R.drawable.main_setting_press, R.string.app_name, R.mipmap.voice_close);
        }
        noDeviceState();
        // Binding triggers onServiceConnected, which may start scanning and installs the data
        // listener.
        bindService(service, conn, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onPause() {
        // isStopScan is set true when a tyre click or menu entry opens the device-binding or
        // change screen, so scanning pauses while that screen is in front; initData resets it to
        // false on the next resume.
        if (application.isStopScan()) {
            mainService.stopScanBle();
        }
        // The service outlives this screen, so it must not keep this screen's listener.
        if (mainService != null) {
            mainService.setDataListener(null);
        }
        unbindService(conn);
        unregisterReceiver(tpmsActivityBroadCast);
        super.onPause();
    }

    private void initPermission(){
        // Both outcomes continue to checkNotificationPermission, so the notification prompt is
        // reached whether or not Bluetooth permissions were granted.
        CheckBluetoothPermissionUtils checkBluetoothPermissionUtils = new CheckBluetoothPermissionUtils(this);
        checkBluetoothPermissionUtils.checkPermissions(new OnPermissionListener() {
            @Override
            public void onPermissionsSuccess(String[] permissions) {
                Log.e("ljl", "onPermissionsSuccess: \u8bf7\u6c42\u6743\u9650\u6210\u529f");
                checkNotificationPermission();
            }

            @Override
            public void onPermissionsFailure() {
                Log.e("ljl", "onPermissionsFailure: \u8bf7\u6c42\u6743\u9650\u5931\u8d25");
                checkNotificationPermission();
            }
        });
    }

    private void checkNotificationPermission(){
        // Only when isTiramisu holds; passing null means the outcome of the notification request
        // is not acted on here.
        if (CheckNotificationPermissionUtilsKt.isTiramisu()){
            CheckNotificationPermissionUtils checkNotificationPermissionUtils = new CheckNotificationPermissionUtils(this);
            checkNotificationPermissionUtils.checkPermission(null);
        }
    }


    private boolean hasLocationPermission(){
        // Returns true when already granted; otherwise it starts the request only on the first
        // call and returns false, and the answer arrives later through onRequestPermissionsResult.
        if(EasyPermissions.hasPermissions(this, locationPermission)){
            return true;
        }else if(isFirstRequest) {
            isFirstRequest = false;
            EasyPermissions.requestPermissions(this, getString(R.string.open_local_permission),REQUEST_PERMISSION_CODE,
                    locationPermission);
        }
        return false;
    }

    /**
     * Registers the receiver for signal loss, the home key and Bluetooth state changes.
     */
    private void registerBroadcast() {
        // A fresh receiver each time keeps the field pointing at the registered instance, which
        // onPause unregisters.
        tpmsActivityBroadCast = new TpmsActivityBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("noSignal");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // When isTiramisu holds, the flag-taking overload is used; RECEIVER_EXPORTED lets
        // broadcasts from outside the app, such as the system ones filtered here, reach the
        // receiver.
        if(CheckNotificationPermissionUtilsKt.isTiramisu()) {
            registerReceiver(tpmsActivityBroadCast, filter, RECEIVER_EXPORTED);
        }else {
            registerReceiver(tpmsActivityBroadCast, filter);
        }
    }

    /**
     * Handles three actions: "noSignal" from the monitoring side, the close-system-dialogs
     * broadcast with a home-key reason, and Bluetooth adapter state changes.
     */
    private class TpmsActivityBroadCast extends BroadcastReceiver {
        /**
         * Extra key and value that identify a home-key press inside ACTION_CLOSE_SYSTEM_DIALOGS.
         */
        final String SYS_KEY = "reason";
        final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("noSignal".equals(action)) {
                // Positions use the numbering 1 left front, 2 left rear, 3 right front and 4 right
                // rear, the same as the record ids in initSpl; the default of 0 or any other value
                // matches no case and changes nothing.
                int position = intent.getIntExtra("deviceposition", 0);
                switch (position) {
                    case 1:
                        // Marks the last shown state as signal-lost and redraws that view from it;
                        // for example, "noSignal" with deviceposition 3 flags state_right_front.
                        state_left_front.setNoSignal(true);
                        tyre_left_front.setText(state_left_front);
                        break;
                    case 3:
                        state_right_front.setNoSignal(true);
                        tyre_right_front.setText(state_right_front);
                        break;
                    case 2:
                        state_left_rear.setNoSignal(true);
                        tyre_left_rear.setText(state_left_rear);
                        break;
                    case 4:
                        state_right_rear.setNoSignal(true);
                        tyre_right_rear.setText(state_right_rear);
                        break;
                }

            }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(SYS_KEY);
                if (reason != null && reason.equals(SYS_HOME_KEY)) {
                    // home key pressed: keep monitoring in the foreground service
                    if (mainService != null && !isNoDevice() && isBLEEnabled()) {
                        VoiceMsgUtilsNew.getVoiceMsgUtils(TpmsMainActivity.this).playBackground();
                        mainService.startForeground();
                    }
                }
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // The default of -1 and the transitional turning-on and turning-off states match
                // no case, so the animation is left as it is.
                int blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        tv_no_ble.clearAnimation();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        AnimationUtils.alphaAnim(tv_no_ble, 800);
                        break;
                }
            }
        }
    }


    /**
     * Shows the tyre state at the given position and remembers it.
     *
     * @param position
     * @param tyreState
     */
    private void setData(Config.DevicePosition position, TyreState tyreState) {
        // Stores the state as well as drawing it, so a later "noSignal" broadcast flags the newest
        // state; noDeviceState also passes the loaded states through here, and these may be null
        // for a position without a record.
        switch (position) {
            case LEFT_FRONT:
                state_left_front = tyreState;
                tyre_left_front.setText(tyreState);
                break;
            case RIGHT_FRONT:
                state_right_front = tyreState;
                tyre_right_front.setText(tyreState);
                break;
            case LEFT_REAR:
                state_left_rear = tyreState;
                tyre_left_rear.setText(tyreState);
                break;
            case RIGHT_REAR:
                state_right_rear = tyreState;
                tyre_right_rear.setText(tyreState);
                break;
        }
    }

    /**
     * Reloads the bound addresses and tells whether no tyre is bound.
     *
     * @return
     */
    private boolean isNoDevice() {
        // As a side effect this refreshes deviceIdMap; it returns true only when all four
        // addresses equal strDefault, so a car with just the right rear bound gives false.
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));

        return (SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)
                && SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)
                && SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)
                && SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault));
    }

    private void initViews() {
        tv_no_ble = findViewById(R.id.tv_no_ble);

        tyre_left_front = findViewById(R.id.tyre_left_front);
        tyre_right_front = findViewById(R.id.tyre_right_front);
        tyre_left_rear = findViewById(R.id.tyre_left_rear);
        tyre_right_rear = findViewById(R.id.tyre_right_rear);

        tyre_left_front.setOnClickListener(this);
        tyre_right_front.setOnClickListener(this);
        tyre_left_rear.setOnClickListener(this);
        tyre_right_rear.setOnClickListener(this);
    }

    private void initSlideMenu() {
        initSlidingMenu();
    }



    private void initDeviceMap() {
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));
    }

    private void initData() {
        // Re-enables scanning whenever the screen resumes, undoing the stop requested before
        // opening the binding screens.
        application.setStopScan(false);
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));
        // The casts unbox the Object returned by SPUtils.get, so each default must have the stored
        // type: 0.0f for a Float and 0 for an Integer.
        pressure = (float) SPUtils.get(this, "INIT_PRESSURE", 0.0f);
        temperature = (int) SPUtils.get(this, "INIT_TEMPERATURE", 0);
        isVoice = (boolean) SPUtils.get(this, "VOICE_ALARM", true);
        initLastData();
    }

    /**
     * Stores an empty record for the given tyre if it has none yet.
     */
    private void insertNull(Long pos) {
        Log.i("TAG", "TpmsMainActivity insertNull: ");
        // Creates a record only when none exists: zero readings, no alarm, and the stored
        // temperature and pressure units, which default to 1; addOrReplace writes it under the
        // same id.
        if (getDBHelper().loadTpms(pos) == null) {
            getDBHelper().addOrReplace(HandleDatas.newTPMS(pos, HandleDatas.getTyreState(this, null, 0, 0,
                    0, false, (int) SPUtils.get(this, "TEMPERATURE_UNIT", 1), (int) SPUtils.get(this, "PRESSURE_UNIT", 1))));
        }
    }

    /**
     * Makes sure every bound tyre has a record (1 left front, 2 left rear, 3 right front, 4 right rear).
     */
    private void initSpl() {
        // For each bound position whose record id (1 to 4) has nothing stored, a placeholder
        // record is created, so initLastData finds a state for every bound tyre.
        if (!SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(1L) == null) {
                insertNull(1L);
            }
        }

        if (!SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(2L) == null) {
                insertNull(2L);
            }
        }

        if (!SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(3L) == null) {
                insertNull(3L);
            }
        }

        if (!SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(4L) == null) {
                insertNull(4L);
            }
        }
    }

    private ArrayList<tpms> tpmsList = new ArrayList<>();

    /**
     * Loads the last stored state of each tyre.
     */
    private void initLastData() {
        // Cleared first so that a position with no stored record ends up null rather than keeping
        // a state from the previous resume.
        state_left_front = null;
        state_left_rear = null;
        state_right_front = null;
        state_right_rear = null;
        tpmsList = getDBHelper().loadAllTpms();

        Log.i("TAG", "initLastData: tpmsList " + tpmsList);
        // Only ids 1 to 4 are used and any other id is ignored; if an id appeared twice, the later
        // entry would win.
        for (int i = 0; i < tpmsList.size(); i++) {
            if (tpmsList.get(i).getId() == 1L) {
                state_left_front = HandleDatas.getState(tpmsList.get(i));
            }
            if (tpmsList.get(i).getId() == 2L) {
                state_left_rear = HandleDatas.getState(tpmsList.get(i));
            }
            if (tpmsList.get(i).getId() == 3L) {
                state_right_front = HandleDatas.getState(tpmsList.get(i));
            }
            if (tpmsList.get(i).getId() == 4L) {
                state_right_rear = HandleDatas.getState(tpmsList.get(i));
            }
        }
    }

    /**
     * Unbound tyres show no data and can be clicked to bind a sensor.
     */
    private void noDeviceState() {
        // An unbound tyre is drawn empty and made clickable so it opens the binding screen; a
        // bound tyre is not clickable and shows its last stored state.
        if (SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)) {
            tyre_left_front.setText(null);
            tyre_left_front.setClickable(true);
        } else {
            tyre_left_front.setClickable(false);
            setData(Config.DevicePosition.LEFT_FRONT, state_left_front);
        }
        if (SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)) {
            tyre_left_rear.setText(null);
            tyre_left_rear.setClickable(true);
        } else {
            tyre_left_rear.setClickable(false);
            setData(Config.DevicePosition.LEFT_REAR, state_left_rear);
        }
        if (SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)) {
            tyre_right_front.setText(null);
            tyre_right_front.setClickable(true);
        } else {
            tyre_right_front.setClickable(false);
            setData(Config.DevicePosition.RIGHT_FRONT, state_right_front);
        }
        if (SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault)) {
            tyre_right_rear.setText(null);
            tyre_right_rear.setClickable(true);
        } else {
            tyre_right_rear.setClickable(false);
            setData(Config.DevicePosition.RIGHT_REAR, state_right_rear);
        }
    }

    /**
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The right title button toggles the voice alarm: it persists VOICE_ALARM, broadcasts
        // "stopVoice" or "openVoice" for the voice side, and swaps the title icon.
        switch (v.getId()) {
            case R.id.btn_title_right:
                if (isVoice) {
                    isVoice = false;
                    SPUtils.put(TpmsMainActivity.this, "VOICE_ALARM", false);
                    sendBroadcast(new Intent("stopVoice"));
                    setActivityTitle(TpmsMainActivity.this, R.mipmap.main_setting, R.string.app_name, R.mipmap.voice_close);
                } else {
                    isVoice = true;
                    SPUtils.put(TpmsMainActivity.this, "VOICE_ALARM", true);
                    sendBroadcast(new Intent("openVoice"));
                    setActivityTitle(TpmsMainActivity.this, R.mipmap.main_setting, R.string.app_name, R.mipmap.voice_open);
                }
                break;
            case R.id.ib_menu_left:
                menu.showContent();
                break;
            case R.id.ib_title_left:
                menu.showMenu();
                break;
            // Tyre views only respond while clickable, that is while unbound; setting the
            // stop-scan flag makes onPause stop scanning before the binding screen runs.
            case R.id.tyre_left_front:
                openActivity(ChooseDeviceActivity.class);
                application.setStopScan(true);
                break;
            case R.id.tyre_right_front:
                openActivity(ChooseDeviceActivity.class);
                application.setStopScan(true);
                break;
            case R.id.tyre_left_rear:
                openActivity(ChooseDeviceActivity.class);
                application.setStopScan(true);
                break;
            case R.id.tyre_right_rear:
                openActivity(ChooseDeviceActivity.class);
                application.setStopScan(true);
                break;
        }
    }

    private void initSlidingMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);

        // With margin touch mode the menu opens only by a swipe starting at the screen edge, so
        // swipes over the tyre views are not taken by the menu.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);

        menu.setBackgroundResource(R.drawable.bg_left_menu);

        // the offset left beside the open menu depends on the orientation
        int orientation = getResources().getConfiguration().orientation;
        // Orientations other than landscape or portrait leave the menu's default offset.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        }

        menu.setFadeDegree(0.35f);

        /**
         * SLIDING_WINDOW will include the Title/ActionBar in the content
         * section of the SlidingMenu, while SLIDING_CONTENT does not.
         */
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        menu.setMenu(R.layout.left_menu);

        // The overload taking a View wires the inflated menu layout, not the main content.
        initViews(menu.getMenu());


    }

    /**
     * Sets up the views of the side menu.
     *
     * @param v
     */
    private void initViews(View v) {
        ImageButton btn_menu_left = v.findViewById(R.id.ib_menu_left);
        btn_menu_left.setOnClickListener(this);

        AbsListView setting_list = v.findViewById(R.id.lv_setting_list);
        setting_list.setAdapter(new SettingAdapter(this));
        setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries 1 and 2 open screens that bind or change sensors, so only they pause
                // scanning; entry 0 just closes the menu.
                switch (position) {
                    case 0:
                        menu.showContent();
                        break;
                    case 1:
                        openActivity(ChooseDeviceActivity.class);
                        application.setStopScan(true);
                        break;
                    case 2:
                        openActivity(ChangeActivity.class);
                        application.setStopScan(true);
                        break;
                    case 3:
                        openActivity(SettingActivity.class);
                        break;
                    case 4:
                        openActivity(HelpActivity.class);
                        break;
                    case 5:
                        openActivity(BuyActivity.class);
                        break;
                }
            }
        });
    }
    /**
     * Stays null until onServiceConnected; onResume and the home-key handler check it before use.
     */
    private MainServiceNew mainService = null;
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("TAG", "MainTpmsActivity onServiceDisconnected: ");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i("TAG", "MainTpmsActivity onServiceConnected: ");
            // Relies on the binder being the in-process ScanService.LocalBinder and on the bound
            // service being MainServiceNew.
            ScanService.LocalBinder localBinder = (ScanService.LocalBinder) binder;
            mainService = (MainServiceNew) localBinder.getScanService();
            if(mainService != null) {
                // The bind prompt plays only when there is a bind message, the voice alarm is on
                // and the application flag is still set; clearing the flag stops it from repeating
                // on the next resume.
                if(bindString != null && (boolean) SPUtils.get(TpmsMainActivity.this, "VOICE_ALARM", true) && application.isBindVoice()){
                    VoiceMsgUtilsNew.getVoiceMsgUtils(TpmsMainActivity.this).playBindDevice();
                    application.setBindVoice(false);
                }
                // Scanning starts only with Bluetooth on, at least one tyre bound, and no scan
                // already running.
                if (isBLEEnabled() && !isNoDevice() && !mainService.isScanning()) {
                    startScanBle();
                }
                // Each connection installs a new listener; onPause clears it.
                mainService.setDataListener(new DataListener() {
                    @Override
                    public void onTyreData(Config.DevicePosition position, TyreState tyreState) {
                        // Each update is copied into a Message so that setData runs on the main
                        // looper through the handler.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Position", position);
                        bundle.putSerializable("TyreState", tyreState);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void getBindDeviceId(String deviceId) {

                    }
                });
            }

        }

    };

    private void startScanBle() {
        // Guards calls made before the service connects.
        if (mainService != null)
            mainService.startScanBle();
    }

    private boolean isVoice = true;
    private String bindString;


    /**
     * Offers to open the location settings when no location provider is enabled.
     */
    private void checkOpenLocationService() {

        // The flag is true when either the GPS or the network provider is on; the dialog cannot be
        // dismissed by tapping outside, and OK opens location settings only if some activity
        // resolves that intent, which avoids a launch failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean flag = (locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            if (locationManager != null && !flag) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.go_to_open_location_service)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                PackageManager packageManager = getPackageManager();
                                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (info != null) {
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is wrapped because a NoClassDefFoundError there is logged
        // instead of ending the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }catch (NoClassDefFoundError e){
            L.e("TpmsMainActivity",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Left empty: neither outcome of the location request triggers any follow-up here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    private void showDisclosure(){

        // Nothing is shown when permissions are already in place; otherwise Continue runs
        // initPermission and Turn down does nothing.
        boolean permissionIsOk = CheckBluetoothPermissionUtils.checkPermissionIsOk(TpmsMainActivity.this);
        if(permissionIsOk){
            return;
        }
        HintDataDialogFragment.newInstance()
                .setTitle(getString(R.string.deactivate_tips_title), 0)
                .setContent(getString(R.string.permission_disclosure), true)
                .setCancel(getString(R.string.turn_down), 0)
                .setOk(getString(R.string.carry_on), 0)
                .setOnDialogListener(new HintDataDialogFragment.onDialogListener() {
                    @Override
                    public void onSucceedListener(View v) {
                        initPermission();
                    }
                    @Override
                    public void onCancelListener(View v) {

                    }
                })
                .show(getSupportFragmentManager());
    }
}
