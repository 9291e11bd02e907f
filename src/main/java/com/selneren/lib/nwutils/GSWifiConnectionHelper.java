package com.selneren.lib.nwutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

/**
 * Connects to provided Wifi network, by using provided credentials. Before the start of Association,
 * required Wifi Configuration entry is prepared
 */
public class GSWifiConnectionHelper {

    public interface WifiConnectionCallback {
        void onConnectedToRequestedWifiNetwork(WifiInfo wifiInfo);

        void onConnectionTimeout();
    }

    /**
     * 30000 ms, i.e. 30 seconds.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000;
    private final Context mContext;
    private final WifiConfiguration mTargetWifiNetwork;
    private final WifiManager mWifiManager;
    private final GSWifiLockHelper mLockHelper;
    private final long mTimeout;
    private WifiConnectionCallback mWifiConnectionCallback;
    private Handler mHandler;
    private AssociateTimeoutRunnable mAssociateTimeoutRunnable;
    private ConnectivityReceiver mReceiver;
    private IntentFilter mIntentFilter;
    private boolean mIsReceiverRegistered;

    public GSWifiConnectionHelper(Context context, WifiConfiguration targetWifiNetwork,
            WifiConnectionCallback callback) {
        this(context, targetWifiNetwork, callback, DEFAULT_TIMEOUT);
    }

    public GSWifiConnectionHelper(Context context, WifiConfiguration targetWifiNetwork,
            WifiConnectionCallback callback, long timeout) {
        mContext = context;
        mTargetWifiNetwork = targetWifiNetwork;
        mWifiConnectionCallback = callback;
        mTimeout = timeout;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mLockHelper = new GSWifiLockHelper(mWifiManager, "GSWifiConnectionHelper");
        // Bound to the Looper of the constructing thread; the timeout runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Reuses an existing configuration with the same SSID, otherwise adds mTargetWifiNetwork.
     * Receiver and timeout are set up before enableNetwork so an immediate state change is not
     * missed. Passing true to enableNetwork disables the other configured networks.
     */
    public void associate() {
        // Drops the hold of an earlier associate, so that detach's one release frees the lock.
        mLockHelper.releaseWifiLock();
        mLockHelper.acquireWifiLock();
        int networkId = locateTargetInConfiguredNetworks();
        if (networkId == -1) {
            networkId = mWifiManager.addNetwork(mTargetWifiNetwork);
        }
        registerReceiver();
        setTimeout();
        mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Only detach cancels the last timeout and releases the lock. Call it after a successful
     * connection too, otherwise the pending timeout still fires.
     */
    public void detach() {
        mLockHelper.releaseWifiLock();
        mWifiConnectionCallback = null;
        clearTimeout();
        unregisterReceiver();
    }

    /**
     * Returns -1 when no configured network has the same SSID string, or when the list is null, as
     * while Wi-Fi is off. The comparison is exact, including any quotes stored in SSID.
     */
    private int locateTargetInConfiguredNetworks() {
        final List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        int networkId = -1;
        if (configuredNetworks == null) {
            return networkId;
        }
        for (WifiConfiguration config : configuredNetworks) {
            if (config.SSID.equals(mTargetWifiNetwork.SSID)) {
                networkId = config.networkId;
                break;
            }
        }
        return networkId;
    }

    private void setTimeout() {
        // Captures the callback as it is at this moment, which is why detach clears it here as
        // well. The timeout of an earlier associate is cancelled first.
        clearTimeout();
        mAssociateTimeoutRunnable = new AssociateTimeoutRunnable(mWifiConnectionCallback);
        mHandler.postDelayed(mAssociateTimeoutRunnable, mTimeout);
    }

    private void clearTimeout() {
        // Null until associate has set a timeout.
        if (mAssociateTimeoutRunnable != null) {
            mAssociateTimeoutRunnable.detach();
            mHandler.removeCallbacks(mAssociateTimeoutRunnable);
        }
    }

    private void registerReceiver() {
        if (!mIsReceiverRegistered) {
            mIsReceiverRegistered = true;
            mReceiver = new ConnectivityReceiver();
            mIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    private void unregisterReceiver() {
        if (mIsReceiverRegistered) {
            mIsReceiverRegistered = false;
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private static class AssociateTimeoutRunnable implements Runnable {

        private WifiConnectionCallback callback;

        AssociateTimeoutRunnable(WifiConnectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onConnectionTimeout();
            }
        }

        void detach() {
            callback = null;
        }
    }

    /**
     * Non-static because it reads mTargetWifiNetwork, the outer callback and unregisterReceiver.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                final NetworkInfo nwInfo =
                        intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                handleNetworkStateChanged(nwInfo, intent);
            }

        }

        private void handleNetworkStateChanged(NetworkInfo nwInfo, Intent intent) {
            if (nwInfo != null && nwInfo.isConnected()) {
                final WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Connected events for other networks are ignored. Waiting continues until the
                // target network joins or the timeout fires.
                if (GSWifiUtils.areSameWifiNetworks(wifiInfo, mTargetWifiNetwork)) {
                    handleConnectedToDesiredWifiNetwork(wifiInfo);
                }
            }
        }

        private void handleConnectedToDesiredWifiNetwork(WifiInfo wifiInfo) {
            // Unregistered first so that repeated connected broadcasts report success only once.
            unregisterReceiver();
            if (mWifiConnectionCallback != null) {
                mWifiConnectionCallback.onConnectedToRequestedWifiNetwork(wifiInfo);
            }
        }
    }
}
