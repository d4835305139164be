/*
 * Checks HandleDatas against stored limits and units. shown() turns one reading into a line of
 * pressure, temperature and flags: H high, L low, T hot. The unit codes used here are 1 bar, 2 psi
 * and 3 kPa for pressure, and 1 ℃ and 2 ℉ for temperature.
 */
package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition;

import static org.junit.Assert.*;
import static zalvotia.net.cn.itpms.utils.HandleDatas.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context c = RuntimeEnvironment.getApplication();

    private String shown(DevicePosition p, float bar, int temp, int tUnit, int pUnit) {
        TyreState s = getTyreState(c, p, bar, temp, 2.9, false, tUnit, pUnit);
        return s.getPressure() + s.getPressureUnit() + " " + s.getTemp() + s.getTempUnit() + " "
                + (s.isHighPressure() ? "H" : "") + (s.isLowPressure() ? "L" : "") + (s.isHighTemp() ? "T" : "");
    }

    @Test
    public void limitsAndUnits() {
        // defaults: floor 2 bar, 65 C; the rear limits follow the front ones until set
        assertEquals("1.9bar 66℃ LT", shown(DevicePosition.RIGHT_FRONT, 1.9f, 66, 1, 1));
        SPUtils.put(c, "PRESSURE_CEILING", 2.8f);
        SPUtils.put(c, "PRESSURE_FLOOR", 2.4f);
        SPUtils.put(c, "TEMPERATURE_CEILING", 80f);
        // 80 ℃ equals the new ceiling and gives no T, so only a value above it counts. The left
        // rear takes the front ceiling of 2.8, so 2.9 is high.
        assertEquals("2.9bar 80℃ H", shown(DevicePosition.LEFT_REAR, 2.9f, 80, 1, 1));
        SPUtils.put(c, "REAR_PRESSURE_CEILING", 3.5f);
        // 2.9 bar shows as 42.1 psi and 27 ℃ as 81 ℉.
        assertEquals("42.1psi 81℉ H", shown(DevicePosition.LEFT_FRONT, 2.9f, 27, 2, 2));
        assertEquals("290kPa 81℃ T", shown(DevicePosition.RIGHT_REAR, 2.9f, 81, 1, 3));
        assertEquals("3.6bar 100℃ ", shown(null, 3.6f, 100, 1, 1));
        // A reading with values keeps its voltage, and an all-zero reading gets none.
        assertEquals(2.9, getTyreState(c, null, 2, 20, 2.9, false, 1, 1).getVoltage(), 0);
        assertNull(getTyreState(c, null, 0, 0, 0, false, 1, 1).getVoltage());
    }

    @Test
    public void conversions() {
        // 2.5 bar is 36.25 psi, which shows as 36.3. 36.6 ℃ is 97.88 ℉, which rounds to 98.
        assertEquals(36.3f, bar2psi(2.5f), 0);
        assertEquals(2.5f, psi2bar(36.3f), 0.004);
        assertEquals(253, bar2kpa(2.53f));
        assertEquals(2.53f, kpa2bar(253), 1e-6);
        assertEquals(98, c2f(36.6f));
        assertEquals(100, f2c(212), 0);
        assertEquals(2.3, baoLiuYiWei(2.25f), 0);
    }
}
