package zalvotia.net.cn.itpms.utils;

import android.content.Context;

import cn.net.zalvotia.tpmsservice.utils.Config;

import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.tpms;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Turns readings into tyre states, converts units, and reads the server's version text.
 */
public class HandleDatas {

    private static final double PSI_PER_BAR = 14.5037738;

    /**
     * Builds a tyre state from a reading (pressure in bar, temperature in C). The readings are
     * shown in the chosen units: pressure 1 bar (one decimal), 2 psi (one decimal), 3 kPa
     * (whole); temperature 1 C, 2 F (whole degrees). A voltage of 0 or less is unknown (null).
     * The pressure and temperature flags come from the stored limits (bar / C): the front pair
     * for LEFT_FRONT and RIGHT_FRONT, the rear pair for the rear tyres. A null position raises no
     * flags. The leak flag is left to the caller (setLeak).
     */
    public static TyreState getTyreState(Context context, Config.DevicePosition position, float pressureBar,
                                         int temperatureC, double voltage, boolean noSignal,
                                         int temperatureUnit, int pressureUnit) {
        String pressure;
        String pressureUnitText;
        switch (pressureUnit) {
            case 2:
                pressure = String.valueOf(bar2psi(pressureBar));
                pressureUnitText = "psi";
                break;
            case 3:
                pressure = String.valueOf(bar2kpa(pressureBar));
                pressureUnitText = "kPa";
                break;
            default:
                pressure = String.valueOf(baoLiuYiWei(pressureBar));
                pressureUnitText = "bar";
                break;
        }

        String temp;
        String tempUnitText;
        if (temperatureUnit == 2) {
            temp = String.valueOf(c2f(temperatureC));
            tempUnitText = "℉";
        } else {
            temp = String.valueOf(temperatureC);
            tempUnitText = "℃";
        }

        Double volt = voltage > 0 ? Double.valueOf(voltage) : null;

        boolean highTemp = false;
        boolean highPressure = false;
        boolean lowPressure = false;
        if (position != null) {
            // Same defaults as SettingActivity.initData.
            float ceiling = (float) SPUtils.get(context, "PRESSURE_CEILING", 3f);
            float floor = (float) SPUtils.get(context, "PRESSURE_FLOOR", 2f);
            if (position == Config.DevicePosition.LEFT_REAR || position == Config.DevicePosition.RIGHT_REAR) {
                ceiling = (float) SPUtils.get(context, "REAR_PRESSURE_CEILING", ceiling);
                floor = (float) SPUtils.get(context, "REAR_PRESSURE_FLOOR", floor);
            }
            float tempCeiling = (float) SPUtils.get(context, "TEMPERATURE_CEILING", 65f);
            highPressure = pressureBar > ceiling;
            lowPressure = pressureBar < floor;
            highTemp = temperatureC > tempCeiling;
        }
        return new TyreState(pressure, pressureUnitText, temp, tempUnitText, volt, noSignal,
                highTemp, highPressure, lowPressure, false);
    }

    /** The stored record of a state under the given row id, stamped with the current time. */
    public static tpms newTPMS(Long id, TyreState state) {
        return new tpms(id, state.getPressure(), state.getPressureUnit(), state.getTemp(), state.getTempUnit(),
                state.getVoltage(), state.isHighTemp(), state.isHighPressure(), state.isLowPressure(),
                state.isLeak(), state.isNoSignal() ? 1L : 0L, System.currentTimeMillis());
    }

    /** The state a stored record holds; no signal when isNoSignal is set and not 0. */
    public static TyreState getState(tpms record) {
        boolean noSignal = record.getIsNoSignal() != null && record.getIsNoSignal() != 0;
        return new TyreState(record.getPressure(), record.getPressureUnit(), record.getTemp(),
                record.getTempUnit(), record.getVoltage(), noSignal, record.getIsHighTemp(),
                record.getIsHighPressure(), record.getIsLowPressure(), record.getIsLeak());
    }

    /** The stored form of a sensor id: trimmed, upper case. */
    public static String exChange(String id) {
        return id.trim().toUpperCase(Locale.ROOT);
    }

    /** Rounds to one decimal, half up (2.25 gives 2.3). */
    public static double baoLiuYiWei(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /** bar to psi, one decimal. */
    public static float bar2psi(float bar) {
        return BigDecimal.valueOf(bar * PSI_PER_BAR).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    /** bar to kPa, whole. */
    public static int bar2kpa(float bar) {
        return Math.round(bar * 100);
    }

    /** psi to bar, unrounded. */
    public static float psi2bar(float psi) {
        return (float) (psi / PSI_PER_BAR);
    }

    /** kPa to bar, unrounded. */
    public static float kpa2bar(float kpa) {
        return kpa / 100f;
    }

    /** Celsius to Fahrenheit, whole degrees. */
    public static int c2f(float celsius) {
        return Math.round(celsius * 9 / 5 + 32);
    }

    /** Fahrenheit to Celsius, unrounded. */
    public static float f2c(int fahrenheit) {
        return (fahrenheit - 32) * 5 / 9f;
    }

    /**
     * The version name the text at url holds: its first non-empty line, trimmed. Empty when the
     * server can't be reached or answers other than 200. Blocks, so call it off the main thread.
     */
    public static String getServerVerCode(String url) {
        try {
            for (String line : ScanParamUtil.request(url, null).split("\n")) {
                if (!line.trim().isEmpty()) {
                    return line.trim();
                }
            }
        } catch (Exception e) {
            L.e("HandleDatas", "getServerVerCode: " + e);
        }
        return "";
    }
}
