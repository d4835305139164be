/*
 * Shows and edits the alarm settings: pressure unit with front and rear pressure limits,
 * temperature unit with a temperature limit, the voice alarm and start-up switches,
 * restore-defaults, and an update check. onCreate runs initData, which loads the values through
 * SPUtils, then initViews, which binds the widgets, then setViewData, which draws them. The fields
 * and storage always hold pressure in bar and temperature in Celsius; only the labels and each
 * seek bar's range follow the chosen unit. Dragging a seek bar updates the field and its label
 * live in onProgressChanged, but the value is stored and BROADCAST_DATA_CHANGE is sent only in
 * onStopTrackingTouch. Unit taps, toggles and restoring defaults store their values at once.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.UpdateUtils;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, UpdateUtils.OnUpdateListener, TpmsDialog.OnQueryListener {
    private ImageButton ib_voice_alarm;
    private ImageButton ib_begin;
    private TextView tv_unit_bar;
    private TextView tv_unit_psi;
    private TextView tv_unit_kpa;
    private TextView tv_unit_c;
    private TextView tv_unit_f;
    private TextView tv_front_pressure_ceiling;
    private TextView tv_front_pressure_floor;
    private SeekBar sb_front_pressure_ceiling;
    private SeekBar sb_front_pressure_floor;
    private TextView tv_rear_pressure_ceiling;
    private TextView tv_rear_pressure_floor;
    private SeekBar sb_rear_pressure_ceiling;
    private SeekBar sb_rear_pressure_floor;
    private TextView tv_temperature_ceiling;
    private SeekBar sb_temperature_ceiling;

    private int pressure_unit; //压力单位，从1开始，1bar、2psi、3kpa
    /**
     * 1 is Celsius and 2 is Fahrenheit, as setTemperatureText shows: only unit 2 goes through c2f.
     */
    private int temperature_unit;  //温度单位
    /**
     * The temperature limit is kept in Celsius whatever unit is shown, and is stored under
     * TEMPERATURE_CEILING.
     */
    private float temperature;
    /**
     * The four pressure limits are always in bar, even while psi or kPa is shown.
     * onProgressChanged converts the value back to bar before it assigns these fields.
     */
    private float front_pressure_ceiling;
    private float front_pressure_floor;
    private float rear_pressure_ceiling;
    private float rear_pressure_floor;
    private boolean voice_alarm; //报警开关
    /**
     * Flipped by ib_begin and stored under START_UP. Nothing else in this class reads it.
     */
    private boolean start_up;
    private TextView tv_ghost;

    //bar压力上限和下限
    // pressure in bar
    private double PRE_FLOOR_BAR = 1d;
    /**
     * Start of the ceiling seek bar range in bar. Its progress is measured from this value, not
     * from zero.
     */
    private double PRE_CEILING_BAR = 2.8d;
    // pressure in psi
    private double PRE_FLOOR_PSI = 14.5d;
    private double PRE_CEILING_PSI = 40.6d;
    // pressure in kpa
    private double PRE_FLOOR_KPA = 100d;
    private double PRE_CEILING_KPA = 280d;

    //最大调节范围 起始值+调节范围=最大值
    // Adjustable range of each seek bar
    private double DIF_FLOOR_BAR = 1.5d;
    /**
     * The top of each range is PRE plus DIF. Ceiling bars cover 2.8–6.4 bar, 40.6–92.8 psi or
     * 280–640 kPa. Floor bars cover 1.0–2.5 bar, 14.5–36.3 psi or 100–250 kPa. The ranges line up
     * because 1 bar is about 14.5 psi and exactly 100 kPa.
     */
    private double DIF_CEILING_BAR = 3.6d;
    private double DIF_FLOOR_PSI = 21.8d;
    private double DIF_CEILING_PSI = 52.2d;
    private double DIF_FLOOR_KPA = 150d;
    private double DIF_CEILING_KPA = 360d;

    /**
     * Temperature ranges are 60–80 °C and 140–176 °F. Since 60 °C is 140 °F and a 20 °C span
     * equals 36 °F, one progress value gives the same temperature in either unit.
     */
    private int TEM_CEILING_C = 60;
    private int TEM_CEILING_F = 140;
    private int DIF_CEILING_C = 20;
    private int DIF_CEILING_F = 36;
    private TextView tv_version;
    /**
     * Holds only the most recent dialog created in this class, so onPause can close it. Dialogs
     * made by UpdateUtils.createTpmsDialog are not stored here.
     */
    private TpmsDialog tpmsDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The order matters: setViewData reads both the loaded fields and the bound views, so it
        // must run after initData and initViews.
        initData();
        initViews();
        setViewData();
    }

    /**-----------------------------------初始化布局------------------------------------*/
    private void initViews() {
        // handle title
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_setting, 0);

        ib_begin = findViewById(R.id.ib_begin);
        ib_begin.setOnClickListener(this);
        ib_voice_alarm= findViewById(R.id.ib_voice_alarm);
        ib_voice_alarm.setOnClickListener(this);
        tv_unit_bar = findViewById(R.id.tv_unit_bar);
        tv_unit_bar.setOnClickListener(this);
        tv_unit_psi = findViewById(R.id.tv_unit_psi);
        tv_unit_psi.setOnClickListener(this);
        tv_unit_kpa = findViewById(R.id.tv_unit_kpa);
        tv_unit_kpa.setOnClickListener(this);
        tv_unit_c = findViewById(R.id.tv_unit_c);
        tv_unit_c.setOnClickListener(this);
        tv_unit_f = findViewById(R.id.tv_unit_f);
        tv_unit_f.setOnClickListener(this);
        TextView tv_service_agreement = findViewById(R.id.tv_service_agreement);
        TextView tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        tv_service_agreement.setVisibility(View.GONE);
        tv_privacy_policy.setVisibility(View.GONE);


        tv_front_pressure_ceiling= findViewById(R.id.tv_front_pressure_ceiling);
        tv_front_pressure_floor= findViewById(R.id.tv_front_pressure_floor);

        sb_front_pressure_ceiling= findViewById(R.id.sb_front_pressure_ceiling);
        sb_front_pressure_ceiling.setOnSeekBarChangeListener(this);
        sb_front_pressure_floor= findViewById(R.id.sb_front_pressure_floor);
        sb_front_pressure_floor.setOnSeekBarChangeListener(this);

        // The rear limit controls may be missing from the layout. If the rear ceiling bar is
        // absent, the other rear views are never looked up and stay null, and later code checks
        // for that.
        sb_rear_pressure_ceiling = findViewById(R.id.sb_rear_pressure_ceiling);
        if(sb_rear_pressure_ceiling!=null){
            sb_rear_pressure_ceiling.setOnSeekBarChangeListener(this);
            tv_rear_pressure_ceiling= findViewById(R.id.tv_rear_pressure_ceiling);
            tv_rear_pressure_floor= findViewById(R.id.tv_rear_pressure_floor);
            sb_rear_pressure_floor= findViewById(R.id.sb_rear_pressure_floor);
            sb_rear_pressure_floor.setOnSeekBarChangeListener(this);
        }

        tv_temperature_ceiling= findViewById(R.id.tv_temperature_ceiling);
        sb_temperature_ceiling= findViewById(R.id.sb_temperature_ceiling);
        sb_temperature_ceiling.setOnSeekBarChangeListener(this);

        tv_ghost = findViewById(R.id.tv_ghost);
        tv_ghost.setOnClickListener(this);
        tv_version = findViewById(R.id.tv_version);
        // The version label is also a button: tapping it starts the update check in onClick.
        tv_version.setText("V " + AppUtils.getVersionName(this));
        tv_version.setOnClickListener(this);
    }

    /**---------------------------------设置数据------------------------------*/
    private void setViewData() {
        setToggle(voice_alarm, ib_voice_alarm);
        setToggle(start_up, ib_begin);
        setPressureUnit(pressure_unit);//压力单位
        setTemperatureUnit(temperature_unit);//温度单位
        changePressureUnit();//更改单位刷新数据
        // Progress is the fraction of the range times 10000. For example, a stored ceiling of 3.0
        // bar gives (3.0−2.8)/3.6×10000 = 555, and a floor of 2.0 bar gives (2.0−1.0)/1.5×10000 =
        // 6666. The bar constants are used whatever the unit, because the unit ranges line up. If
        // setProgress changes the position, SeekBar calls onProgressChanged, which rewrites the
        // field and label from the truncated progress.
        sb_front_pressure_ceiling.setProgress((int)((front_pressure_ceiling - PRE_CEILING_BAR) / DIF_CEILING_BAR * 10000));
        sb_front_pressure_floor.setProgress((int)((front_pressure_floor - PRE_FLOOR_BAR) / DIF_FLOOR_BAR * 10000));
        if(sb_rear_pressure_ceiling!=null){
            sb_rear_pressure_ceiling.setProgress((int)((rear_pressure_ceiling - PRE_CEILING_BAR) / DIF_CEILING_BAR * 10000));
            sb_rear_pressure_floor.setProgress((int)((rear_pressure_floor - PRE_FLOOR_BAR) / DIF_FLOOR_BAR * 10000));
        }
        setTemperatureText(temperature);
        // Always computed from the Celsius value and range. For example, 65 °C gives
        // (65−60)/20×10000 = 2500. That same progress reads 149 °F in Fahrenheit mode.
        sb_temperature_ceiling.setProgress((int)((temperature - TEM_CEILING_C) / (double) DIF_CEILING_C * 10000));

    }

    /**-----------------------------初始化数据----------------------------------*/
    private void initData() {

        // Each cast matches the type of the default value passed, so the stored value must have
        // been written with that type. PRESSURE_UNIT must be an int and the limits must be floats.
        pressure_unit = (int)SPUtils.get(this,"PRESSURE_UNIT", 1);
        temperature_unit = (int)SPUtils.get(this,"TEMPERATURE_UNIT", 1);
        temperature = (float) SPUtils.get(this,"TEMPERATURE_CEILING", 65f);
        front_pressure_ceiling = (float)SPUtils.get(this,"PRESSURE_CEILING", 3f);
        front_pressure_floor= (float)SPUtils.get(this,"PRESSURE_FLOOR", 2f);
        // The rear limits default to the already-loaded front values. A store that has only front
        // limits therefore starts the rear bars at the same limits.
        rear_pressure_ceiling= (float)SPUtils.get(this,"REAR_PRESSURE_CEILING", front_pressure_ceiling);
        rear_pressure_floor= (float)SPUtils.get(this,"REAR_PRESSURE_FLOOR", front_pressure_floor);
        voice_alarm = (boolean)SPUtils.get(this,"VOICE_ALARM", true);
        start_up = (boolean)SPUtils.get(this,"START_UP", true);
    }

    // 设置开关状态
    private void setToggle(Boolean turn_on, ImageButton ib_toggle) {
        // Only the toggle icon is swapped here. The caller updates the field and the stored value.
        if (turn_on) {
            ib_toggle.setImageResource(R.mipmap.toggle_open);
        } else {
            ib_toggle.setImageResource(R.mipmap.toggle_close);
        }
    }

    //更改压力单位 setPressureUnit(1)
    private void setPressureUnit(int units) {
        // All three labels are first reset to the unselected style, and then only the chosen one
        // is highlighted. A unit outside 1–3 leaves all three unselected. The outer labels use
        // left and right rounded backgrounds, while psi in the middle gets a plain color.
        tv_unit_bar.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_bar.setBackgroundResource(R.drawable.bg_unit_left_blank);
        tv_unit_psi.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_psi.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_unit_kpa.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_kpa.setBackgroundResource(R.drawable.bg_unit_right_blank);
        switch (units) {
            case 1:
                tv_unit_bar.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_bar.setBackgroundResource(R.drawable.bg_unit_left_blue);
                break;
            case 2:
                tv_unit_psi.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_psi.setBackgroundColor(getResources().getColor(R.color.gradient_start));
                break;
            case 3:
                tv_unit_kpa.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_kpa.setBackgroundResource(R.drawable.bg_unit_right_blue);
                break;
        }
    }

    private void setTemperatureUnit(int units) {
        // Same reset-then-highlight pattern as setPressureUnit, with Celsius on the left and
        // Fahrenheit on the right.
        tv_unit_c.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_c.setBackgroundResource(R.drawable.bg_unit_left_blank);
        tv_unit_f.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_f.setBackgroundResource(R.drawable.bg_unit_right_blank);
        switch (units) {
            case 1:
                tv_unit_c.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_c.setBackgroundResource(R.drawable.bg_unit_left_blue);
                break;
            case 2:
                tv_unit_f.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_f.setBackgroundResource(R.drawable.bg_unit_right_blue);
                break;
        }
    }

    // 根据单位显示字符
    private void setPressureText(TextView tv, float float_pressure_bar) {
        // The input is in bar and is converted only for display. If pressure_unit is outside 1–3,
        // the label keeps its old text.
        switch (pressure_unit) {
            case 1:
                tv.setText(String.valueOf(HandleDatas.baoLiuYiWei(float_pressure_bar)));
                break;
            case 2:
                tv.setText(String.valueOf((HandleDatas.bar2psi(float_pressure_bar))));
                break;
            case 3:
                tv.setText(String.valueOf(HandleDatas.bar2kpa(float_pressure_bar)));
                break;
        }
    }

  // 根据单位显示字符
    private void setTemperatureText(float tempe_value_c) {
        switch (temperature_unit) {
            case 1:
                // The int cast truncates, so 65.9 °C shows as "65".
                tv_temperature_ceiling.setText(String.valueOf((int)tempe_value_c));
                break;
            case 2:
                tv_temperature_ceiling.setText(String.valueOf((HandleDatas.c2f(tempe_value_c))));
                break;
        }
    }

    /**-------------------------- 生命周期-------------------------------------*/
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Dismisses the last dialog created here so it does not stay attached to a paused screen.
        if(tpmsDialog!=null){
            tpmsDialog.dismiss();
        }
        super.onPause();
    }

    /**---------------------------------事件监听区域------------------------------*/
    @Override
    public void onClick(View v) {
        // Built once before the switch. The unit cases send this one intent, while the toggles and
        // the other actions build or skip their own.
        Intent broadcast = new Intent("BROADCAST_DATA_CHANGE");
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
            case R.id.ib_begin:
                // Flips the flag, redraws the icon, then stores it, so the field, the icon and
                // START_UP stay in step.
                if(start_up){
                    start_up = false;
                    setToggle(false, ib_begin);
                    SPUtils.put(this, "START_UP", start_up);
                }else{
                    start_up = true;
                    setToggle(true, ib_begin);
                    SPUtils.put(this, "START_UP", start_up);
                }
                break;
            case R.id.ib_voice_alarm:
                if(voice_alarm){
                    voice_alarm = false;
                    setToggle(false, ib_voice_alarm);
                    SPUtils.put(this, "VOICE_ALARM", voice_alarm);
                    // Along with storing VOICE_ALARM, the voice alarm switch broadcasts stopVoice
                    // or openVoice, so the change can act at once without waiting for the stored
                    // value to be read again.
                    sendBroadcast(new Intent("stopVoice"));
                }else{
                    voice_alarm = true;
                    setToggle(true, ib_voice_alarm);
                    SPUtils.put(this, "VOICE_ALARM", voice_alarm);
                    sendBroadcast(new Intent("openVoice"));
                }
                break;
            case R.id.tv_unit_bar:   //更改压力单位，刷新数据，发送广播
                // The field must be set before changePressureUnit, because setPressureText reads
                // pressure_unit. The broadcast goes out after the value is stored. Seek bar
                // positions stay as they are, since each position means about the same pressure in
                // every unit.
                pressure_unit = 1;
                setPressureUnit(1);
                SPUtils.put(this, "PRESSURE_UNIT", 1);
                changePressureUnit();
                sendBroadcast(broadcast);
                break;
            case R.id.tv_unit_psi:
                pressure_unit = 2;
                setPressureUnit(2);
                SPUtils.put(this, "PRESSURE_UNIT", 2);
                changePressureUnit();
                sendBroadcast(broadcast);
                break;
            case R.id.tv_unit_kpa:
                pressure_unit = 3;
                setPressureUnit(3);
                SPUtils.put(this, "PRESSURE_UNIT", 3);
                changePressureUnit();
                sendBroadcast(broadcast);
                break;
            case R.id.tv_unit_c: //更改温度单位
                // Only the label is redrawn. The temperature field stays in Celsius, and the seek
                // bar position already means the same temperature in both units.
                temperature_unit = 1;
                setTemperatureUnit(1);
                SPUtils.put(this, "TEMPERATURE_UNIT", 1);
                setTemperatureText(temperature);
                sendBroadcast(broadcast);
                break;
            case R.id.tv_unit_f:
                temperature_unit = 2;
                setTemperatureUnit(2);
                SPUtils.put(this, "TEMPERATURE_UNIT", 2);
                setTemperatureText(temperature);
                sendBroadcast(broadcast);
                break;
            case R.id.tv_service_agreement:
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("title", getString(R.string.service_agreement));
                i.putExtra("url", "https://res.app.example/agreement/tpms/service_agreement.html");
                i.putExtra("jsCode", 1);
                startActivity(i);
                break;
            case R.id.tv_privacy_policy:
                Intent j = new Intent(this, WebViewActivity.class);
                j.putExtra("title", getString(R.string.privacy_policy));
                j.putExtra("url", "https://res.app.example/agreement/tpms/privacypolicy.html");
                j.putExtra("jsCode", 1);
                startActivity(j);
                break;
            case R.id.tv_ghost:
                // The activity is passed as the dialog's listener, so confirming the dialog runs
                // query below, which restores the defaults.
                tpmsDialog = new TpmsDialog(this, this, TpmsDialog.TYPE_RESTORE_DEFAULTS, null);
                tpmsDialog.show();
                break;
            case R.id.tv_version:
                // The check reaches the server, so it runs off the main thread; the answer comes to whetherUpdate.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateUtils.getUpdateUtils(SettingActivity.this, SettingActivity.this).checkUpdate(checkVersion());
                    }
                }).start();
                break;
        }
    }

    //按当前单位刷新压力显示
    private void changePressureUnit(){
        // Redraws the pressure labels from the bar fields in the current unit. The rear labels are
        // skipped when the layout has none.
        setPressureText(tv_front_pressure_ceiling, front_pressure_ceiling);
        setPressureText(tv_front_pressure_floor, front_pressure_floor);
        if(tv_rear_pressure_ceiling!=null){
            setPressureText(tv_rear_pressure_ceiling, rear_pressure_ceiling);
            setPressureText(tv_rear_pressure_floor, rear_pressure_floor);
        }
    }

    /**-------------------------------------滑动数据更改---------------------------*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        float float_ceiling;
        // Runs for both user drags and setProgress calls, because the fromUser flag is ignored.
        // Each case maps progress 0–10000 onto the range of the current unit, shows that value,
        // and stores it back in bar or Celsius. The local float_ceiling also holds the floor
        // values.
        switch (seekBar.getId()){
            case R.id.sb_front_pressure_ceiling:
                switch (pressure_unit){
                    case 1:
                        // For example, progress 5000 gives 2.8 + 3.6×0.5 = 4.6 bar. In psi the
                        // same position gives 40.6 + 52.2×0.5 = 66.7, which is converted back
                        // through psi2bar.
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_BAR + DIF_CEILING_BAR * progress / 10000.0));
                        tv_front_pressure_ceiling.setText(String.valueOf(float_ceiling));
                        front_pressure_ceiling= float_ceiling;
                        break;
                    case 2:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_PSI + DIF_CEILING_PSI * progress / 10000.0));
                        tv_front_pressure_ceiling.setText(String.valueOf(float_ceiling));
                        front_pressure_ceiling= HandleDatas.psi2bar(float_ceiling);
                        break;
                    case 3:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_KPA + DIF_CEILING_KPA * progress / 10000.0));
                        // In kPa the label shows a whole number. For example, progress 5000 shows
                        // "460", but the bar field gets kpa2bar of the unrounded value.
                        tv_front_pressure_ceiling.setText(String.valueOf((int)float_ceiling));
                        front_pressure_ceiling= HandleDatas.kpa2bar(float_ceiling);
                        break;
                }
                break;
            case R.id.sb_front_pressure_floor:
                switch (pressure_unit){
                    case 1:
                        // The floor range starts lower and is narrower. For example, progress 5000
                        // gives 1.0 + 1.5×0.5 = 1.75 bar before baoLiuYiWei.
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_BAR + DIF_FLOOR_BAR * progress / 10000.0));
                        tv_front_pressure_floor.setText(String.valueOf(float_ceiling));
                        front_pressure_floor= float_ceiling;
                        break;
                    case 2:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_PSI + DIF_FLOOR_PSI * progress / 10000.0));
                        tv_front_pressure_floor.setText(String.valueOf(float_ceiling));
                        front_pressure_floor= HandleDatas.psi2bar(float_ceiling);
                        break;
                    case 3:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_KPA + DIF_FLOOR_KPA * progress / 10000.0));
                        tv_front_pressure_floor.setText(String.valueOf((int)float_ceiling));
                        front_pressure_floor= HandleDatas.kpa2bar(float_ceiling);
                        break;
                }
                break;
            case R.id.sb_rear_pressure_ceiling:
                switch (pressure_unit) {
                    case 1:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_BAR + DIF_CEILING_BAR * progress / 10000.0));
                        tv_rear_pressure_ceiling.setText(String.valueOf(float_ceiling));
                        rear_pressure_ceiling= float_ceiling;
                        break;
                    case 2:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_PSI + DIF_CEILING_PSI * progress / 10000.0));
                        tv_rear_pressure_ceiling.setText(String.valueOf(float_ceiling));
                        rear_pressure_ceiling= HandleDatas.psi2bar(float_ceiling);
                        break;
                    case 3:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_CEILING_KPA + DIF_CEILING_KPA * progress / 10000.0));
                        tv_rear_pressure_ceiling.setText(String.valueOf((int) float_ceiling));
                        rear_pressure_ceiling= HandleDatas.kpa2bar(float_ceiling);
                        break;
                }
                break;
                case R.id.sb_rear_pressure_floor:
                switch (pressure_unit) {
                    case 1:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_BAR + DIF_FLOOR_BAR * progress / 10000.0));
                        tv_rear_pressure_floor.setText(String.valueOf(float_ceiling));
                        rear_pressure_floor= float_ceiling;
                        break;
                    case 2:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_PSI + DIF_FLOOR_PSI * progress / 10000.0));
                        tv_rear_pressure_floor.setText(String.valueOf(float_ceiling));
                        rear_pressure_floor= HandleDatas.psi2bar(float_ceiling);
                        break;
                    case 3:
                        float_ceiling = (float) HandleDatas.baoLiuYiWei((float) (PRE_FLOOR_KPA + DIF_FLOOR_KPA * progress / 10000.0));
                        tv_rear_pressure_floor.setText(String.valueOf((int) float_ceiling));
                        rear_pressure_floor= HandleDatas.kpa2bar(float_ceiling);
                        break;
                }
                break;
            case R.id.sb_temperature_ceiling:
                switch (temperature_unit){
                    case 1:
                        // For example, progress 2500 gives 60 + 20×0.25 = 65 °C. The field keeps
                        // only the whole degree.
                        float_ceiling =(float) (TEM_CEILING_C + DIF_CEILING_C * progress / 10000.0);
                        tv_temperature_ceiling.setText(String.valueOf((int)float_ceiling));
                        temperature= (int)float_ceiling;
                        break;
                    case 2:
                        float_ceiling =(float) (TEM_CEILING_F + DIF_CEILING_F * progress / 10000.0);
                        tv_temperature_ceiling.setText(String.valueOf((int)float_ceiling));
                        // The Fahrenheit value is truncated to an int before f2c. For example,
                        // progress 2500 gives 149 °F, which converts to 65 °C.
                        temperature= HandleDatas.f2c((int)float_ceiling);
                        break;
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the value only when the drag ends, so a drag makes one write and one broadcast.
        // The values come from the fields onProgressChanged set, which are already in bar or
        // Celsius. The front limits use the keys PRESSURE_CEILING and PRESSURE_FLOOR, with no
        // front prefix.
        Intent broadcast = new Intent("BROADCAST_DATA_CHANGE");
        switch (seekBar.getId()){
            case R.id.sb_front_pressure_ceiling:

                //设置新界限值
                SPUtils.put(this,"PRESSURE_CEILING", front_pressure_ceiling);
                sendBroadcast(broadcast);
                break;
            case R.id.sb_front_pressure_floor:
                SPUtils.put(this,"PRESSURE_FLOOR", front_pressure_floor);
                sendBroadcast(broadcast);
                break;
            case R.id.sb_rear_pressure_ceiling:

                //设置新界限值
                SPUtils.put(this,"REAR_PRESSURE_CEILING", rear_pressure_ceiling);
                sendBroadcast(broadcast);
                break;
            case R.id.sb_rear_pressure_floor:
                SPUtils.put(this,"REAR_PRESSURE_FLOOR", rear_pressure_floor);
                sendBroadcast(broadcast);
                break;
            case R.id.sb_temperature_ceiling:
                SPUtils.put(this,"TEMPERATURE_CEILING", temperature);
                sendBroadcast(broadcast);
                break;
        }
    }

    /*更新*/
    @Override
    public void whetherUpdate(Map<Boolean, Map<String, String>> map) {
        // The true key marks an available update and carries the details that downloadApk gets. A
        // map without it means this version is current.
        if (map.containsKey(true)) {
            UpdateUtils utils = UpdateUtils.getUpdateUtils(this, this);
            utils.downloadApk(map.get(true));
        } else {
            // This callback can arrive on the worker thread started from onClick, so the dialog is
            // shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tpmsDialog = new TpmsDialog(SettingActivity.this, TpmsDialog.TYPE_NEWEST_VERSION);
                    tpmsDialog.show();
                }
            });
        }
    }

    @Override
    public void showDialog(int type ,String title,String message) {
        // Gets the UpdateUtils instance to build the dialog for this update stage.
        UpdateUtils utils = UpdateUtils.getUpdateUtils(this, this);
        if (type == UpdateUtils.TYPE_DOWNLOAD_SUCCESS) {
            // Closing the "Update downloaded" dialog installs the downloaded apk.
            utils.createTpmsDialog(type, title, message, new TpmsDialog.OnQueryListener() {
                @Override
                public void query(String s) {
                }

                @Override
                public void onDialogDismiss() {
                    doUpdate();
                }
            });
            return;
        }
        // Every other dialog type uses this activity as its listener, so its callbacks go to query
        // and onDialogDismiss below.
        utils.createTpmsDialog(type, title, message, this);
    }

    /*幽灵模式：恢复默认设置*/
    @Override
    public void query(String s) {
        // Writes the same defaults that initData falls back to, copies them into the fields,
        // redraws everything with setViewData, and then broadcasts once. The stored values are
        // written before the fields, so the store holds the defaults even though setViewData's
        // setProgress calls run onProgressChanged and may truncate the fields.
        SPUtils.put(this,"PRESSURE_UNIT",1);
        SPUtils.put(this,"PRESSURE_CEILING",3f);
        SPUtils.put(this,"PRESSURE_FLOOR",2f);
        SPUtils.put(this,"REAR_PRESSURE_CEILING",3f);
        SPUtils.put(this,"REAR_PRESSURE_FLOOR",2f);
        SPUtils.put(this,"TEMPERATURE_UNIT",1);
        SPUtils.put(this,"TEMPERATURE_CEILING",65f);
        SPUtils.put(this,"VOICE_ALARM",true);
        SPUtils.put(this,"START_UP",true);
        voice_alarm = true;
        start_up = true;
        temperature_unit = 1;
        pressure_unit = 1;
        front_pressure_ceiling = 3f;
        front_pressure_floor = 2f;
        rear_pressure_ceiling = 3f;
        rear_pressure_floor = 2f;
        temperature = 65f;
        // This redraws the unit highlights, the toggles, the labels and the seek bar positions
        // from the fields set above.
        setViewData();
        sendBroadcast(new Intent("BROADCAST_DATA_CHANGE"));
    }

    @Override
    public void onDialogDismiss() {

    }
}
