/*
 * Application class that, at process start, registers itself as a static singleton, opens the
 * "tpms" greenDAO database and shares one DaoSession, then resets every stored record's no-signal
 * flag and timestamp. It registers itself for activity lifecycle callbacks and counts started
 * minus stopped activities. When that count changes between zero and one, it reports foreground or
 * background through one optional listener and through a broadcast. It also holds mutable flags
 * and a tyre-info map that components read and write through getInstance. getInstance and
 * getDaoSession return null until onCreate has run.
 */
package zalvotia.net.cn.itpms.base;

import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.DaoMaster;
import zalvotia.net.cn.itpms.provide.DaoSession;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.Configs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.L;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Map;

public class InitApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static InitApplication instance;

    public boolean isBindVoice = true;
    public DaoMaster.DevOpenHelper helper;
    public SQLiteDatabase db;
    public DaoMaster daoMaster;
    /**
     * Static so that getDaoSession can serve callers without an instance; it is only assigned by
     * setupDatabase.
     */
    public static DaoSession daoSession;
    /**
     * Null until setInfoMap is called; the getter returns the caller's map itself.
     */
    public Map<Config.DevicePosition, TyreInfo> infoMap;
    public boolean serviceIsOver = false;
    public boolean isStopScan = false;

    public boolean isServiceIsOver() {
        return serviceIsOver;
    }

    public void setServiceIsOver(boolean serviceIsOver) {
        this.serviceIsOver = serviceIsOver;
    }

    public boolean isStopScan() {
        return isStopScan;
    }

    public void setStopScan(boolean stopScan) {
        isStopScan = stopScan;
    }

    public Map<Config.DevicePosition, TyreInfo> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<Config.DevicePosition, TyreInfo> infoMap) {
        this.infoMap = infoMap;
    }

    public boolean isBindVoice() {
        return isBindVoice;
    }

    public void setBindVoice(boolean bindVoice) {
        isBindVoice = bindVoice;
    }

    /**
     * Holds the records loaded by resetTime after startup.
     */
    private ArrayList<tpms> tpmsList;

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is assigned before the database work, so getInstance is already usable by
        // anything that runs during startup.
        instance = this;
        L.isDebug = false;
        setupDatabase();
        resetTime();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Not called from onCreate, so crash reporting starts only when some caller invokes this
     * method.
     */
    public void initSdk() {
        // 组件初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 设置greenDao
     */
    private void setupDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "tpms", null);
        // Opens or creates the database file synchronously on the main thread during application
        // start.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }


    public SQLiteDatabase getDb() {
        return db;
    }


    private DBHelper getDBHelper() {
        return DBHelper.getInstance(this);
    }

    /**
     * Loads all records, clears each no-signal flag, stamps the current time, and writes each
     * record back one at a time. With an empty table, nothing is written.
     */
    private void resetTime() {
        tpmsList = getDBHelper().loadAllTpms();
        for (tpms tpmsDB : tpmsList) {
            tpmsDB.setIsNoSignal(0L);
            tpmsDB.setTime(System.currentTimeMillis());
            getDBHelper().addOrReplace(tpmsDB);
        }
    }


    public static synchronized InitApplication getInstance() {
        return instance;
    }

    /**
     * Only one listener is held; setting another replaces it, and null disables the callback.
     */
    private OnFrontDeskListener mOnFrontDeskListener;

    public void setOnFrontDeskListener(OnFrontDeskListener onFrontDeskListener) {
        mOnFrontDeskListener = onFrontDeskListener;
    }

    /**
     * refCount holds the number of started, not-yet-stopped activities. mFrontDesk records whether
     * a foreground notice has already been sent.
     */
    private int refCount = 0;
    private boolean mFrontDesk = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }


    @Override
    public void onActivityStarted(Activity activity) {
        ++refCount;//由0变1，代表应用从后台切到前台
        // When one activity starts another, the new one starts before the old one stops, so the
        // count never falls to zero. The guard keeps later starts from notifying again.
        if (!mFrontDesk) {
            mFrontDesk = true;
            sendAppStatus(true);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --refCount;//由1变0，代表应用从前台切到后台
        // The count reaches 0 only when the last visible activity stops. For example, 1 → 0 sends
        // false, while 2 → 1 sends nothing.
        if (refCount == 0) {
            mFrontDesk = false;
            sendAppStatus(false);
        }
    }

    /**
     * The listener runs synchronously first. A broadcast with action APP_FRONT_DESK and a boolean
     * extra is then sent, so receivers registered elsewhere get the same state.
     */
    private void sendAppStatus(boolean isFrontDesk) {
        if (mOnFrontDeskListener != null) {
            mOnFrontDeskListener.onFrontDesk(isFrontDesk);
        }
        Intent intent = new Intent(Configs.APP_FRONT_DESK);
        intent.putExtra(Configs.APP_FRONT_DESK_DATA, isFrontDesk);
        sendBroadcast(intent);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
