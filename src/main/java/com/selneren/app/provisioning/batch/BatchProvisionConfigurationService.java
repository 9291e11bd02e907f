/*
 * Provisions the chosen devices one at a time. For each ScanResult it joins the device's Wi-Fi
 * network, waits until the connection can carry data, finds the device by mDNS and posts a
 * client-mode NetworkConfig over HTTPS with a trust store loaded from the app assets. Any failed
 * step broadcasts a failure for mCurrentAttempt and moves on to the next queued device, so every
 * path ends in initiateProvisioningForNextDeviceInQueue. When the queue is empty, it starts
 * BatchProvisionVerificationService with the target config and a map from server name to device,
 * then stops itself.
 */
package com.selneren.app.provisioning.batch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.core.CertHelper;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.NetworkConfig;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import javax.net.ssl.SSLProtocolException;

public class BatchProvisionConfigurationService extends BatchProvisionBaseService {

    /**
     * Counts discovery timeouts per device. With 2, the first timeout restarts discovery and the
     * second gives up on the device.
     */
    private static final int NUM_DISCOVERY_RETRIES = 2;

    /**
     * Created once in onCreate. It is bound to one discovered service at a time and unbound after
     * each submission ends.
     */
    private GSNodeProvisioning mGsNodeProvisioning;

    private ArrayList<ScanResult> mChosenDevices;
    private Queue<ScanResult> mProvisioningQueue;

    /**
     * The device being worked on. Every callback and notify call refers to it until the next poll
     * replaces it.
     */
    private ScanResult mCurrentAttempt;

    private int mDiscoveryRetryCount = 0;
    /**
     * Maps the lowercased (Locale.US) server name to its ScanResult. Failure paths remove their
     * entry, so the map handed to verification holds only devices whose config post counted as
     * successful.
     */
    private Bundle mServiceNameToDeviceMap;

    @Override
    protected void onWifiAssociated(WifiInfo wifiInfo) {
        // Association alone does not mean data can flow, so the next step waits for the status
        // reporter.
        checkNetworkConnectionStatus();
    }

    @Override
    protected void onNetworkConnectionReadyForDataTransmission() {
        super.onNetworkConnectionReadyForDataTransmission();
        // super detaches the reporter, then the Wi-Fi helper is detached before discovery starts,
        // so later state changes no longer reach this attempt.
        notifyConfiguring(mCurrentAttempt);
        stopListeningForWifiStateChanges();
        startDiscovery();
    }

    @Override
    protected void onMdnsServiceDiscovered(GSService gsService) {
        // Stopping first unregisters the receiver and clears the timeout, so a second resolved
        // broadcast or a late timeout cannot act on this device.
        stopDiscovery();
        mGsNodeProvisioning.bindToService(gsService);
        mServiceNameToDeviceMap
                .putParcelable(gsService.getServerName().toLowerCase(Locale.US), mCurrentAttempt);
        submitProvisioningConfig();
    }

    @Override
    protected void onWifiAssociationTimeout() {
        super.onWifiAssociationTimeout();
        // A failed association counts as a failure for this device only; the batch continues with
        // the next one.
        notifyAssociationFailed(mCurrentAttempt);
        initiateProvisioningForNextDeviceInQueue();
    }

