/*
 * Reports whether the device is connected to Wi-Fi through a callback, with one subclass per
 * platform range picked by getInstance. Callers create it, call checkStatus, and call detach when
 * they stop listening; after detach the callback is dropped and no further status reaches it. The
 * base class holds the system services both subclasses use.
 */
package com.selneren.lib.nwutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Detects status of network, the device is currently connected to
 */

public abstract class GSNetworkStatusReporter {

    private final Context mContext;

    protected NetworkConnectionStatusCallback mCallback;
    protected final ConnectivityManager mConnectivityManager;
    private final WifiManager mWifiManager;

    protected GSNetworkStatusReporter(Context context, NetworkConnectionStatusCallback callback) {
        mContext = context;
        mCallback = callback;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static GSNetworkStatusReporter getInstance(Context context,
            NetworkConnectionStatusCallback callback) {
        GSNetworkStatusReporter networkStatusReporter;
        // On API 21 and later the reporter listens for Wi-Fi networks through a network callback;
        // on older levels it reads the current Wi-Fi state once per checkStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkStatusReporter =
                    new GSNetworkStatusReporterAPI21(context, callback);
        } else {
            networkStatusReporter =
                    new GSNetworkStatusReporterPreAPI21(context, callback);
        }
        return networkStatusReporter;
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public void detach() {
        mCallback = null;
    }

    public abstract void checkStatus();

    public interface NetworkConnectionStatusCallback {
        void onNetworkConnectionStatusAvailable(boolean isConnected);

    }
}
