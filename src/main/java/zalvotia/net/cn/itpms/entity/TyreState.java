/*
 * Holds one tyre's display state, where pressure and temperature are already formatted text with
 * their unit strings, so the class does no conversion. Every field is fixed at construction except
 * the no-signal and leak flags, which have setters and can change afterwards.
 */
package zalvotia.net.cn.itpms.entity;

import java.io.Serializable;

/**
 * One tyre's state as the screen shows it: readings as text in the chosen units, the battery
 * voltage, and the alarm flags. HandleDatas builds it from a reading or from a stored record.
 */
public class TyreState implements Serializable {

    /**
     * The fixed version id keeps serialized objects readable as long as the field list stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private final String pressure;
    private final String pressureUnit;
    private final String temp;
    private final String tempUnit;
    /** null = unknown */
    private final Double voltage;
    /**
     * Not final, unlike the other alarm flags, because setNoSignal changes it after construction;
     * leak is the same through setLeak.
     */
    private boolean noSignal;
    private final boolean highTemp;
    private final boolean highPressure;
    private final boolean lowPressure;
    private boolean leak;

    /**
     * Each argument is stored as given with no checks, so null is accepted for any of the strings
     * and for voltage.
     */
    public TyreState(String pressure, String pressureUnit, String temp, String tempUnit, Double voltage,
                     boolean noSignal, boolean highTemp, boolean highPressure, boolean lowPressure,
                     boolean leak) {
        this.pressure = pressure;
        this.pressureUnit = pressureUnit;
        this.temp = temp;
        this.tempUnit = tempUnit;
        this.voltage = voltage;
        this.noSignal = noSignal;
        this.highTemp = highTemp;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
        this.leak = leak;
    }

    public String getPressure() {
        return pressure;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public String getTemp() {
        return temp;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public Double getVoltage() {
        return voltage;
    }

    public boolean isNoSignal() {
        return noSignal;
    }

    public void setNoSignal(boolean noSignal) {
        this.noSignal = noSignal;
    }

    public boolean isHighTemp() {
        return highTemp;
    }

    public boolean isHighPressure() {
        return highPressure;
    }

    public boolean isLowPressure() {
        return lowPressure;
    }

    public boolean isLeak() {
        return leak;
    }

    public void setLeak(boolean leak) {
        this.leak = leak;
    }
}
