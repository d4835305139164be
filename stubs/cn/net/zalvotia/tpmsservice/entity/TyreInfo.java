/*
 * Stand-in for the sensors' Bluetooth library (cn.net.zalvotia.tpmsservice), which is not served
 * anywhere. This file replaces the library's TyreInfo: one reading parsed from a sensor's
 * advertisement by ParseData.
 */
package cn.net.zalvotia.tpmsservice.entity;

/**
 * One sensor reading.
 */
public class TyreInfo {

    /** Six upper-case hex digits, the form HandleDatas.exChange keeps. */
    private final String deviceId;
    /** Pressure in bar. */
    private final float pressure;
    /** Temperature in degrees Celsius. */
    private final int temperature;
    /** Battery voltage in volts, 0 when the sensor does not report it. */
    private final double voltage;
    private final boolean leak;

    public TyreInfo(String deviceId, float pressure, int temperature, double voltage, boolean leak) {
        this.deviceId = deviceId;
        this.pressure = pressure;
        this.temperature = temperature;
        this.voltage = voltage;
        this.leak = leak;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getPressure() {
        return pressure;
    }

    public int getTemperature() {
        return temperature;
    }

    public double getVoltage() {
        return voltage;
    }

    public boolean isLeak() {
        return leak;
    }

    @Override
    public String toString() {
        return "TyreInfo{" + deviceId + ", " + pressure + " bar, " + temperature + " C, " + voltage
                + " V, leak=" + leak + "}";
    }
}
