/*
 * Runs a batch provisioning job as an Android service that stays in the foreground, with a
 * status-bar notification and a high-performance Wi-Fi lock held from onStartCommand until
 * onDestroy. Subclasses drive the steps through it. initiateWifiAssociation joins a network and
 * reports to onWifiAssociated, checkNetworkConnectionStatus reports to
 * onNetworkConnectionReadyForDataTransmission, and startDiscovery runs DiscoveryService and passes
 * each resolved service to onMdnsServiceDiscovered. One Handler times mDNS discovery and calls
 * onTimeout, which subclasses override to retry or give up. Progress reaches the UI as local
 * broadcasts carrying a ScanResult array and a ProvisioningStatus.
 */
package com.selneren.app.provisioning.batch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.selneren.app.provisioning.Broadcasts;
import com.selneren.app.provisioning.Constants;
import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.lib.common.core.DiscoveryService;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.nwutils.GSNetworkStatusReporter;
import com.selneren.lib.nwutils.GSWifiConnectionHelper;
import com.selneren.lib.prov.model.Client;

/**
 * Subclasses must implement onWifiAssociated and onMdnsServiceDiscovered. The other hooks have
 * default behaviour that an override replaces unless it calls super.
 */
public abstract class BatchProvisionBaseService extends Service {

    /**
     * Used by both startForeground and updateStatusBarNotification, so every update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds, so discovery gives up after 15 s by default. Subclasses change it by
     * overriding getMdnsDiscoveryTimeout.
     */
    private static final long DEFAULT_TIMEOUT_MDNS_DISCOVERY = 15000;
    private static final long DEFAULT_TIMEOUT_WIFI_ASSOCIATION = 20000;

    /**
     * Built during construction, so it posts to the looper of the constructing thread, which for
     * an Android service is the main thread; timeouts therefore run there.
     */
    private Handler mHandler = new Handler();

    private WifiManager.WifiLock mWifiLock;
    private WifiManager mWifiManager;
    private GSWifiConnectionHelper mWifiConnectionHelper;
    private GSNetworkStatusReporter mNetworkStateReporter;

    private NotificationManager mNotifMgr;
    protected NotificationCompat.Builder mNotificationBuilder;

    private DiscoveryReceiver mDiscoveryReceiver;
    private IntentFilter mDiscoveryServiceIntentFilter;
    private Intent mDiscoveryServiceIntent;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Replaced by each start command; subclasses read it through getTargetWifiClientConfig.
     */
    private Client mTargetWifiClientConfig;

    private boolean mRegisteredDiscoveryReceiver;
    private boolean mRegisteredWifiStateReceiver;

    /**
     * Names the step a TimeoutRunnable reports. In this class only the MDNS_DISCOVERY runnable is
     * ever posted.
     */
    protected enum TimedOutOperation {
        WIFI_ASSOCIATION,
        MDNS_DISCOVERY,
        PROVISIONING_CONFIG_SUBMISSION
    }

    /**
     * Posted on mHandler; when it fires, it forwards its fixed operation to onTimeout on the
     * handler's thread.
     */
    private class TimeoutRunnable implements Runnable {

        private TimedOutOperation operation;

        TimeoutRunnable(TimedOutOperation operation) {
            this.operation = operation;
        }

        @Override
        public void run() {
            onTimeout(operation);
        }
    }

    /**
     * By default a discovery timeout only stops discovery. Other operations are ignored here, so a
     * subclass that schedules them has to handle them itself.
     */
    protected void onTimeout(TimedOutOperation operation) {
        switch (operation) {
            case MDNS_DISCOVERY:
                stopDiscovery();
                break;
            default:
                break;
        }
    }

    /**
     * Reached from the connection helper's timeout callback. It detaches the helper so the
     * abandoned attempt stops reporting Wi-Fi state.
     */
    protected void onWifiAssociationTimeout() {
        stopListeningForWifiStateChanges();
    }

    /**
     * A single shared instance, so removeCallbacks in setupDiscoveryTimeout and
     * clearDiscoveryTimeout can find and cancel a pending post.
     */
    private final TimeoutRunnable mRunnableTimeoutMdnsDiscovery =
            new TimeoutRunnable(TimedOutOperation.MDNS_DISCOVERY);

    protected long getMdnsDiscoveryTimeout() {
        return DEFAULT_TIMEOUT_MDNS_DISCOVERY;
    }

