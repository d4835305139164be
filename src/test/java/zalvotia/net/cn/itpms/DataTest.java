package zalvotia.net.cn.itpms;

import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.DBHelper;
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

    private static String all(TyreState s) {
        return s.getPressure() + s.getPressureUnit() + s.getTemp() + s.getTempUnit() + s.getVoltage() + s.isNoSignal()
                + s.isHighTemp() + s.isHighPressure() + s.isLowPressure() + s.isLeak();
    }

    private String shown(DevicePosition p, float bar, int temp, int tUnit, int pUnit) {
        TyreState s = getTyreState(c, p, bar, temp, 2.9, false, tUnit, pUnit);
        return s.getPressure() + s.getPressureUnit() + " " + s.getTemp() + s.getTempUnit() + " "
                + (s.isHighPressure() ? "H" : "") + (s.isLowPressure() ? "L" : "") + (s.isHighTemp() ? "T" : "");
    }

    @Test
    public void storedStateComesBackWhole() {
        DBHelper db = DBHelper.getInstance(c);
        TyreState s = getTyreState(c, DevicePosition.RIGHT_REAR, 3.4f, 70, 2.15, true, 2, 2);
        s.setLeak(true);
        TyreState empty = getTyreState(c, null, 0, 0, 0, false, 1, 1);
        db.addOrReplace(newTPMS(4L, s));
        db.addOrReplace(newTPMS(1L, empty));
        assertEquals(all(s), all(getState(db.loadTpms(4L))));
        assertEquals(all(empty), all(getState(db.loadTpms(1L))));
        assertNull(empty.getVoltage());
        db.addOrReplace(newTPMS(4L, empty));
        assertEquals(all(empty), all(getState(db.loadTpms(4L))));
        db.deleteByKey(1L);
        assertNull(db.loadTpms(1L));
        assertEquals(1, db.loadAllTpms().size());
    }

    @Test
    public void limitsAndUnits() {
        // defaults: ceiling 3 bar, floor 2 bar, 65 C, the rear ones following the front ones
        assertEquals("3.1bar 65℃ H", shown(DevicePosition.LEFT_REAR, 3.1f, 65, 1, 1));
        assertEquals("1.9bar 66℃ LT", shown(DevicePosition.RIGHT_FRONT, 1.9f, 66, 1, 1));
        SPUtils.put(c, "PRESSURE_CEILING", 2.8f);
        SPUtils.put(c, "PRESSURE_FLOOR", 2.4f);
        SPUtils.put(c, "TEMPERATURE_CEILING", 80f);
        assertEquals("2.9bar 80℃ H", shown(DevicePosition.LEFT_REAR, 2.9f, 80, 1, 1));
        SPUtils.put(c, "REAR_PRESSURE_CEILING", 3.5f);
        SPUtils.put(c, "REAR_PRESSURE_FLOOR", 2.1f);
        assertEquals("42.1psi 81℉ H", shown(DevicePosition.LEFT_FRONT, 2.9f, 27, 2, 2));
        assertEquals("290kPa 81℃ T", shown(DevicePosition.RIGHT_REAR, 2.9f, 81, 1, 3));
        assertEquals("220kPa 20℃ L", shown(DevicePosition.RIGHT_FRONT, 2.2f, 20, 1, 3));
        assertEquals("2.2bar 68℉ ", shown(DevicePosition.LEFT_REAR, 2.2f, 20, 2, 1));
        assertEquals("3.6bar 212℉ ", shown(null, 3.6f, 100, 2, 1));
        assertEquals(2.9, getTyreState(c, null, 2, 20, 2.9, false, 1, 1).getVoltage(), 0);
    }

    @Test
    public void conversionsRoundTrip() {
        for (float bar = 1.5f; bar < 4; bar += 0.1f) {
            assertEquals(bar, psi2bar(bar2psi(bar)), 0.004);
            assertEquals(bar, kpa2bar(bar2kpa(bar)), 0.005);
        }
        for (int f = -40; f < 250; f++) {
            assertEquals(f, c2f(f2c(f)));
        }
        assertEquals(14.5f, bar2psi(1), 0);
        assertEquals(-40, c2f(-40));
        assertEquals(100, f2c(212), 0);
        assertEquals(2.3, baoLiuYiWei(2.25f), 0);
    }
}
