package zalvotia.net.cn.itpms.provide;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TPMS".
 */
public class tpmsDao extends AbstractDao<tpms, Long> {

    public static final String TABLENAME = "TPMS";

    /**
     * Properties of entity tpms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pressure = new Property(1, String.class, "pressure", false, "PRESSURE");
        public final static Property PressureUnit = new Property(2, String.class, "pressureUnit", false, "PRESSURE_UNIT");
        public final static Property Temp = new Property(3, String.class, "temp", false, "TEMP");
        public final static Property TempUnit = new Property(4, String.class, "tempUnit", false, "TEMP_UNIT");
        public final static Property Voltage = new Property(5, Double.class, "voltage", false, "VOLTAGE");
        public final static Property IsHighTemp = new Property(6, boolean.class, "isHighTemp", false, "IS_HIGH_TEMP");
        public final static Property IsHighPressure = new Property(7, boolean.class, "isHighPressure", false, "IS_HIGH_PRESSURE");
        public final static Property IsLowPressure = new Property(8, boolean.class, "isLowPressure", false, "IS_LOW_PRESSURE");
        public final static Property IsLeak = new Property(9, boolean.class, "isLeak", false, "IS_LEAK");
        public final static Property IsNoSignal = new Property(10, Long.class, "isNoSignal", false, "IS_NO_SIGNAL");
        public final static Property Time = new Property(11, long.class, "time", false, "TIME");
    }

    public tpmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TPMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PRESSURE\" TEXT," + // 1: pressure
                "\"PRESSURE_UNIT\" TEXT," + // 2: pressureUnit
                "\"TEMP\" TEXT," + // 3: temp
                "\"TEMP_UNIT\" TEXT," + // 4: tempUnit
                "\"VOLTAGE\" REAL," + // 5: voltage
                "\"IS_HIGH_TEMP\" INTEGER NOT NULL ," + // 6: isHighTemp
                "\"IS_HIGH_PRESSURE\" INTEGER NOT NULL ," + // 7: isHighPressure
                "\"IS_LOW_PRESSURE\" INTEGER NOT NULL ," + // 8: isLowPressure
                "\"IS_LEAK\" INTEGER NOT NULL ," + // 9: isLeak
                "\"IS_NO_SIGNAL\" INTEGER," + // 10: isNoSignal
                "\"TIME\" INTEGER NOT NULL );"); // 11: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TPMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, tpms entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pressure = entity.getPressure();
        if (pressure != null) {
            stmt.bindString(2, pressure);
        }

        String pressureUnit = entity.getPressureUnit();
        if (pressureUnit != null) {
            stmt.bindString(3, pressureUnit);
        }

        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(4, temp);
        }

        String tempUnit = entity.getTempUnit();
        if (tempUnit != null) {
            stmt.bindString(5, tempUnit);
        }

        Double voltage = entity.getVoltage();
        if (voltage != null) {
            stmt.bindDouble(6, voltage);
        }
        stmt.bindLong(7, entity.getIsHighTemp() ? 1L : 0L);
        stmt.bindLong(8, entity.getIsHighPressure() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsLowPressure() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsLeak() ? 1L : 0L);

        Long isNoSignal = entity.getIsNoSignal();
        if (isNoSignal != null) {
            stmt.bindLong(11, isNoSignal);
        }
        stmt.bindLong(12, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, tpms entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pressure = entity.getPressure();
        if (pressure != null) {
            stmt.bindString(2, pressure);
        }

        String pressureUnit = entity.getPressureUnit();
        if (pressureUnit != null) {
            stmt.bindString(3, pressureUnit);
        }

        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(4, temp);
        }

        String tempUnit = entity.getTempUnit();
        if (tempUnit != null) {
            stmt.bindString(5, tempUnit);
        }

        Double voltage = entity.getVoltage();
        if (voltage != null) {
            stmt.bindDouble(6, voltage);
        }
        stmt.bindLong(7, entity.getIsHighTemp() ? 1L : 0L);
        stmt.bindLong(8, entity.getIsHighPressure() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsLowPressure() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsLeak() ? 1L : 0L);

        Long isNoSignal = entity.getIsNoSignal();
        if (isNoSignal != null) {
            stmt.bindLong(11, isNoSignal);
        }
        stmt.bindLong(12, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public tpms readEntity(Cursor cursor, int offset) {
        tpms entity = new tpms( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pressure
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pressureUnit
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // temp
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tempUnit
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // voltage
                cursor.getShort(offset + 6) != 0, // isHighTemp
                cursor.getShort(offset + 7) != 0, // isHighPressure
                cursor.getShort(offset + 8) != 0, // isLowPressure
                cursor.getShort(offset + 9) != 0, // isLeak
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // isNoSignal
                cursor.getLong(offset + 11) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, tpms entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPressure(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPressureUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTemp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTempUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoltage(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setIsHighTemp(cursor.getShort(offset + 6) != 0);
        entity.setIsHighPressure(cursor.getShort(offset + 7) != 0);
        entity.setIsLowPressure(cursor.getShort(offset + 8) != 0);
        entity.setIsLeak(cursor.getShort(offset + 9) != 0);
        entity.setIsNoSignal(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTime(cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(tpms entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(tpms entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(tpms entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
