package zalvotia.net.cn.itpms.provide;

/**
 * Stored state of one tyre (table "TPMS"). The id is the tyre's row: 1 left front, 2 left rear,
 * 3 right front, 4 right rear. The readings are kept as shown (strings in the chosen units), so a
 * TyreState comes back whole from them.
 */
public class tpms {

    private Long id;
    private String pressure;
    private String pressureUnit;
    private String temp;
    private String tempUnit;
    /** null = unknown */
    private Double voltage;
    private boolean isHighTemp;
    private boolean isHighPressure;
    private boolean isLowPressure;
    private boolean isLeak;
    /** 1 = no signal, 0 = signalled */
    private Long isNoSignal;
    /** When the record was last written, in ms */
    private long time;

    public tpms() {
    }

    public tpms(Long id, String pressure, String pressureUnit, String temp, String tempUnit, Double voltage,
                boolean isHighTemp, boolean isHighPressure, boolean isLowPressure, boolean isLeak,
                Long isNoSignal, long time) {
        this.id = id;
        this.pressure = pressure;
        this.pressureUnit = pressureUnit;
        this.temp = temp;
        this.tempUnit = tempUnit;
        this.voltage = voltage;
        this.isHighTemp = isHighTemp;
        this.isHighPressure = isHighPressure;
        this.isLowPressure = isLowPressure;
        this.isLeak = isLeak;
        this.isNoSignal = isNoSignal;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public boolean getIsHighTemp() {
        return isHighTemp;
    }

    public void setIsHighTemp(boolean isHighTemp) {
        this.isHighTemp = isHighTemp;
    }

    public boolean getIsHighPressure() {
        return isHighPressure;
    }

    public void setIsHighPressure(boolean isHighPressure) {
        this.isHighPressure = isHighPressure;
    }

    public boolean getIsLowPressure() {
        return isLowPressure;
    }

    public void setIsLowPressure(boolean isLowPressure) {
        this.isLowPressure = isLowPressure;
    }

    public boolean getIsLeak() {
        return isLeak;
    }

    public void setIsLeak(boolean isLeak) {
        this.isLeak = isLeak;
    }

    public Long getIsNoSignal() {
        return isNoSignal;
    }

    public void setIsNoSignal(Long isNoSignal) {
        this.isNoSignal = isNoSignal;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
