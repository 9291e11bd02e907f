/*
 * Reports Wi-Fi connectivity on API 21 and later by registering a network callback limited to the
 * Wi-Fi transport. When such a network becomes available and is connected, the process is bound to
 * it and the listener is told; detach unregisters the callback and drops both references to the
 * listener.
 */
package com.selneren.lib.nwutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

@TargetApi(21)
final class GSNetworkStatusReporterAPI21 extends GSNetworkStatusReporter {

    private NetworkRequest networkRequest;
    private NetworkCallbackImpl nwCallbackImpl;

    public GSNetworkStatusReporterAPI21(Context context, NetworkConnectionStatusCallback callback) {
        super(context, callback);
    }

    @Override
    public void checkStatus() {
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        // The listener is captured here, so detach must clear it inside the callback object as
        // well as in the base class.
        nwCallbackImpl = new NetworkCallbackImpl(mConnectivityManager, mCallback);
        mConnectivityManager.registerNetworkCallback(networkRequest, nwCallbackImpl);
    }

    @Override
    public void detach() {
        super.detach();

        if (nwCallbackImpl != null) {
            mConnectivityManager.unregisterNetworkCallback(nwCallbackImpl);
            nwCallbackImpl.detach();
            nwCallbackImpl = null;
        }
    }

    /**
     * Static, so the registered callback holds no reference to the reporter. Only onAvailable is
     * handled, so losing the network is not reported.
     */
    private static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        private final ConnectivityManager connectivityManager;
        private NetworkConnectionStatusCallback nwConnectionStatusCallback;

        NetworkCallbackImpl(ConnectivityManager connectivityManager,
                NetworkConnectionStatusCallback networkConnectionCallback) {
            this.connectivityManager = connectivityManager;
            this.nwConnectionStatusCallback = networkConnectionCallback;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

            if (nwConnectionStatusCallback != null) {
                final boolean isConnected = (networkInfo != null) && networkInfo.isConnected();
                if(isConnected) {
                    // Binds the whole process to this Wi-Fi network, so later sockets use it even
                    // when another network is the system default.
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                nwConnectionStatusCallback.onNetworkConnectionStatusAvailable(isConnected);
            }
        }

        public void detach() {
            nwConnectionStatusCallback = null;
        }
    }
}
