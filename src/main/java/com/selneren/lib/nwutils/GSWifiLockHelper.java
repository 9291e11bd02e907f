/*
 * Wraps one Wi-Fi lock created from the manager, choosing the high-performance mode where the
 * platform supports it.
 */
package com.selneren.lib.nwutils;

import android.annotation.TargetApi;
import android.net.wifi.WifiManager;
import android.os.Build;

public class GSWifiLockHelper {

    private final WifiManager mWifiManager;
    private final WifiManager.WifiLock mLock;


    public GSWifiLockHelper(WifiManager wifiManager, String lockTag) {
        mWifiManager = wifiManager;
        mLock = mWifiManager.createWifiLock(getWifiLockType(), lockTag);
    }

    public void acquireWifiLock() {
        mLock.acquire();
    }

    public void releaseWifiLock() {
        // Wi-Fi locks count references by default, so this drops one hold per call and does
        // nothing when none is held.
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private int getWifiLockType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? WifiManager
                .WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
    }
}
