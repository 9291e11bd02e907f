/*
 * Shows batch provisioning progress as a list backed by the adapter held in
 * ProvisioningApplication, and ends with a footer offering Done and, when devices failed, Retry.
 * While the application reports a batch in progress, a local broadcast receiver registered from
 * onResume to onPause redraws the rows named in each progress broadcast. A VERIFICATION_COMPLETE
 * status in a broadcast switches the screen to its completed state. If the batch has already ended
 * when the fragment resumes, it goes straight to that state. Retry hands the failed devices back
 * to the application, restarts BatchProvisionConfigurationService with them and opens
 * BatchProgressActivity again.
 */
package com.selneren.app.provisioning.batch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selneren.app.provisioning.Broadcasts;
import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.lib.prov.model.Client;

import java.util.ArrayList;

public class BatchProgressFragment extends ListFragment implements View.OnClickListener {

    private static final String LOG_TAG = BatchProgressFragment.class.getSimpleName();

    private static final String KEY_DEVICES_BEING_PROVISIONED_ARRAY = "KEY_DEVICES_BEING_PROVISIONED_ARRAY";

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mProgressReceiver;
    private IntentFilter mProgressIntentFilter;

    private TextView mTvHeaderMsg;
    private TextView mTvFailureMsg;
    private Button mBtnDone;
    private Button mBtnRetry;
    private View mFooterView;
    private ListView mListView;
    private ArrayList<ScanResult> mFailedDevices;