    @Override
    protected void onTimeout(TimedOutOperation operation) {
        switch (operation) {
            // Restart discovery until NUM_DISCOVERY_RETRIES timeouts have occurred
            case MDNS_DISCOVERY:
                mDiscoveryRetryCount++;
                // Example: the first timeout gives a count of 1 and restarts discovery; the second
                // gives 2, stops discovery, reports failure and advances.
                if (mDiscoveryRetryCount == NUM_DISCOVERY_RETRIES) {
                    super.onTimeout(operation);
                    notifyConfigurationFailed(mCurrentAttempt);
                    initiateProvisioningForNextDeviceInQueue();
                } else {
                    restartDiscovery();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGsNodeProvisioning = GSNodeProvisioning.newProvisioningInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base call runs first so the notification builder and target config exist before
        // queue processing calls notifyAssociating.
        int returnFlag = super.onStartCommand(intent, flags, startId);
        mChosenDevices = intent.getParcelableArrayListExtra(Extras.CHOSEN_DEVICES);

        // Polling consumes this copy and leaves mChosenDevices as received.
        mProvisioningQueue = new LinkedList<>(mChosenDevices);
        mServiceNameToDeviceMap = new Bundle();
        setBatchProvisioningInProgress(true);
        initiateProvisioningForNextDeviceInQueue();

        return returnFlag;
    }

    private void initiateProvisioningForNextDeviceInQueue() {
        // Each device starts with a fresh discovery retry budget.
        resetRetryCounts();

        // This call to Queue.poll() will automatically return null once the queue is empty
        mCurrentAttempt = mProvisioningQueue.poll();
        if (mCurrentAttempt == null) {
            // An empty queue, including an empty batch on the first call, goes straight to
            // verification.
            onAllDevicesProvisioningComplete();
        } else {
            WifiConfiguration wifiConfigForSelnerenDevice = WifiUtils.scanResultToWifiConfig
                    (mCurrentAttempt, null);
            initiateWifiAssociation(wifiConfigForSelnerenDevice);
            notifyAssociating(mCurrentAttempt);
        }
    }

    private void resetRetryCounts() {
        mDiscoveryRetryCount = 0;
    }

    private void onSingleDeviceProvisioningComplete() {
        notifyConfigured(mCurrentAttempt);
        initiateProvisioningForNextDeviceInQueue();
    }

    private void onAllDevicesProvisioningComplete() {
        startVerificationService();
    }

    private void notifyConfigured(ScanResult attempt) {
        mNotificationBuilder
                .setContentText(getString(R.string.notif_provisioned));
        updateStatusBarNotification(mNotificationBuilder.build());

        sendLocalBroadcastForProvisioningStatus(new ScanResult[]{attempt}, ProvisioningStatus
                .CONFIGURED);
    }

    private void notifyConfiguring(ScanResult attempt) {
        mNotificationBuilder
                .setContentText(getString(R.string.notif_provisioning));
        updateStatusBarNotification(mNotificationBuilder.build());

        sendLocalBroadcastForProvisioningStatus(new ScanResult[]{attempt}, ProvisioningStatus
                .CONFIGURING);
    }

    private void notifyConfigurationFailed(ScanResult attempt) {
        sendLocalBroadcastForProvisioningStatus(new ScanResult[]{attempt}, ProvisioningStatus
                .CONFIGURATION_FAILED);
    }

    private void submitProvisioningConfig() {
        NetworkConfig nwConfig = new NetworkConfig();
        nwConfig.setClient(getTargetWifiClientConfig());
        nwConfig.setMode(XmlConstants.VAL_MODE_CLIENT);
        mGsNodeProvisioning.setContentType("application/xml");
        // Stays false if loading or applying the trust store throws any of the four caught
        // exceptions; those are only printed.
        boolean keyStoreLoaded = false;
        try {
            mGsNodeProvisioning.useHttpSecure(true, CertHelper.initTrustedKeyStore(getApplicationContext().getAssets().open("gs2kserver.bks"), getString(R.string
                            .keystore_secret)));
            keyStoreLoaded = true;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!keyStoreLoaded) {
            // Same cleanup as a failed post: drop the map entry, unbind, report failure and move
            // on.
            mServiceNameToDeviceMap
                    .remove(mGsNodeProvisioning.getBoundService().getServerName().toLowerCase(Locale.US));
            mGsNodeProvisioning.unbindFromService();
            notifyConfigurationFailed(mCurrentAttempt);
            initiateProvisioningForNextDeviceInQueue();
            return;
        }

        mGsNodeProvisioning.submitNetworkConfig(nwConfig, new PostResponseCallback() {
            @Override
            public void onPostSuccess() {
                mGsNodeProvisioning.unbindFromService();
                onSingleDeviceProvisioningComplete();
            }

            @Override
            public void onPostFailure(Throwable throwable) {
                super.onPostFailure(throwable);
                // An SSLProtocolException is handled exactly like a successful post, so the device
                // is reported as configured and kept in the map.
                if (throwable instanceof SSLProtocolException){
                    onPostSuccess();
                } else {
                    mServiceNameToDeviceMap
                            .remove(mGsNodeProvisioning.getBoundService().getServerName().toLowerCase(Locale.US));
                    mGsNodeProvisioning.unbindFromService();
                    notifyConfigurationFailed(mCurrentAttempt);
                    initiateProvisioningForNextDeviceInQueue();
                }
            }
        });
    }

    private void startVerificationService() {
        startService(new Intent(this, BatchProvisionVerificationService.class)
                .putExtra(Extras.TARGET_WIFI_CLIENT_CONFIG, getTargetWifiClientConfig())
                .putExtra(Extras.SERVICE_NAME_DEVICE_MAP, mServiceNameToDeviceMap));
        // The batch continues in the verification service, and stopping here runs onDestroy, which
        // releases the Wi-Fi lock.
        stopSelf();
    }

}
