package com.selneren.app.provisioning.batch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.prov.model.NetworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Service that verifies the provisioned devices by discovering them over mDNS on the target network.
 */
public class BatchProvisionVerificationService extends BatchProvisionBaseService {

    /**
     * The number of times to attempt discovery before assuming we can't find the device.
     */
    private static final int NUM_DISCOVERY_RETRIES = 4;

    /**
     * The number of times to attempt to authenticate with the new AP
     * before assuming that authentication fails.
     */
    private static final int NUM_WIFI_ASSOCIATION_RETRIES = 4;

    /**
     * mDNS service types browsed during verification; the same array is passed again when
     * discovery restarts after a timeout.
     */
    private static final String[] DISCOVERY_TYPES_FOR_VERIFICATION = new String[] {
            "_http._tcp.local.", "_guid._tcp.local." };

    /**
     * Timeout time for discovery.
     */
    private static final long VERIFICATION_DISCOVERY_TIMEOUT = 15 * 1000; // 15s
    /**
     * Timeout time for wifi association.
     */
    private static final long VERIFICATION_WIFI_ASSOCIATION_TIMEOUT = 20 * 1000; // 20s

    /**
     * Rebuilt from every entry of the map each time initiateVerification runs, so an association
     * retry puts all devices back in it. It is null until verification has started.
     */
    private List<ScanResult> mUnverifiedDevices;
    /**
     * Lookups lower-case the discovered server name, so keys must be stored in lower case or
     * devices are never matched.
     */
    private Bundle mServiceNameToDeviceMap;
    private int mVerifiedCount;

    /**
     * Current number of discovery attempts.
     */
    private int mDiscoveryRetryCount = 0;
    /**
     * Current number of wifi association attempts.
     */
    private int mWifiAssociationRetryCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnFlags = super.onStartCommand(intent, flags, startId);
        mVerifiedCount = 0;

        // This must be non-null: size() is called on it directly.
        mServiceNameToDeviceMap = intent.getBundleExtra(Extras.SERVICE_NAME_DEVICE_MAP);

        // no devices to verify - end service
        if (mServiceNameToDeviceMap.size() > 0) {
            initiateVerification();
        } else {
            onVerificationComplete();
        }

