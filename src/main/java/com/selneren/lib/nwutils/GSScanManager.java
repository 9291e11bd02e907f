/*
 * Runs a Wi-Fi scan through a fixed sequence: start holds a Wi-Fi lock and asks a state switcher
 * to switch Wi-Fi on or restart it, and the switcher's completion calls onWifiEnabled, which arms
 * a timeout, registers a receiver for scan results and starts the scan. Results and timeout both
 * go to the same callback and neither cancels the other, so the caller ends the session with
 * detach. The handler is created on the constructing thread, so that thread needs a Looper and
 * runs the timeout.
 */
package com.selneren.lib.nwutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

/**
 * Manages starting and stopping a Wifi scan. Wifi interface is turned on if it is in turned off
 * state, or restarted if requested, before the scan is started.
 */
public class GSScanManager {

    public interface GSScanResultsCallback {

        void onScanResultsAvailable(List<ScanResult> scanResults);

        void onScanTimeout();
    }

    private static final boolean DEFAULT_FORCE_WIFI_RESTART = false;
    /**
     * Milliseconds, passed to postDelayed: 60000 means the timeout fires 60 seconds after the scan
     * is started.
     */
    private static final long DEFAULT_SCAN_TIMEOUT = 60000L;
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final GSWifiLockHelper mLockHelper;
    private final GSScanResultsCallback mCallback;
    private final Handler mHandler;
    private final boolean mForceWifiRestart;
    private final long mTimeout;
    private ScanTimeoutRunnable mScanTimeoutRunnable;
    private ScanResultsReceiver mScanResultsReceiver;
    private boolean mIsReceiverRegistered;
    private GSWifiStateSwitcher mWifiStateSwitcher;
    private GSWifiStateSwitcher.WifiOperationCallback mWifiOperationCallback;

    public GSScanManager(Context context, GSScanResultsCallback callback) {
        this(context, callback, DEFAULT_SCAN_TIMEOUT, DEFAULT_FORCE_WIFI_RESTART);
    }

    public GSScanManager(Context context, GSScanResultsCallback callback, long timeout) {
        this(context, callback, timeout, DEFAULT_FORCE_WIFI_RESTART);
    }

    public GSScanManager(Context context, GSScanResultsCallback callback, boolean forceWifiRestart) {
        this(context, callback, DEFAULT_SCAN_TIMEOUT, forceWifiRestart);
    }

    public GSScanManager(Context context, GSScanResultsCallback callback, long timeout, boolean forceWifiRestart) {
        mContext = context;
        mCallback = callback;
        // Measured from when the scan is started in onWifiEnabled, not from start, so time spent
        // switching Wi-Fi on is not counted.
        mTimeout = timeout;
        mForceWifiRestart = forceWifiRestart;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mLockHelper = new GSWifiLockHelper(mWifiManager, "GSScanManager");
        mHandler = new Handler();
    }

    /**
     * The lock is taken before Wi-Fi is touched so Wi-Fi is kept awake for the whole session; it
     * is held until detach.
     */
    public void start() {
        mLockHelper.acquireWifiLock();
        if (mForceWifiRestart) {
            restartWifi();
        } else {
            switchWifiOn();
        }
    }

    /**
     * Cancels the timeout, unregisters the receiver and releases the lock. It also works before
     * Wi-Fi was enabled, because each step checks for null or registration.
     */
    public void detach() {
        mLockHelper.releaseWifiLock();
        clearTimeout();
        unregisterReceiver();
        if (mWifiStateSwitcher != null) {
            mWifiStateSwitcher.detach();
            mWifiOperationCallback = null;
        }
    }

    private void onWifiEnabled() {
        // Timeout and receiver are in place before startScan, so a fast results broadcast is not
        // missed. Those of an earlier completion are removed first.
        clearTimeout();
        unregisterReceiver();
        setupTimeout();
        mScanResultsReceiver = new ScanResultsReceiver(mWifiManager, mCallback);
        registerReceiver();
        mWifiManager.startScan();
    }

    private void restartWifi() {
        performWifiOperation(GSWifiStateSwitcher.Operation.RESTART);
    }

    private void switchWifiOn() {
        performWifiOperation(GSWifiStateSwitcher.Operation.SWITCH_ON);
    }

    private void performWifiOperation(GSWifiStateSwitcher.Operation operation) {
        // The switcher of an earlier start is detached, so that its receiver and lock do not leak.
        if (mWifiStateSwitcher != null) {
            mWifiStateSwitcher.detach();
        }
        mWifiOperationCallback = new GSWifiStateSwitcher.WifiOperationCallback() {
            @Override
            public void onWifiOperationComplete(GSWifiStateSwitcher.Operation operation) {
                onWifiEnabled();
            }
        };
        mWifiStateSwitcher = new GSWifiStateSwitcher(mContext, operation, mWifiOperationCallback);
        mWifiStateSwitcher.start();
    }

    private void registerReceiver() {
        // The flag keeps a second call from registering the receiver twice and tells
        // unregisterReceiver whether there is anything to remove.
        if (!mIsReceiverRegistered) {
            mIsReceiverRegistered = true;
            final IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(mScanResultsReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        // The receiver only exists once Wifi has been enabled
        if (mScanResultsReceiver != null) {
            // Clearing its callback first means a broadcast already queued for this receiver
            // reaches no listener.
            mScanResultsReceiver.detach();
        }
        if (mIsReceiverRegistered) {
            mIsReceiverRegistered = false;
            mContext.unregisterReceiver(mScanResultsReceiver);
        }
    }

    private void setupTimeout() {
        // Each scan gets a new runnable, and clearTimeout has already silenced and removed the
        // previous one.
        mScanTimeoutRunnable = new ScanTimeoutRunnable(mCallback);
        mHandler.postDelayed(mScanTimeoutRunnable, mTimeout);

    }

    private void clearTimeout() {
        if (mScanTimeoutRunnable != null) {
            mScanTimeoutRunnable.detach();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mScanTimeoutRunnable);
        }
    }

    /**
     * Static, so a pending runnable holds only the callback, not the manager; detach nulls that
     * callback.
     */
    private static class ScanTimeoutRunnable implements Runnable {

        private GSScanResultsCallback callback;

        ScanTimeoutRunnable(GSScanResultsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onScanTimeout();
            }
        }

        void detach() {
            callback = null;
        }
    }

    /**
     * Stays registered after the first results, so every later scan-results broadcast, including
     * scans started elsewhere, reaches the callback until unregisterReceiver.
     */
    private static class ScanResultsReceiver extends BroadcastReceiver {

        private final WifiManager wifiManager;
        private GSScanResultsCallback callback;

        ScanResultsReceiver(WifiManager wifiManager, GSScanResultsCallback callback) {
            this.wifiManager = wifiManager;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The action check guards against other intents even though the filter only admits
            // this one.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && callback != null) {
                // getScanResults returns the latest results the system holds, not ones carried in
                // the intent.
                callback.onScanResultsAvailable(wifiManager.getScanResults());
            }
        }

        void detach() {
            callback = null;
        }
    }

}