    protected long getWifiAssociationTimeout() {
        return DEFAULT_TIMEOUT_WIFI_ASSOCIATION;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mNotifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mDiscoveryReceiver = new DiscoveryReceiver();
        // Every start and stop reuses this one intent. The search strings extra is set once here,
        // while the action and the service-type extra are changed on each call in startDiscovery.
        mDiscoveryServiceIntent = new Intent(this, DiscoveryService.class)
                .putExtra(DiscoveryService.EXTRA_SEARCH_STRINGS,
                        Constants.DISCOVERY_SEARCH_STRINGS);
        mDiscoveryServiceIntentFilter = new IntentFilter(DiscoveryService.ACTION_DISCOVERY_SERVICE_RESOLVED);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mTargetWifiClientConfig = intent.getParcelableExtra(Extras.TARGET_WIFI_CLIENT_CONFIG);

        Intent progressIntent = new Intent(this, BatchProgressActivity.class);
        // Tapping the notification opens BatchProgressActivity. FLAG_UPDATE_CURRENT reuses any
        // existing pending intent with request code 0 and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, progressIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.notif_title, ""));

        // Ensure that this service continues running when the screen is off
        acquireWifiWakeLock();
        // Foreground status makes it less likely the system kills the service mid-run.
        // START_NOT_STICKY means the service is not recreated if it is killed anyway.
        startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // After the lock is released, each of the remaining steps copes with its work never having
        // started: the helper and reporter are null-checked, and stopDiscovery guards its
        // unregister with the flag.
        releaseWifiWakeLock();
        stopListeningForWifiStateChanges();
        stopDiscovery();
        if (mNetworkStateReporter != null) {
            mNetworkStateReporter.detach();
        }
        super.onDestroy();
    }

    protected Client getTargetWifiClientConfig() {
        return mTargetWifiClientConfig;
    }

    protected void updateStatusBarNotification(Notification notification) {
        mNotifMgr.notify(NOTIFICATION_ID, notification);
    }