        return returnFlags;
    }
    
    /**
     * Once associated with the target network, check that the network connection
     * is ready for data transmission before moving on to discovery.
     */
    @Override
    protected void onWifiAssociated(WifiInfo connectionInfo) {
        // moving to next phase of checking net connection
        // similar to provisioning phase.
        checkNetworkConnectionStatus();
    }

    @Override
    protected void onNetworkConnectionReadyForDataTransmission() {
        // we're fully connected and ready to transmit data. 
        // Move to the discovery phase.
        super.onNetworkConnectionReadyForDataTransmission();

        stopListeningForWifiStateChanges();
        startDiscovery(DISCOVERY_TYPES_FOR_VERIFICATION);
    }

    /**
     * For each new unique discovered service we check that it corresponds to a device we expect
     * to have been provisioned, and if so we update the user by filling out each row individually.
     */    
    @Override
    protected void onMdnsServiceDiscovered(GSService discoveredService) {
        // Locale.US keeps the lower-casing independent of the device locale, so names with 'I'
        // still match their keys.
        ScanResult discoveredDevice = mServiceNameToDeviceMap.getParcelable(discoveredService.getServerName()
                .toLowerCase(Locale.US));
        if (discoveredDevice != null) {
            // remove() returns false for a device that is already verified, so a service reported
            // again is not counted twice.
            if (mUnverifiedDevices.remove(discoveredDevice)) {
                notifyVerified(discoveredDevice);
                mVerifiedCount++;
                // Ends early only when every mapped device is found; otherwise the final discovery
                // timeout ends verification.
                if (mVerifiedCount == mServiceNameToDeviceMap.size()) {
                    // we found them all
                    onVerificationComplete();
                }
            }
        }
    }

    @Override
    protected long getMdnsDiscoveryTimeout() {
        return VERIFICATION_DISCOVERY_TIMEOUT;
    }

    @Override
    protected long getWifiAssociationTimeout() {
        return VERIFICATION_WIFI_ASSOCIATION_TIMEOUT;
    }

    /**
     * Marks every mapped device unverifying, then joins the target network. The result arrives in
     * onWifiAssociated or onWifiAssociationTimeout, and each association retry comes back here.
     */
    private void initiateVerification() {
        notifyVerifying();

        // verification requires association with the target network.
        NetworkConfig nwConfig = new NetworkConfig();
        nwConfig.setClient(getTargetWifiClientConfig());
        
        mNotificationBuilder
        .setContentTitle(getString(R.string.notif_title, ""))
                .setContentText(getString(R.string.notif_verifiying)).setProgress(0, 0, true);
        updateStatusBarNotification(mNotificationBuilder.build());

        initiateWifiAssociation(WifiUtils.networkConfigToWifiConfig(nwConfig));
    }

    /**
     * Sends notifications for items that could not be verified and marks the
     * collective process as complete.
     */
    private void onVerificationComplete() {
        // Null when the map was empty and verification never started; there is then nothing to
        // report as failed.
        if (mUnverifiedDevices != null && mUnverifiedDevices.size() > 0) {
            // devices in this list could not be verified.
            ScanResult[] verificationFailedArray = new ScanResult[mUnverifiedDevices.size()];
            sendLocalBroadcastForProvisioningStatus(
                    mUnverifiedDevices.toArray(verificationFailedArray),
                    ProvisioningStatus.VERIFICATION_FAILED);
        }
        notifyVerificationComplete();

        // Removes the ongoing notification before the auto-cancelling completed one is posted.
        stopForeground(true);
        mNotificationBuilder.setContentTitle(getString(R.string.notif_title_completed))
                .setContentText(getString(R.string.notif_content_completed))
                // replace with 'completed' icon
                .setSmallIcon(android.R.drawable.stat_sys_upload_done).setAutoCancel(true)
                .setProgress(0, 0, false); // remove progress bar
        updateStatusBarNotification(mNotificationBuilder.build());

        // Cleared before stopSelf so a new batch is not blocked by a stale flag.
        setBatchProvisioningInProgress(false);
        stopSelf();
    }

    @Override
    protected void onWifiAssociationTimeout() {
        super.onWifiAssociationTimeout();

        mWifiAssociationRetryCount++;
        // With 4 allowed, the first three timeouts retry and the fourth gives up; the counter is
        // reset for any later run.
        if (mWifiAssociationRetryCount == NUM_WIFI_ASSOCIATION_RETRIES) {
            // assume we're fully timed out and notify verification complete
            // devices found so far, and mark everything else as un-verified
            mWifiAssociationRetryCount = 0;
            onVerificationComplete();
        } else {
            // association failed, try again
            initiateVerification();
        }
    }

    /**
     * In the verification phase we try to discover all devices that got
     * access to the target network upon provisioning, therefore we overwrite
     * the fail-fast behavior in the base class 
     */
    @Override
    protected void onTimeout(TimedOutOperation operationTimedOut) {
        // Only discovery timeouts are handled, and the base fail-fast handling runs only after the
        // last discovery retry; other timeouts are ignored here.
        switch (operationTimedOut) {
            case MDNS_DISCOVERY:
                mDiscoveryRetryCount++;
                if (mDiscoveryRetryCount == NUM_DISCOVERY_RETRIES) {
                    mDiscoveryRetryCount = 0;
                    // assume we're done and notify verification complete
                    // devices found so far, and mark everything else as un-verified
                    super.onTimeout(operationTimedOut);
                    onVerificationComplete();
                } else {
                    // attempt restart of discovery
                    restartDiscovery(DISCOVERY_TYPES_FOR_VERIFICATION);
                }
                break;
            default:
                break;
        }        
    }

    // All of the below methods help with the UI updates in the progress screen that is listening to
    // local broadcast messages

    private void notifyVerified(ScanResult attempt) {
        sendLocalBroadcastForProvisioningStatus(new ScanResult[] {
                attempt
        }, ProvisioningStatus.VERIFIED);
    }

    /**
     * Copies the map values into an array in keySet order and uses it as both the unverified list
     * and the VERIFYING broadcast.
     */
    private void notifyVerifying() {
        Set<String> keys = mServiceNameToDeviceMap.keySet();
        int size = keys.size();
        ScanResult[] devices = new ScanResult[size];
        int i = 0;
        for (String key : keys) {
            devices[i] = mServiceNameToDeviceMap.getParcelable(key);
            i++;
        }
        mUnverifiedDevices = new ArrayList<ScanResult>(Arrays.asList(devices));
        sendLocalBroadcastForProvisioningStatus(devices, ProvisioningStatus.VERIFYING);
    }

    private void notifyVerificationComplete() {
        // This status applies to the whole batch, so no device array is sent.
        sendLocalBroadcastForProvisioningStatus(null, ProvisioningStatus.VERIFICATION_COMPLETE);
    }
}
