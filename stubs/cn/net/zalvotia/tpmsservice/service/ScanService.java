/*
 * Stand-in for the sensors' Bluetooth library (cn.net.zalvotia.tpmsservice), which is not served
 * anywhere. This file replaces the library's ScanService: a bound service that scans with Android's
 * Bluetooth LE API, parses each advertisement with ParseData and hands every reading to
 * onTyreInfo, which the app's MainServiceNew implements.
 */
package cn.net.zalvotia.tpmsservice.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.L;
import cn.net.zalvotia.tpmsservice.utils.ParseData;

import java.util.List;

/**
 * Scans for tyre sensors. One scan runs at a time; its mode is handed on with each reading.
 */
public abstract class ScanService extends Service {

    private static final String TAG = "ScanService";

    /**
     * The binder bound clients get. getScanService returns the running service.
     */
    public class LocalBinder extends Binder {
        public ScanService getScanService() {
            return ScanService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private boolean scanning = false;
    private int scanMode;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            if (record == null) {
                return;
            }
            TyreInfo info = ParseData.parse(record.getManufacturerSpecificData(ParseData.COMPANY_ID));
            if (info != null) {
                L.i(TAG, "reading " + info);
                onTyreInfo(info, scanMode);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            L.e(TAG, "scan failed: " + errorCode);
            scanning = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called with each reading heard while a scan runs, with the mode the scan was started with.
     */
    protected abstract void onTyreInfo(TyreInfo info, int mode);

    /**
     * Starts a scan, ending the one running. filter is a List of ScanFilter handed to the scanner
     * or null for every advertisement; mode is handed on with each reading. Nothing happens while
     * Bluetooth is off or missing.
     */
    @SuppressWarnings("unchecked")
    public void startScan(Object filter, int mode) {
        stopScan();
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            L.e(TAG, "no Bluetooth LE scanner");
            return;
        }
        scanMode = mode;
        scanning = true;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            scanner.startScan(filter instanceof List ? (List<ScanFilter>) filter : null, settings, scanCallback);
        } catch (SecurityException e) {
            // the Bluetooth scan permission was not granted
            L.e(TAG, e.toString());
            scanning = false;
        }
    }

    /**
     * Stops the running scan, if any.
     */
    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException e) {
                L.e(TAG, e.toString());
            }
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The LE scanner of the default adapter, or null while Bluetooth is off or missing.
     */
    private BluetoothLeScanner getScanner() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
