/*
 * Lets the user pick one of three ways to bind a tyre sensor and opens DeviceActivity with that
 * choice as an int extra. onCreate sends clicks from the three option views to one handler, which
 * maps each option to its mode number. The title bar's left button (ib_title_left) ends the
 * screen.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Chooses how a sensor is bound and opens DeviceActivity in that mode.
 */
public class ChooseDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra read by DeviceActivity: 1 manual input, 2 Bluetooth scan, 3 QR code.
     */
    private static final String EXTRA_MODE = "ChooseDeviceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        setActivityTitle(this, R.drawable.btn_back_press, R.string.choose_device_title, 0);
        findViewById(R.id.tv_choose_manual).setOnClickListener(this);
        findViewById(R.id.tv_choose_scan).setOnClickListener(this);
        findViewById(R.id.tv_choose_qrcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
            case R.id.tv_choose_manual:
                openDeviceActivity(1);
                break;
            case R.id.tv_choose_scan:
                openDeviceActivity(2);
                break;
            case R.id.tv_choose_qrcode:
                openDeviceActivity(3);
                break;
        }
    }

    /**
     * Starts DeviceActivity with the mode under EXTRA_MODE (the QR code option sends 3) and slides
     * the new screen in from the right. This screen is not finished, so back returns here.
     */
    private void openDeviceActivity(int mode) {
        Intent intent = new Intent(this, DeviceActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
