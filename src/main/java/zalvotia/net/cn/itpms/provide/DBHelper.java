package zalvotia.net.cn.itpms.provide;

import android.content.Context;

import zalvotia.net.cn.itpms.base.InitApplication;

import java.util.ArrayList;

/**
 * Access to the stored tyre records (rows 1 left front, 2 left rear, 3 right front, 4 right rear).
 * Each call goes through the application's current DaoSession.
 */
public class DBHelper {

    private static DBHelper instance;

    private DBHelper() {
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    private tpmsDao getTpmsDao() {
        return InitApplication.getDaoSession().getTpmsDao();
    }

    /** Inserts the record, or replaces the one with the same id. */
    public void addOrReplace(tpms record) {
        getTpmsDao().insertOrReplace(record);
    }

    public void deleteByKey(Long id) {
        getTpmsDao().deleteByKey(id);
    }

    /** The record with this id, or null if there is none. */
    public tpms loadTpms(Long id) {
        return getTpmsDao().load(id);
    }

    public ArrayList<tpms> loadAllTpms() {
        return new ArrayList<>(getTpmsDao().loadAll());
    }
}
