/*
 * Shows a review screen for batch provisioning and then launches it. The factory method stores the
 * chosen scan results and the target client configuration in the fragment arguments.
 * buildSummaryAdapter reads both back to build label/value rows and keeps the configuration in a
 * field. onNext reads that field, so buildSummaryAdapter must have run before it. onNext then
 * gives the device list to the application object, starts the configuration service and the
 * progress activity with the same two extras, and finishes the host activity.
 */
package com.selneren.app.provisioning.batch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.SummaryAdapter;
import com.selneren.app.provisioning.SummaryBaseFragment;
import com.selneren.app.provisioning.SummaryItem;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;

import java.util.ArrayList;
import java.util.List;

public class BatchSummaryFragment extends SummaryBaseFragment {

    /**
     * Set only in buildSummaryAdapter. onNext passes it to both the service and the progress
     * activity, so it would be null there if the adapter had never been built.
     */
    private Client mTargetWifiClientConfig;

    /**
     * Factory method for creating a new instance of this fragment
     *
     * @return A new instance of fragment BatchSummaryFragment.
     */
    public static BatchSummaryFragment newInstance(ArrayList<ScanResult> chosenDevices, Client targetWifiClientConfig) {
        BatchSummaryFragment frag = new BatchSummaryFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(Extras.CHOSEN_DEVICES, chosenDevices);
        args.putParcelable(Extras.TARGET_WIFI_CLIENT_CONFIG, targetWifiClientConfig);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected SummaryAdapter buildSummaryAdapter() {
        List<SummaryItem> summaryItems = new ArrayList<SummaryItem>();

        // chosen devices
        ArrayList<ScanResult> chosenDevices = getArguments().getParcelableArrayList(
                Extras.CHOSEN_DEVICES);
        // Joins the SSIDs one per line with no trailing newline. For example, devices A, B and C
        // give "A\nB\nC", and an empty list gives an empty string.
        StringBuilder chosenDevicesDisplayString = new StringBuilder();
        int size = chosenDevices.size();
        for (int i = 0; i < size; i++) {
            chosenDevicesDisplayString.append(chosenDevices.get(i).SSID);
            if (i < size - 1) {
                chosenDevicesDisplayString.append("\n");
            }
        }
        summaryItems.add(new SummaryItem(getString(R.string.summary_chosen_devices),
                chosenDevicesDisplayString.toString()));

        // wifi security options
        mTargetWifiClientConfig = getArguments().getParcelable(
                Extras.TARGET_WIFI_CLIENT_CONFIG);
        Wireless wl = mTargetWifiClientConfig.getWireless();
        SecurityMode security = wl.getSecurity();
        summaryItems.add(new SummaryItem(getString(R.string.summary_ssid), wl.getSsid()));
        summaryItems.add(new SummaryItem(getString(R.string.summary_security), WifiUtils
                .getDisplayStringForSecurityMode(getActivity(), security)));
        // substring(0, 1) throws on an empty password, so this branch needs a WEP password of at
        // least one character.
        if (security == SecurityMode.WEP) {
            // the WEP key index is shown as the first character of the password
            summaryItems.add(new SummaryItem(getString(R.string.summary_wep_key_index), wl
                    .getPassword().substring(0, 1)));
            summaryItems.add(new SummaryItem(getString(R.string.summary_wep_auth_mode), wl
                    .getWepauth()));
        }
        // Every secured mode gets a password row, but its value is the fixed hidden string, not
        // the real password.
        if (security != SecurityMode.NONE) {
            // Hide password for security
            summaryItems.add(new SummaryItem(getString(R.string.summary_password),
                    getString(R.string.summary_hidden)));
        }

        return new SummaryAdapter(getActivity(), summaryItems);
    }

    @Override
    public void onNext() {
        // pass list of devices being provisioned to the application
        ProvisioningApplication provApplication = ((ProvisioningApplication) getActivity().getApplication());
        // The application object receives the device list directly, apart from the intent extras
        // below.
        ArrayList<ScanResult> devicesToProvision = getArguments().getParcelableArrayList(
                Extras.CHOSEN_DEVICES);
        provApplication.setDevicesBeingProvisioned(devicesToProvision);

        // load the configuration service to start provisioning devices
        getActivity().startService(
                new Intent(getActivity(), BatchProvisionConfigurationService.class)
                        .putParcelableArrayListExtra(
                                Extras.CHOSEN_DEVICES,
                                getArguments()
                                        .getParcelableArrayList(Extras.CHOSEN_DEVICES))
                        .putExtra(Extras.TARGET_WIFI_CLIENT_CONFIG, mTargetWifiClientConfig));
        // The progress activity gets the same device list and client configuration extras as the
        // configuration service.
        startActivity(new Intent(getActivity(), BatchProgressActivity.class).putParcelableArrayListExtra(
                Extras.CHOSEN_DEVICES,
                getArguments().getParcelableArrayList(Extras.CHOSEN_DEVICES)).putExtra(
                Extras.TARGET_WIFI_CLIENT_CONFIG, mTargetWifiClientConfig));

        // Finishing the host activity closes the wizard once the service and the progress screen
        // have been started.
        getActivity().finish();
    }
}
