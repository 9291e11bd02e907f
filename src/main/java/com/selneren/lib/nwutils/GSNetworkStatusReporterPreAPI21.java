/*
 * Reports Wi-Fi connectivity before API 21 by reading the Wi-Fi network info once per checkStatus
 * and calling back synchronously on the caller's thread; nothing is registered, so the inherited
 * detach is enough.
 */
package com.selneren.lib.nwutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class GSNetworkStatusReporterPreAPI21 extends GSNetworkStatusReporter {
    public GSNetworkStatusReporterPreAPI21(Context context,
            NetworkConnectionStatusCallback callback) {
        super(context, callback);
    }

    @Override
    public void checkStatus() {
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mCallback != null) {
            final boolean isConnected = (networkInfo != null) && networkInfo.isConnected();
            mCallback.onNetworkConnectionStatusAvailable(isConnected);
        }
    }
}
