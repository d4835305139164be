/*
 * Lets the user move tire sensor IDs between the four wheel positions, both on screen and in
 * stored data. initData fills the four address views from SPUtils, where "0" means unbound. Two
 * taps on a wheel within a second call initTrans, which selects that wheel and loads its stored
 * tpms record. A later single tap on a wheel calls exchangeAddress, which swaps the shown IDs and
 * the database records, saves all four addresses, and sends the swap to VoiceMsgUtils and two
 * broadcasts. The selection state set by initTrans (exchangeCode, isChange, position,
 * transferTpms, transferView) must exist before exchangeAddress runs, and onPause ends the
 * activity.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;
import zalvotia.net.cn.itpms.view.PopupDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.ParseData;

/**
 * 类描述：轮胎切换id页面
 */
public class ChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The address views show the bound ID for each position, or the pls_bind_device text when none
     * is stored. The number views are the ones turned red while that wheel is selected.
     */
    private TextView tv_address_left_front, tv_address_right_front, tv_address_left_rear, tv_address_right_rear,
            tv_num_left_front, tv_num_right_front, tv_num_left_rear, tv_num_right_rear;

    /**
     * The wheel layouts are the tap targets: onClick turns taps on them into selection or swap
     * calls.
     */
    private LinearLayout ll_left_front, ll_right_front, ll_left_rear, ll_right_rear;

    /**
     * transferView is the selected tire's number view, highlighted while selected.
     * transferAddressView is that tire's address TextView.
     */
    private TextView transferView, transferAddressView;
    private ImageButton btn_title_right;
    /**
     * exchangeCode is 2 from initTrans until the next exchangeAddress and 1 otherwise.
     * exchangeAddress swaps only when it is 2.
     */
    private int exchangeCode = 1;
    /**
     * The database record of the selected wheel, read in initTrans. It is null when nothing is
     * stored for that key and is set back to null after each swap.
     */
    private tpms transferTpms;
    /**
     * The selected wheel's address text at the time of selection. It can be the placeholder text
     * when that wheel is unbound.
     */
    private String transferID;
    private InitApplication application;
    /**
     * Database keys per position, as used in initTrans and exchangeAddress: key1 left front, key2
     * left rear, key3 right front, key4 right rear.
     */
    private long key1 = 1;
    private long key2 = 2;
    private long key3 = 3;
    private long key4 = 4;
    /**
     * clickCode is 1 during the one-second window after a first tap and 0 otherwise. clickNum
     * records which layout got that tap: 1 left front, 2 right front, 3 left rear, 4 right rear.
     */
    private int clickCode = 0;
    private int clickNum = 0;
    /**
     * True while a wheel is selected. onClick calls exchangeAddress on a single tap only when it
     * is set.
     */
    private boolean isChange = false;
    /**
     * position is the selected tire; swapPosition is the tire it was last swapped with. Both go to
     * VoiceMsgUtils on each swap.
     */
    private Config.DevicePosition swapPosition;
    private Config.DevicePosition position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.activity_change);
        application = (InitApplication) getApplication();
        // Views are bound first so that initData has the address TextViews to fill.
        initViews();
        initData();
    }

    private void initViews() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_change, R.drawable
                .bg_imagebutton);
        tv_address_left_front = findViewById(R.id.tv_address_left_front);
        tv_address_right_front = findViewById(R.id.tv_address_right_front);
        tv_address_left_rear = findViewById(R.id.tv_address_left_rear);
        tv_address_right_rear = findViewById(R.id.tv_address_right_rear);
        tv_num_left_front = findViewById(R.id.tv_num_left_front);
        tv_num_left_front.setOnClickListener(this);
        tv_num_right_front = findViewById(R.id.tv_num_right_front);
        tv_num_right_front.setOnClickListener(this);
        tv_num_left_rear = findViewById(R.id.tv_num_left_rear);
        tv_num_left_rear.setOnClickListener(this);
        tv_num_right_rear = findViewById(R.id.tv_num_right_rear);
        tv_num_right_rear.setOnClickListener(this);
        ll_left_front = findViewById(R.id.ll_left_front);
        ll_left_front.setOnClickListener(this);
        ll_left_rear = findViewById(R.id.ll_left_rear);
        ll_left_rear.setOnClickListener(this);
        ll_right_front = findViewById(R.id.ll_right_front);
        ll_right_front.setOnClickListener(this);
        ll_right_rear = findViewById(R.id.ll_right_rear);
        ll_right_rear.setOnClickListener(this);
        btn_title_right = findViewById(R.id.btn_title_right);
        btn_title_right.setOnClickListener(this);
    }

    private void initData() {
        // "0" is the default and also the value exchangeAddress stores for a position showing the
        // placeholder. A stored "0" therefore shows pls_bind_device, and any other string is shown
        // as the ID.
        if (SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0").equals("0")) {
            tv_address_left_front.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_left_front.setText((String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0").equals("0")) {
            tv_address_right_front.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_right_front.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_LEFT_REAR", "0").equals("0")) {
            tv_address_left_rear.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_left_rear.setText((String) SPUtils.get(this, "ADDRESS_LEFT_REAR", "0"));
        }

        if (SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0").equals("0")) {
            tv_address_right_rear.setText(getResources().getString(R.string.pls_bind_device));
        } else {
            tv_address_right_rear.setText((String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0"));
        }
    }


    /**
     * Selects a wheel as the source of the next swap. It records its views, address text, stored
     * record and position, and marks it red. onClick calls it only with the four number-view ids,
     * so one switch branch always sets transferView before the background is changed.
     */
    private void initTrans(int viewId) {
        exchangeCode = 2;
        switch (viewId) {
            case R.id.tv_num_left_front:
                transferView = tv_num_left_front;
                transferAddressView = tv_address_left_front;
                // Copied as text, not read again later, so exchangeAddress can put it on the other
                // wheel after that wheel's view has been overwritten.
                transferID = tv_address_left_front.getText().toString().trim();
                transferTpms = getDBHelper().loadTpms(key1);
                position = Config.DevicePosition.LEFT_FRONT;
                break;
            case R.id.tv_num_right_front:
                transferView = tv_num_right_front;
                transferAddressView = tv_address_right_front;
                transferID = tv_address_right_front.getText().toString().trim();
                transferTpms = getDBHelper().loadTpms(key3);
                position = Config.DevicePosition.RIGHT_FRONT;
                break;
            case R.id.tv_num_left_rear:
                transferView = tv_num_left_rear;
                transferAddressView = tv_address_left_rear;
                transferID = tv_address_left_rear.getText().toString().trim();
                transferTpms = getDBHelper().loadTpms(key2);
                position = Config.DevicePosition.LEFT_REAR;
                break;
            case R.id.tv_num_right_rear:
                transferView = tv_num_right_rear;
                transferAddressView = tv_address_right_rear;
                transferID = tv_address_right_rear.getText().toString().trim();
                transferTpms = getDBHelper().loadTpms(key4);
                position = Config.DevicePosition.RIGHT_REAR;
                break;
        }
        // The red background marks the selection until exchangeAddress sets transferView back to
        // bg_theme_color.
        transferView.setBackgroundResource(R.drawable.bg_theme_red_color);
        isChange = true;
    }

    /**
     * Swaps the selected tire's ID and stored record with those of the given position.
     */
    private void exchangeAddress(int viewId) {
        // Does nothing unless initTrans has run since the last swap. The cleanup at the end of the
        // method still runs in that case.
        if (exchangeCode == 2) {
            // Reset at once. Together with isChange being cleared below, the next single tap does
            // not swap again until a wheel is selected anew.
            exchangeCode = 1;
            switch (viewId) {
                case R.id.tv_num_left_front:
                    // transferAddressView is the selected tire's address view and transferID its
                    // text at selection. These two lines swap the shown IDs before the stored
                    // records and addresses are rewritten below.
                    transferAddressView.setText(tv_address_left_front.getText().toString().trim());
                    tv_address_left_front.setText(transferID);
                    swapPosition = Config.DevicePosition.LEFT_FRONT;
                    // This is the tapped position's record, read before any write. The variable is
                    // declared in this case and reused by the later cases, since all cases share
                    // the switch block's scope.
                    tpms tpms = getDBHelper().loadTpms(key1);
                    // transferTpms was read at selection time and tpms just above, so writing
                    // transferTpms under this position's key and then tpms under the selected key
                    // overwrites no record still needed. A missing record becomes a delete, so an
                    // empty slot moves with the swap and no record is left in both places.
                    switch (position) {
                        // Same tire as the one selected: the records stay put. The two setText
                        // calls above also leave the text as it was, since transferAddressView is
                        // this same view.
                        case LEFT_FRONT:

                            break;
                        case LEFT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key1);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            if (tpms != null) {
                                tpms.setId(key2);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            break;
                        case RIGHT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key1);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            if (tpms != null) {
                                tpms.setId(key3);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            break;
                        case RIGHT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key1);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            if (tpms != null) {
                                tpms.setId(key4);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            break;
                    }
                    break;
                // Same scheme for left rear (key2): transferTpms is written under key2, and the
                // old key2 record goes to the selected position's key.
                case R.id.tv_num_left_rear:
                    transferAddressView.setText(tv_address_left_rear.getText().toString().trim());
                    tv_address_left_rear.setText(transferID);
                    swapPosition = Config.DevicePosition.LEFT_REAR;
                    tpms = getDBHelper().loadTpms(key2);
                    switch (position) {
                        case LEFT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key2);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            if (tpms != null) {
                                tpms.setId(key1);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            break;
                        case LEFT_REAR:

                            break;
                        case RIGHT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key2);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            if (tpms != null) {
                                tpms.setId(key3);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            break;
                        case RIGHT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key2);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            if (tpms != null) {
                                tpms.setId(key4);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            break;
                    }
                    break;
                // Same scheme for right front (key3). For example, if left rear was selected, its
                // record is rewritten under key3 and the former key3 record under key2.
                case R.id.tv_num_right_front:
                    transferAddressView.setText(tv_address_right_front.getText().toString().trim());
                    tv_address_right_front.setText(transferID);
                    swapPosition = Config.DevicePosition.RIGHT_FRONT;
                    tpms = getDBHelper().loadTpms(key3);
                    switch (position) {
                        case LEFT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key3);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            if (tpms != null) {
                                tpms.setId(key1);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            break;
                        case LEFT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key3);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            if (tpms != null) {
                                tpms.setId(key2);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            break;
                        case RIGHT_FRONT:

                            break;
                        case RIGHT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key3);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            if (tpms != null) {
                                tpms.setId(key4);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            break;
                    }
                    break;
                // Same scheme for right rear (key4). If left front was selected, transferTpms from
                // key1 gets id key4, the record loaded from key4 gets id key1, and the two address
                // texts trade places.
                case R.id.tv_num_right_rear:
                    transferAddressView.setText(tv_address_right_rear.getText().toString().trim());
                    tv_address_right_rear.setText(transferID);
                    swapPosition = Config.DevicePosition.RIGHT_REAR;
                    tpms = getDBHelper().loadTpms(key4);
                    switch (position) {
                        case LEFT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key4);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            if (tpms != null) {
                                tpms.setId(key1);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key1);
                            }
                            break;
                        case LEFT_REAR:
                            if (transferTpms != null) {
                                transferTpms.setId(key4);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            if (tpms != null) {
                                tpms.setId(key2);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key2);
                            }
                            break;
                        case RIGHT_FRONT:
                            if (transferTpms != null) {
                                transferTpms.setId(key4);
                                getDBHelper().addOrReplace(transferTpms);
                            } else {
                                getDBHelper().deleteByKey(key4);
                            }
                            if (tpms != null) {
                                tpms.setId(key3);
                                getDBHelper().addOrReplace(tpms);
                            } else {
                                getDBHelper().deleteByKey(key3);
                            }
                            break;
                        case RIGHT_REAR:

                            break;
                    }
                    break;
            }
            // position is the tire selected first, swapPosition the one tapped now.
            VoiceMsgUtils.getVoiceMsgUtils(this).switchState(position, swapPosition);
            // Announces the completed swap to receivers of this action.
            sendBroadcast(new Intent("BROADCAST_SWITCH_TIRE"));
            // All four positions are saved from the view texts, not just the two swapped, so the
            // stored addresses match the screen. A view showing the placeholder is stored as "0",
            // which initData reads as unbound. For example, swapping a bound right rear with an
            // unbound left front stores the ID under ADDRESS_LEFT_FRONT and "0" under
            // ADDRESS_RIGHT_REAR.
            if (tv_address_left_front.getText().toString().trim().equals(getResources().getString(R
                    .string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_LEFT_FRONT", "0");
            } else {
                SPUtils.put(this, "ADDRESS_LEFT_FRONT", tv_address_left_front.getText().toString().trim());
            }
            if (tv_address_left_rear.getText().toString().trim().equals(getResources().getString(R
                    .string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_LEFT_REAR", "0");
            } else {
                SPUtils.put(this, "ADDRESS_LEFT_REAR", tv_address_left_rear.getText().toString().trim());
            }
            if (tv_address_right_front.getText().toString().trim().equals(getResources().getString(R
                    .string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_RIGHT_FRONT", "0");
            } else {
                SPUtils.put(this, "ADDRESS_RIGHT_FRONT", tv_address_right_front.getText().toString().trim());
            }
            if (tv_address_right_rear.getText().toString().trim().equals(getResources().getString(R
                    .string.pls_bind_device))) {
                SPUtils.put(this, "ADDRESS_RIGHT_REAR", "0");
            } else {
                SPUtils.put(this, "ADDRESS_RIGHT_REAR", tv_address_right_rear.getText().toString().trim());
            }
            // transferView is still the wheel selected in initTrans, so the red highlight is
            // removed from that wheel even when another wheel was tapped.
            transferView.setBackgroundResource(R.drawable.bg_theme_color);
            isChange = false;
            // Dropped so the next swap cannot reuse a record from an earlier selection. initTrans
            // loads a fresh one.
            transferTpms = null;
        }
        // Runs on every call, with or without a swap: the application's info map is cleared and a
        // "clearMap" broadcast is sent.
        application.setInfoMap(null);
        sendBroadcast(new Intent("clearMap"));
    }


    /**
     * 输入轮胎ID对话框
     */
    private void showDataDialog(final TextView text, final String key) {
        // The dialog body holds the EditText read when OK is pressed. The view is captured by the
        // listener, so its input is still there on click.
        final View view = LayoutInflater.from(this).inflate(R.layout.dailog_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.input_tire_id));
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looked up inside the click handler, so the text read is what the user typed when
                // pressing OK.
                EditText et_tire_id = view.findViewById(R.id.et_tire_id);
                // Only input accepted by ParseData.isDeviceId is used. It goes through
                // HandleDatas.exChange once for display and once for storage, so the view and the
                // value stored under key (the same key initData reads) match.
                if (ParseData.isDeviceId(et_tire_id.getText().toString().trim())) {
                    text.setText(HandleDatas.exChange(et_tire_id.getText().toString().trim()));
                    SPUtils.put(ChangeActivity.this, key, HandleDatas.exChange(et_tire_id.getText().toString().trim
                            ()));
                } else {
                    // On invalid input nothing is shown or saved. Only an error dialog with an OK
                    // button appears, and the input dialog has already closed, as AlertDialog
                    // buttons dismiss it.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ChangeActivity.this);
                    builder1
                            .setTitle(
                                    ChangeActivity.this
                                            .getResources()
                                            .getString(R.string.error_tire_id))
                            .setNegativeButton(
                                    ChangeActivity.this.getResources().getString
                                            (R.string.ok), null)
                            .show();
                }
            }
        });
        // A null listener means Cancel just closes the dialog, with nothing saved.
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Leaving the screen ends the activity, so a pending selection (isChange, transferTpms, the
     * red highlight) is discarded. A new visit starts from the addresses saved in SPUtils.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    // A double tap on a tire selects it; a later single tap on another tire swaps the two.
    @Override
    public void onClick(View view) {
        // Title buttons show help or close the screen. Address views open the ID dialog. The four
        // wheel layouts run the tap logic for selecting and swapping.
        switch (view.getId()) {
            case R.id.btn_title_right:
                // The help popup for this screen is anchored to the title bar view.
                new PopupDialog(this, R.string.help_change)
                        .showPopupWindow(findViewById(R.id.change_activity_title));
                break;
            case R.id.ib_title_left:
                finish();
                break;
            // Each address view opens the input dialog with its own SPUtils key, so a confirmed ID
            // lands in the same slot initData reads.
            case R.id.tv_address_left_front:
                showDataDialog(tv_address_left_front, "ADDRESS_LEFT_FRONT");
                break;
            case R.id.tv_address_left_rear:
                showDataDialog(tv_address_left_rear, "ADDRESS_LEFT_REAR");
                break;
            case R.id.tv_address_right_front:
                showDataDialog(tv_address_right_front, "ADDRESS_RIGHT_FRONT");
                break;
            case R.id.tv_address_right_rear:
                showDataDialog(tv_address_right_rear, "ADDRESS_RIGHT_REAR");
                break;
            // First tap: it swaps if a wheel is selected, then opens a one-second window. Example:
            // a tap at 0 s sets clickCode 1 and clickNum 1, and a tap here at 0.4 s hits the else
            // branch and selects left front. If a wheel is already selected, the first tap swaps
            // and the second tap then selects this wheel.
            case R.id.ll_left_front:
                if (clickCode == 0) {
                    clickCode = 1;
                    clickNum = 1;
                    if (isChange) {
                        exchangeAddress(R.id.tv_num_left_front);
                    }
                    // The Handler is created on the main thread inside onClick, so the reset runs
                    // there after 1000 ms and closes the window for a second tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCode = 0;
                            clickNum = 0;
                        }
                    }, 1000);
                } else {
                    // The second tap closes the window now. A tap on a different layout inside the
                    // window fails the clickNum check and neither selects nor swaps.
                    clickCode = 0;
                    if (clickNum == 1) {
                        initTrans(R.id.tv_num_left_front);
                    }
                }
                break;
            // Same tap logic for right front, with clickNum 2 identifying this layout.
            case R.id.ll_right_front:
                if (clickCode == 0) {
                    clickCode = 1;
                    clickNum = 2;
                    if (isChange) {
                        exchangeAddress(R.id.tv_num_right_front);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCode = 0;
                            clickNum = 0;
                        }
                    }, 1000);
                } else {
                    clickCode = 0;
                    if (clickNum == 2) {
                        initTrans(R.id.tv_num_right_front);
                    }
                }
                break;
            // Same tap logic for left rear, with clickNum 3.
            case R.id.ll_left_rear:
                if (clickCode == 0) {
                    clickCode = 1;
                    clickNum = 3;
                    if (isChange) {
                        exchangeAddress(R.id.tv_num_left_rear);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCode = 0;
                            clickNum = 0;
                        }
                    }, 1000);
                } else {
                    clickCode = 0;
                    if (clickNum == 3) {
                        initTrans(R.id.tv_num_left_rear);
                    }
                }
                break;
            // Same tap logic for right rear, with clickNum 4.
            case R.id.ll_right_rear:
                if (clickCode == 0) {
                    clickCode = 1;
                    clickNum = 4;
                    if (isChange) {
                        exchangeAddress(R.id.tv_num_right_rear);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCode = 0;
                            clickNum = 0;
                        }
                    }, 1000);
                } else {
                    clickCode = 0;
                    if (clickNum == 4) {
                        initTrans(R.id.tv_num_right_rear);
                    }
                }
                break;
        }
    }

}