    protected void acquireWifiWakeLock() {
        // Full high-performance mode keeps the Wi-Fi radio active while the screen is off. A new
        // lock is created on every call; the one from an earlier start command is released first.
        if (mWifiLock != null) {
            releaseWifiWakeLock();
        }
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "SelnerenBatchProvisioning");
        mWifiLock.acquire();
    }

    protected void releaseWifiWakeLock() {
        mWifiLock.release();
    }

    protected void initiateWifiAssociation(WifiConfiguration wifiConfig) {
        // Each call creates a new helper and keeps only the latest one in mWifiConnectionHelper,
        // which is the one stopListeningForWifiStateChanges detaches.
        mWifiConnectionHelper = new GSWifiConnectionHelper(this, wifiConfig,
                new GSWifiConnectionHelper.WifiConnectionCallback() {
                    @Override
                    public void onConnectionTimeout() {
                        onWifiAssociationTimeout();
                    }

                    @Override
                    public void onConnectedToRequestedWifiNetwork(WifiInfo wifiNetwork) {
                        onWifiAssociated(wifiNetwork);
                    }
                });
        mWifiConnectionHelper.associate();
    }

    protected void checkNetworkConnectionStatus() {
        // The reporter answers asynchronously. Only a ready result is forwarded; a not-ready
        // result does nothing, so the run waits for a later report.
        mNetworkStateReporter = GSNetworkStatusReporter.getInstance(BatchProvisionBaseService.this,
                new GSNetworkStatusReporter.NetworkConnectionStatusCallback() {
                    @Override
                    public void onNetworkConnectionStatusAvailable(boolean readyForDataTransmission) {
                        if (readyForDataTransmission) {
                            onNetworkConnectionReadyForDataTransmission();
                        }
                    }
                });
        mNetworkStateReporter.checkStatus();
    }

    protected abstract void onWifiAssociated(WifiInfo wifiInfo);

    /**
     * The default detaches the reporter once the connection is ready. Overrides keep this only by
     * calling super.
     */
    protected void onNetworkConnectionReadyForDataTransmission() {
        if (mNetworkStateReporter != null) {
            mNetworkStateReporter.detach();
        }
    }

    /**
     * The four public entry points differ only in the restart flag and optional service types. For
     * example, restartDiscovery() becomes startDiscovery(true, null), which sets
     * ACTION_RESTART_DISCOVERY on the shared intent.
     */
    protected void startDiscovery() {
        startDiscovery(false, null);
    }

    protected void restartDiscovery() {
        startDiscovery(true, null);
    }

    protected void startDiscovery(String[] serviceTypes) {
        startDiscovery(false, serviceTypes);
    }

    protected void restartDiscovery(String[] serviceTypes) {
        startDiscovery(true, serviceTypes);
    }

    private void startDiscovery(boolean restart, String[] serviceTypes) {
        if (restart) {
            mDiscoveryServiceIntent.setAction(DiscoveryService.ACTION_RESTART_DISCOVERY);
        } else {
            mDiscoveryServiceIntent.setAction(null);
        }

        // Because the intent is reused, service types from an earlier call would stay attached
        // unless they are removed here.
        if (serviceTypes != null) {
            mDiscoveryServiceIntent.putExtra(DiscoveryService.EXTRA_MDNS_SERVICE_TYPES, serviceTypes);
        } else {
            mDiscoveryServiceIntent.removeExtra(DiscoveryService.EXTRA_MDNS_SERVICE_TYPES);
        }
        // Registered before the service starts so an early resolved broadcast is not missed. The
        // flag records the registration for stopDiscovery, and keeps a restart from registering
        // the receiver twice. Local, so only this app's discovery service reaches it.
        if (!mRegisteredDiscoveryReceiver) {
            mLocalBroadcastManager.registerReceiver(mDiscoveryReceiver, mDiscoveryServiceIntentFilter);
        }
        mRegisteredDiscoveryReceiver = true;
        // The timer is armed before the service starts, so it covers the whole attempt. On a
        // restart, setupDiscoveryTimeout replaces the old timer, so the full timeout begins again.
        setupDiscoveryTimeout();
        startService(mDiscoveryServiceIntent);
    }

    protected void stopDiscovery() {
        // stopService matches on the intent's component, so it stops the DiscoveryService whatever
        // action was last set.
        stopService(mDiscoveryServiceIntent);
        clearDiscoveryTimeout();

        // The flag records whether the receiver is registered. This lets stopDiscovery be called
        // more than once.
        if (mRegisteredDiscoveryReceiver) {
            mLocalBroadcastManager.unregisterReceiver(mDiscoveryReceiver);
            mRegisteredDiscoveryReceiver = false;
        }
    }

    protected void stopListeningForWifiStateChanges() {
        if (mWifiConnectionHelper != null) {
            mWifiConnectionHelper.detach();
        }
    }

    /**
     * Turns each resolved broadcast into a GSService for onMdnsServiceDiscovered.
     * LocalBroadcastManager delivers it on the main thread, the same thread as the timeouts.
     */
    private class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A broadcast queued before stopDiscovery still reaches this receiver, so it acts only
            // while registered.
            if (mRegisteredDiscoveryReceiver
                    && DiscoveryService.ACTION_DISCOVERY_SERVICE_RESOLVED.equals(action)) {
                // Name, address and port are passed through as the string extras the discovery
                // service supplied.
                GSService discoveredService = new GSService(
                        intent.getStringExtra(DiscoveryService.EXTRA_SERVICE_NAME),
                        intent.getStringExtra(DiscoveryService.EXTRA_SERVICE_ADDRESS),
                        intent.getStringExtra(DiscoveryService.EXTRA_SERVICE_PORT));

                discoveredService.setServerName(intent.getStringExtra(DiscoveryService.EXTRA_SERVER_NAME));

                // The API TXT record is set only when the broadcast carries it, so otherwise the
                // GSService keeps its default.
                if (intent.hasExtra(DiscoveryService.EXTRA_MATCHED_API_TXT_RECORD)) {
                    discoveredService.setApiTxtRecord(
                            intent.getStringExtra(DiscoveryService.EXTRA_MATCHED_API_TXT_RECORD));
                }
                onMdnsServiceDiscovered(discoveredService);
            }
        }
    }

    protected abstract void onMdnsServiceDiscovered(GSService gsService);

    protected void setupDiscoveryTimeout() {
        // A timeout still pending from an earlier start is replaced, not left to fire.
        mHandler.removeCallbacks(mRunnableTimeoutMdnsDiscovery);
        // With the default of 15000 ms, the runnable calls onTimeout(MDNS_DISCOVERY) 15 s after
        // the latest start or restart, unless clearDiscoveryTimeout runs first.
        mHandler.postDelayed(mRunnableTimeoutMdnsDiscovery, getMdnsDiscoveryTimeout());
    }

    protected void clearDiscoveryTimeout() {
        mHandler.removeCallbacks(mRunnableTimeoutMdnsDiscovery);
    }

    /**
     * Sets a flag on the application object, so the running state is visible outside this service.
     */
    protected void setBatchProvisioningInProgress(boolean inProgress) {
        ((ProvisioningApplication) getApplication()).setBatchProvisioningInProgress(inProgress);
    }

    /**
     * Updates both the notification text and the broadcast. notifyAssociationFailed only
     * broadcasts and leaves the notification text as it was.
     */
    protected void notifyAssociating(ScanResult attempt) {
        mNotificationBuilder.setContentText(getString(R.string.notif_associating));
        updateStatusBarNotification(mNotificationBuilder.build());
        sendLocalBroadcastForProvisioningStatus(new ScanResult[]{attempt}, ProvisioningStatus.ASSOCIATING);
    }

    protected void notifyAssociationFailed(ScanResult attempt) {
        sendLocalBroadcastForProvisioningStatus(new ScanResult[]{attempt}, ProvisioningStatus
                .ASSOCIATION_FAILED);
    }

    protected void sendLocalBroadcastForProvisioningStatus(ScanResult[] devices,
                                                           ProvisioningStatus status) {
        // Even a single device goes in a one-element array. Receivers read it under DEVICES_ARRAY
        // and the status under SINGLE_DEVICE_PROVISIONING_STATUS.
        mLocalBroadcastManager.sendBroadcast(new Intent(Broadcasts.PROVISIONING_PROGRESS_STATUS_AVAILABLE)
                .putExtra(Extras.DEVICES_ARRAY, devices)
                .putExtra(Extras.SINGLE_DEVICE_PROVISIONING_STATUS, status));
    }
}