    /**
     * The target client config stored here is read back by retryFailedDevices.
     */
    public static BatchProgressFragment newInstance(ArrayList<ScanResult> chosenDevices,
            Client targetWifiClientConfig) {
        BatchProgressFragment frag = new BatchProgressFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(Extras.CHOSEN_DEVICES, chosenDevices);
        args.putParcelable(Extras.TARGET_WIFI_CLIENT_CONFIG, targetWifiClientConfig);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Rows are redrawn from each item's current status in the adapter; the status carried by the
     * broadcast is only checked for VERIFICATION_COMPLETE.
     */
    private void onProvisioningProgress(ScanResult[] devices, ProvisioningStatus status) {
        if (status == ProvisioningStatus.VERIFICATION_COMPLETE) {
            onVerificationComplete();
        } else {
            BatchProgressAdapter progressAdapter = (BatchProgressAdapter) getListAdapter();
            for (ScanResult device : devices) {
                // An SSID not found in the adapter yields -1, which refreshRow ignores.
                refreshRow(progressAdapter.findItemPositionByName(device.SSID));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context keeps the manager independent of this activity instance.
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext());
        // Initialize BroadcastReceiver for provisioning progress updates
        mProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Broadcasts.PROVISIONING_PROGRESS_STATUS_AVAILABLE.equals(action)) {
                    onProvisioningProgress(
                            (ScanResult[]) intent.getParcelableArrayExtra(Extras.DEVICES_ARRAY),
                            (ProvisioningStatus) intent
                                    .getSerializableExtra(Extras.SINGLE_DEVICE_PROVISIONING_STATUS));
                }
            }
        };
        // Initialize IntentFilter for provisioning progress updates
        mProgressIntentFilter = new IntentFilter(
                Broadcasts.PROVISIONING_PROGRESS_STATUS_AVAILABLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.batch_prov_progress, container, false);
        // Kept so onVerificationComplete can change the header once the batch ends.
        mTvHeaderMsg = (TextView) fragmentView.findViewById(R.id.tvHeaderMessage);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is inflated against the list but not attached; addFooterView attaches it, and
        // onVerificationComplete sets it visible.
        mListView = getListView();
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_footer,
                mListView, false);
        mTvFailureMsg = (TextView) mFooterView.findViewById(R.id.tvFailureMsg);
        mBtnDone = (Button) mFooterView.findViewById(R.id.btnDone);
        mBtnRetry = (Button) mFooterView.findViewById(R.id.btnRetry);
        mBtnDone.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);

        // The footer is added here, before onResume calls setListAdapter; older ListView versions
        // accept footers only before an adapter is set.
        mListView.addFooterView(mFooterView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter comes from the application, so progress survives this fragment being
        // recreated.
        getActivity().setTitle(R.string.ab_title_progress);
        /**
         * Set BatchProgressAdapter For Views
         */
        setListAdapter(((ProvisioningApplication) getActivity().getApplication())
                .getProgressAdapter());
        /**
         * See if already complete
         */
        if (!((ProvisioningApplication) getActivity().getApplication())
                .isBatchProvisioningInProgress()) {
            // The batch is already over, so the completed state is shown at once and the receiver
            // is not registered.
            onVerificationComplete();
        } else {
            /**
             * Register Broadcast For Receiving Progress Updates
             */
            mLocalBroadcastManager.registerReceiver(mProgressReceiver, mProgressIntentFilter);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so no progress updates reach the fragment while
        // it is paused.
        super.onPause();
        /**
         * Unregister Broadcast
         */
        mLocalBroadcastManager.unregisterReceiver(mProgressReceiver);
    }

    /**
     * getChildAt takes an index among the visible children, so the position is offset by the first
     * visible one: with rows 3 onward on screen, position 5 is child 2. For an off-screen row
     * getChildAt returns null, getView then inflates a new row that is never attached, and the
     * change appears when the row next scrolls into view.
     */
    private void refreshRow(int pos) {
        // -1 comes from findItemPositionByName when no SSID matched.
        if (pos == -1)
            return;
        ListView listView = mListView;
        /* Get the first visible position of the list */
        int firstPosition = listView.getFirstVisiblePosition();
        /*
         * Get the child of the list at the position which needs to be updated.
         */
        View wantedView = listView.getChildAt(pos - firstPosition);

        /* Call the adapter's getView() to get the view for a particular item */
        getListAdapter().getView(pos, wantedView, listView);
    }

    /**
     * Switches the screen to its finished state and decides whether Retry is offered; it relies on
     * onViewCreated having built the footer.
     */
    private void onVerificationComplete() {
        // Set Title Text For Header
        mTvHeaderMsg.setText(R.string.notif_title_completed);
        // Show footer with button
        mFooterView.setVisibility(View.VISIBLE);
        // Check if exist failure status, If Any Failures Show Retry
        ArrayList<ScanResult> failedDevices = new ArrayList<ScanResult>();
        BatchProgressAdapter adapter = (BatchProgressAdapter) getListAdapter();
        if (adapter == null) {
            // No progress adapter available: go back to the batch main screen
            Intent groupIntent = new Intent(getActivity(), BatchMainActivity.class);
            startActivity(groupIntent);
            getActivity().finish();
            return;
        }
        // Only association and configuration failures are collected for retry; VERIFICATION_FAILED
        // devices are not added.
        for (int i = 0; i < adapter.getCount(); i++) {
            ProvisioningProgress progress = adapter.getItem(i);
            if (progress.status == ProvisioningStatus.ASSOCIATION_FAILED
                    || progress.status == ProvisioningStatus.CONFIGURATION_FAILED)
                failedDevices.add(progress.device);
        }
        // The failed devices are kept here; retryFailedDevices hands them to the application.
        if (failedDevices.size() < 1) {
            // No retryable failures, so only Done is offered.
            UIHelper.hide(mBtnRetry, mTvFailureMsg);
        } else {
            UIHelper.show(mBtnRetry, mTvFailureMsg);

            // Stored for retryFailedDevices, which Retry reaches only when this branch has shown
            // it.
            mFailedDevices = failedDevices;
        }
    }

    private void closeProgressScreen() {
        // Done only finishes the activity; the batch state held by the application is not touched
        // here.
        getActivity().finish();
    }

    /**
     * This restarts the service with the stored failed devices and shows them on this progress
     * screen, which is singleTop and so gets the intent through onNewIntent.
     */
    private void retryFailedDevices() {
        ((ProvisioningApplication) getActivity().getApplication())
                .setDevicesBeingProvisioned(mFailedDevices);
        // Read back from the application, so the service and the new activity get the same list
        // the application now holds.
        ArrayList<ScanResult> devicesToProvision = ((ProvisioningApplication) getActivity()
                .getApplication()).getDevicesBeingProvisioned();
        // Taken from the arguments set in newInstance, so the retry targets the same network
        // config as the first run.
        Client targetWifiClientConfig = getArguments().getParcelable(
                Extras.TARGET_WIFI_CLIENT_CONFIG);
        getActivity().startService(
                new Intent(getActivity(), BatchProvisionConfigurationService.class)
                        .putParcelableArrayListExtra(Extras.CHOSEN_DEVICES, devicesToProvision)
                        .putExtra(Extras.TARGET_WIFI_CLIENT_CONFIG, targetWifiClientConfig));

        startActivity(new Intent(getActivity(), BatchProgressActivity.class)
                .putParcelableArrayListExtra(Extras.CHOSEN_DEVICES, devicesToProvision)
                .putExtra(Extras.TARGET_WIFI_CLIENT_CONFIG, targetWifiClientConfig));
    }

    @Override
    public void onClick(View v) {
        // Both footer buttons share this listener, and comparing the view reference tells them
        // apart.
        if (v == mBtnDone) {
            closeProgressScreen();
        } else if (v == mBtnRetry) {
            retryFailedDevices();
        }
    }
}
