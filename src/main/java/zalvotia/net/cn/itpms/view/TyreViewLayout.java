/*
 * A FrameLayout that draws a tyre-status gauge from stacked, centred ring images with temperature,
 * pressure, status and battery views on top, and fills them from a TyreState. The constructor
 * reads gap and text-size attributes and creates every child once. Each measure pass derives the
 * ring sizes from the smaller measured side, gives every child new layout params and measures
 * again. setText is the entry point: a null state shows the bind prompt. Otherwise a fixed chain
 * of checks sets visibility, colours, blinking animations and the status label. Three flags carry
 * animation state between calls.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.utils.AnimationUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class TyreViewLayout extends FrameLayout {

    /**
     * Kept so getVoltageState can load battery drawables through ContextCompat.
     */
    private Context mContext;
    /**
     * 中圈到外圈距离
     */
    private float midOutSpace;
    /**
     * 内圈到中圈距离
     */
    private float inMidSpace;

    private int width, height;

    private ImageView iv_out_circle;
    private ImageView iv_mid_circle;
    private ImageView iv_error_circle;
    private ImageView iv_mid_leak;
    /**
     * Despite the names, these are side lengths of the square each ring image is given, not radii:
     * a 300x400 px measure with default gaps gives 300, 260 and 232.
     */
    private float outCircleRadius;
    private float midCircleRadius;
    private float errorCircleRadius;
    private ImageView iv_low_voltage;
    private TextView tv_temp;
    private TextView tv_pressure;
    private AutofitTextView tv_state;
    private AutofitTextView tv_bind_device;

    /**
     * The ring gaps are in pixels. The outer-to-middle gap is subtracted from the outer size, and
     * the middle-to-inner gap from the middle size.
     */
    private static final float DEFAULT_MID_SPACE = 40f;
    private static final float DEFAULT_IN_SPACE = 28f;

    /**
     * These are pixel sizes, turned into sp by px2sp before they are applied, so they render at
     * this many pixels on any screen.
     */
    private static final int DEFAULT_BIND_SIZE = 36;
    private static final int DEFAULT_DATA_SIZE = 30;
    private static final int DEFAULT_STATE_SIZE = 22;

    private int dataTextSize;
    private float bindTextSize;
    /**
     * String resource shown in the red status box; 0 hides the box. Each setText call overwrites
     * it with the last condition found, or resets it to 0 when none is found.
     */
    private int stateResId = 0;

    /**
     * True while the matching blink animation is running, so repeated updates do not restart it
     * from the beginning; cleared whenever the animation is cleared.
     */
    private boolean isVolAnimStart = false;
    private boolean isTempAnimStart = false;
    private boolean isLeakAnimStart = false;


    public TyreViewLayout(@NonNull Context context) {
        this(context, null);
    }


    public TyreViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TyreViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // The defaults are returned unscaled and so act as pixel values.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TyreViewLayout);
        midOutSpace = ta.getDimension(R.styleable.TyreViewLayout_tyreMidOutSpace, DEFAULT_MID_SPACE);
        inMidSpace = ta.getDimension(R.styleable.TyreViewLayout_tyreInMidSpace, DEFAULT_IN_SPACE);
        dataTextSize = ta.getDimensionPixelSize(R.styleable.TyreViewLayout_tyreDataTextSize, DEFAULT_DATA_SIZE);
        bindTextSize = ta.getDimensionPixelSize(R.styleable.TyreViewLayout_tyreBindTextSize, DEFAULT_BIND_SIZE);
        ta.recycle();
        // Runs after the attributes are read because initTempView, initPressureView and
        // initBindDeviceView use the text sizes.
        initViews(context);

    }

    /**
     * FrameLayout draws children in the order they are added. Adding the rings first keeps them
     * underneath, with the leak overlay above the middle ring and the text views on top.
     */
    private void initViews(Context context) {
        // 外圈
        initOutCircle(context);
        // 中圈
        initMidCircle(context);
        // 中圈 漏气动画
        initMidLeakView(context);
        // 内圈 错误
        initErrorCircle(context);
        // 电量
        initLowVoltageView(context);
        // 温度
        initTempView(context);
        //压力
        initPressureView(context);
        //状态
        initStateView(context);
        //绑定
        initBindDeviceView(context);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // initData needs getMeasuredWidth and getMeasuredHeight, which the first super.onMeasure
        // has just set.
        initData();
        setLayout();
        // The children were measured above with the params of the previous pass; measure them
        // again with the ones just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Reads the size from the latest measure pass. With a 300x400 px measure and the default gaps
     * of 40 and 28, the three sizes are 300, 260 and 232.
     */
    private void initData() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        outCircleRadius = Math.min(width, height);
        midCircleRadius = outCircleRadius - midOutSpace;
        errorCircleRadius = midCircleRadius - inMidSpace;
    }

    private void setLayout() {
        // 外圈
        setBackgroundLayout(float2int(outCircleRadius), iv_out_circle);
        // 中圈
        setBackgroundLayout(float2int(outCircleRadius - midOutSpace), iv_mid_circle);
        // 中圈 漏气动画
        setBackgroundLayout(float2int(midCircleRadius + 10), iv_mid_leak);
        // 内圈 错误
        setBackgroundLayout(float2int(midCircleRadius - inMidSpace), iv_error_circle);
        // 电量
        setLowVoltageLayout();
        // 温度
        setTempLayout();
        //压力
        setPressureLayout();
        //状态
        setStateLayout();
        //绑定
        setBindLayout();
    }

    private void initOutCircle(Context context) {
        iv_out_circle = new ImageView(context);
        iv_out_circle.setImageResource(R.mipmap.iv_circle_out);
        addView(iv_out_circle);
    }


    private void initMidCircle(Context context) {
        iv_mid_circle = new ImageView(context);
        iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid);
        addView(iv_mid_circle);
    }

    private void initMidLeakView(Context context) {
        iv_mid_leak = new ImageView(context);
        iv_mid_leak.setImageResource(R.mipmap.iv_circle_mid_leak);
        addView(iv_mid_leak);
    }

    private void initErrorCircle(Context context) {
        iv_error_circle = new ImageView(context);
        iv_error_circle.setImageResource(R.mipmap.iv_circle_in_error);
        addView(iv_error_circle);
    }


    /**
     * Gives the image a square box of side radius and centres it in this layout.
     */
    private void setBackgroundLayout(int radius, ImageView iv_background) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(radius, radius, Gravity.CENTER);
        iv_background.setLayoutParams(layoutParams);
    }

    private void initLowVoltageView(Context context) {
        iv_low_voltage = new ImageView(context);
        iv_low_voltage.setImageResource(R.mipmap.iv_low_voltage);
        iv_low_voltage.setScaleType(ImageView.ScaleType.CENTER);
        addView(iv_low_voltage);
    }

    private void setLowVoltageLayout() {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // With Gravity.CENTER, FrameLayout subtracts the bottom margin from the centred top edge,
        // so the icon moves up by the full margin: 0.35 of 232 is 81 px.
        layoutParams.bottomMargin = (int) (errorCircleRadius * 0.35);
        iv_low_voltage.setLayoutParams(layoutParams);
    }

    private void initTempView(Context context) {
        tv_temp = new TextView(context);
        tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, dataTextSize));
        tv_temp.setTextColor(Color.WHITE);
        tv_temp.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tv_temp);
    }

    /**
     * Builds a box sized from the inner ring. For 232 the width is sin 65° × 232 = 210 and the
     * height is sin 30° × 232 / 2 = 58. A 40 px bottom margin moves the box above the centre.
     */
    private void setTempLayout() {
        double widthSine = Math.sin(Math.toRadians(65));
        int xWidth = (int) (widthSine * errorCircleRadius);
        double heightSine = Math.sin(Math.toRadians(30));
        int yHeight = (int) (heightSine * errorCircleRadius / 2);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(xWidth, yHeight, Gravity.CENTER);
        layoutParams.bottomMargin = (int) (yHeight * 0.7);
        tv_temp.setLayoutParams(layoutParams);
    }

    private void initPressureView(Context context) {
        tv_pressure = new TextView(context);
        tv_pressure.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, dataTextSize));
        tv_pressure.setTextColor(Color.WHITE);
        tv_pressure.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tv_pressure);
    }

    /**
     * Uses the same 210x58 box as the temperature view for a 232 inner ring. An 11 px top margin
     * moves the box just below the centre.
     */
    private void setPressureLayout() {
        double widthSine = Math.sin(Math.toRadians(65));
        int xWidth = (int) (widthSine * errorCircleRadius);
        double heightSine = Math.sin(Math.toRadians(30));
        int yHeight = (int) (heightSine * errorCircleRadius / 2);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(xWidth, yHeight, Gravity.CENTER);
        layoutParams.topMargin = (int) (yHeight * 0.2);

        tv_pressure.setLayoutParams(layoutParams);
    }


    private void initStateView(Context context) {
        tv_state = new AutofitTextView(context);
        tv_state.getPaint().setFakeBoldText(true);
        tv_state.setTextColor(Color.WHITE);
        tv_state.setBackgroundColor(Color.RED);
        tv_state.setGravity(Gravity.CENTER);
        tv_state.setSingleLine();
        addView(tv_state);
    }

    /**
     * For a 232 inner ring, the box is sin 30° × 232 = 116 wide and sin 65° × 232 / 4 = 52 tall.
     * The top margin is 232 × sin 35° / 2 + 52 × 0.08 = 70, which places the box in the lower part
     * of the inner ring.
     */
    private void setStateLayout() {
        double widthSine = Math.sin(Math.toRadians(30));
        int xWidth = (int) (widthSine * errorCircleRadius);
        double heightSine = Math.sin(Math.toRadians(65));
        int yHeight = (int) (heightSine * errorCircleRadius / 4);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(xWidth, yHeight, Gravity.CENTER);
        layoutParams.topMargin = (int) (errorCircleRadius * Math.sin(Math.toRadians(35)) / 2
                + yHeight * 0.08);

        tv_state.setLayoutParams(layoutParams);

    }

    private void initBindDeviceView(Context context) {
        tv_bind_device = new AutofitTextView(context);
        tv_bind_device.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, bindTextSize));
        tv_bind_device.getPaint().setFakeBoldText(true);
        tv_bind_device.setTextColor(Color.WHITE);
        tv_bind_device.setGravity(Gravity.CENTER);
        addView(tv_bind_device);
    }

    /**
     * For a 232 inner ring, the bind prompt gets a centred 210x100 box with no margin: sin 65° ×
     * 232 by sin 60° × 232 / 2.
     */
    private void setBindLayout() {
        double widthSine = Math.sin(Math.toRadians(65));
        int xWidth = (int) (widthSine * errorCircleRadius);
        double heightSine = Math.sin(Math.toRadians(60));
        int yHeight = (int) (heightSine * errorCircleRadius / 2);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(xWidth, yHeight, Gravity.CENTER);
        tv_bind_device.setLayoutParams(layoutParams);
    }

    /**
     * Truncates toward zero, so 232.9 becomes 232.
     */
    private int float2int(float data) {
        return (int) data;
    }

    /**
     * Dividing by scaledDensity undoes the sp scaling that setTextSize applies. For example, 30 px
     * at a scaledDensity of 2 gives 15 sp, which renders as 30 px.
     */
    private float px2sp(Context context, float pxVal) {
        return pxVal / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Makes the view visible again after notBindDevice hid it. The number's length is taken before
     * the unit is appended, so the bold and 1.4× spans cover only the number: for "2.3" and "bar"
     * they cover indices 0 to 3 of "2.3 bar".
     */
    private void setValue(String originText, String unit, TextView textView) {
        textView.setVisibility(VISIBLE);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(originText);
        int numLength = spannableString.length();
        spannableString.append(" ").append(unit);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, numLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, numLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 设置值
     *
     * @param state
     */
    public void setText(TyreState state) {
        // A null state means no device is bound. Otherwise the checks run in a fixed order, and
        // each condition found overwrites stateResId. As a result, leak beats low pressure, which
        // beats high pressure, then high temperature, low battery and no signal. For example, a
        // leak with high temperature shows the leak label.
        if (state == null) {
            notBindDevice();
        } else {//绑定了设备
            tv_bind_device.setVisibility(GONE);
            // 信号消失
            getSignalState(state);
            //电量低
            getVoltageState(state);
            //温度高
            getTempState(state);
            //压力高 压力低
            boolean pressureAbnormal = getPressureState(state);
            //漏气
            getLeakState(state, pressureAbnormal);

            // Repeats the threshold from getVoltageState (20 or less) so the reset below sees the
            // same low-battery result.
            boolean voltageLow = false;
            if (state.getVoltage() != null) {
                int progress = getBatteryByVoltage(state.getVoltage());
                if (progress <= 20) {
                    voltageLow = true;
                }
            }
            // The label is cleared only when no condition applies. When any condition applies, it
            // was already overwritten during this call.
            if (!state.isNoSignal() && !voltageLow && !state.isHighTemp() && !state.isHighPressure()
                    && !state.isLowPressure() && !state.isLeak()) {
                stateResId = 0;
            }
            setStateText();
        }
    }

    /**
     * 未绑定设备信息
     */
    private void notBindDevice() {
        // Resetting the flags lets the next bound update start the animations again.
        // clearAnimation stops any blink that is still running.
        isVolAnimStart = false;
        isTempAnimStart = false;
        isLeakAnimStart = false;
        iv_out_circle.setVisibility(VISIBLE);
        iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid);
        iv_mid_leak.clearAnimation();
        iv_mid_leak.setVisibility(GONE);
        iv_error_circle.clearAnimation();
        iv_error_circle.setVisibility(GONE);
        iv_low_voltage.clearAnimation();
        iv_low_voltage.setVisibility(GONE);
        tv_pressure.setVisibility(GONE);
        tv_temp.setVisibility(GONE);
        tv_state.setVisibility(GONE);
        tv_bind_device.setVisibility(VISIBLE);
        tv_bind_device.setText(R.string.pls_bind_device);
    }

    /**
     * 信号消失
     *
     * @param state
     */
    private void getSignalState(TyreState state) {
        if (state.isNoSignal()) {
            // INVISIBLE hides the outer ring while the inner rings and values stay on screen.
            iv_out_circle.setVisibility(View.INVISIBLE);
            stateResId = R.string.no_signal;
        } else {
            iv_out_circle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 电量低
     *
     * @param state
     */
    private void getVoltageState(TyreState state) {
        // A null voltage only hides the icon and does not touch the label or the blink flag.
        if (state.getVoltage() != null) {
            iv_low_voltage.setVisibility(View.VISIBLE);
            // The percentage picks the icon bucket: 2.55 V gives 55, which is 40 or less? No, so
            // it falls to the 60 icon.
            int power = getBatteryByVoltage(state.getVoltage());
            if (power <= 20) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_20));
            } else if (power <= 40) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_40));
            } else if (power <= 60) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_60));
            } else if (power <= 80) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_80));
            } else {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_100));
            }

            // Only the lowest bucket (20 or less) sets the label and starts the blink. Any higher
            // level stops the blink.
            if (power <= 20) {
                stateResId = R.string.low_power;
                if (!isVolAnimStart) {
                    AnimationUtils.alphaAnim(iv_low_voltage, 800);
                    isVolAnimStart = true;
                }
            } else {
                iv_low_voltage.clearAnimation();
                isVolAnimStart = false;
            }

        } else {
            iv_low_voltage.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 2 V to 3 V linearly onto 0 to 100 and clamps outside that range. For example, 2.55 V
     * gives round(55.0) = 55, 1.8 V gives 0 and 3.2 V gives 100.
     */
    private int getBatteryByVoltage(double voltage) {
        if (voltage < 2) {
            return 0;
        } else if (voltage > 3) {
            return 100;
        }
        double baseNumber = 2;
        return (int) Math.round((voltage - baseNumber) * 100);
    }

    /**
     * 温度高
     *
     * @param state
     */
    private void getTempState(TyreState state) {
        // High temperature shows the blinking inner error ring and red temperature text. Otherwise
        // the ring is hidden, its animation cleared and the text reset to white.
        if (state.isHighTemp()) {
            iv_error_circle.setVisibility(View.VISIBLE);
            if (!isTempAnimStart) {
                AnimationUtils.alphaAnim(iv_error_circle, 800);
                isTempAnimStart = true;
            }
            tv_temp.setTextColor(Color.RED);
            stateResId = R.string.high_temperature;
        } else {
            iv_error_circle.setVisibility(View.GONE);
            iv_error_circle.clearAnimation();
            tv_temp.setTextColor(Color.WHITE);
            isTempAnimStart = false;
        }
        // The value is written in both branches, so the temperature reading always updates.
        setValue(state.getTemp(), state.getTempUnit(), tv_temp);
    }

    /**
     * When both flags are set, the low check runs second, so its label wins. The return value
     * tells getLeakState which middle-ring image to use.
     */
    private boolean getPressureState(TyreState state) {
        boolean pressureAbnormal = false;
        if (state.isHighPressure()) {
            stateResId = R.string.pressure_high;
            pressureAbnormal = true;
        }
        if (state.isLowPressure()) {
            stateResId = R.string.pressure_low;
            pressureAbnormal = true;
        }

        if (pressureAbnormal) {
            tv_pressure.setTextColor(Color.RED);
            iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid1);
        } else {
            tv_pressure.setTextColor(Color.WHITE);
            iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid);
        }
        setValue(state.getPressure(), state.getPressureUnit(), tv_pressure);
        return pressureAbnormal;
    }

    /**
     * Must run after getPressureState because it replaces the middle-ring image chosen there. A
     * leak with abnormal pressure uses the mid3 image; a leak alone uses the mid2 image.
     */
    private void getLeakState(TyreState state, boolean pressureAbnormal) {
        if (state.isLeak()) {
            if (pressureAbnormal) {
                iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid3);
            } else {
                iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid2);
            }

            iv_mid_leak.setVisibility(VISIBLE);
            // The leak animation starts once and keeps running until the leak clears or the device
            // is unbound.
            if (!isLeakAnimStart) {
                AnimationUtils.leakAnim(iv_mid_leak);
                isLeakAnimStart = true;
            }
            stateResId = R.string.pressure_leak;
        } else {
            iv_mid_leak.setVisibility(GONE);
            iv_mid_leak.clearAnimation();
            isLeakAnimStart = false;
        }
    }

    /**
     * Shows the label chosen by the checks in setText, or hides the red box when stateResId is 0.
     */
    private void setStateText() {
        if (stateResId != 0) {
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText(stateResId);
        } else {
            tv_state.setVisibility(View.GONE);
        }
    }
}
