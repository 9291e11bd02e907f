/*
 * Wizard step that lists nearby unprovisioned devices from Wi-Fi scan results and lets the user
 * check any number of them. On the first visit the refresh action is triggered. When the base
 * class reports scan results, refreshUnprovisionedDevices filters them into the adapter and
 * switches a ViewAnimator between the list, progress and empty views. Adapter items and list
 * scroll state are captured in onPause, saved in onSaveInstanceState, read back in onCreate and
 * reapplied in onCreateView. The Next button follows the checked-item count, and onNext passes the
 * checked scan results to the access point step.
 */
package com.selneren.app.provisioning.batch;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BatchUnprovisionedDevicesFragment extends WifiBaseFragment {

    /**
     * Bundle keys for the list scroll state and the adapter item list. Both are written in
     * onSaveInstanceState even when their values are null.
     */
    private static final String KEY_LIST_INSTANCE_STATE = "LIST_INSTANCE_STATE";
    private static final String KEY_ADAPTER_INSTANCE_STATE = "LIST_ADAPTER_STATE";

    /**
     * Filled in onPause or from saved state, and applied to the list in onCreateView.
     */
    private Parcelable mLastKnownListViewSavedState;

    /**
     * Adapter snapshot taken in onPause or restored in onCreate. When it is non-null, it replaces
     * the adapter contents in onCreateView.
     */
    private ArrayList<ScanResult> mUnprovisionedArray;

    private ListView mListViewUnprovisioned;
    private UnprovisionedDevicesAdapter mUnprovisionedAdapter;

    /**
     * Layout root. Child 0 is the device list, 1 the progress view and 2 the empty state, as
     * picked by the show methods.
     */
    private ViewAnimator mViewAnimator;

    private Button mBtnRescan;

    public static BatchUnprovisionedDevicesFragment newInstance() {
        return new BatchUnprovisionedDevicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the select-all and select-none items
        // never appear.
        setHasOptionsMenu(true);

        // restore list view's scroll position
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIST_INSTANCE_STATE)) {
            mLastKnownListViewSavedState = savedInstanceState.getParcelable(KEY_LIST_INSTANCE_STATE);
        }
        // restore adapter state
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_ADAPTER_INSTANCE_STATE)) {
            mUnprovisionedArray = savedInstanceState.getParcelableArrayList(KEY_ADAPTER_INSTANCE_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.batch_provisioning, container, false);

        // The cast relies on the layout's root element being the ViewAnimator itself.
        mViewAnimator = (ViewAnimator) rootView;
        // empty state view
        mBtnRescan = (Button) mViewAnimator.findViewById(R.id.btnRescan);
        mBtnRescan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty state's rescan button runs the same refresh as the refresh action.
                BatchUnprovisionedDevicesFragment.this.onRefreshActionItemSelected();
            }
        });

        mListViewUnprovisioned = (ListView) rootView.findViewById(R.id.listUnprovisioned);
        mListViewUnprovisioned.setItemsCanFocus(false);

        // instantiate list adapter when not re-visiting, or when the previous adapter is lost due
        // to activity re-creation. This condition is captured implicitly since on activty re-creation
        // master array is always set.
        if (!mWizardStepAlreadyVisited || mUnprovisionedAdapter == null) {
            mUnprovisionedAdapter = new UnprovisionedDevicesAdapter(getActivity());    
        }
        // Saved items replace whatever the adapter holds, so a recreated adapter shows the devices
        // it listed before.
        if (mUnprovisionedArray != null) {
            mUnprovisionedAdapter.onRestoreInstanceState(mUnprovisionedArray);
        }
        mListViewUnprovisioned.setAdapter(mUnprovisionedAdapter);

        // restore previous list scroll position
        if (mLastKnownListViewSavedState != null) {
            // This runs after setAdapter, so the restored position applies to the restored items.
            mListViewUnprovisioned.onRestoreInstanceState(mLastKnownListViewSavedState);
        }

        // set title bar
        getActivity().setTitle(R.string.batch_provisioning);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListViewUnprovisioned.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-checked on every tap, so Next is enabled only while at least one row is
                // checked.
                setNextButtonEnabled(mListViewUnprovisioned.getCheckedItemCount() > 0);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_batch_unprovisioned, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. Any other id returns the base class result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_select_all:
                selectAll();
                break;
            case R.id.action_select_none:
                selectNone();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onNext() {
        // Only the checked scan results are passed on, collected from the list's checked
        // positions.
        showNextWizardStep(BatchAccessPointsFragment.newInstance(getChosenDevices(mListViewUnprovisioned)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // track adapter items and list's scroll state for restore purposes
        if (mUnprovisionedAdapter != null) {
            // onSaveInstanceState only writes these two fields, so they must be refreshed here to
            // hold the latest items and scroll position.
            mUnprovisionedArray = mUnprovisionedAdapter.onSaveInstanceState();
        }
        if (mListViewUnprovisioned != null) {
            mLastKnownListViewSavedState = mListViewUnprovisioned.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        // Previous stays disabled on this step. Next is reset, then its enabled state is
        // recomputed below from the checked rows.
        setPreviousButtonEnabled(false);
        revertNextButtonToDefault();

        // scan for devices on the first visit of this step
        if (!mWizardStepAlreadyVisited) {
            onRefreshActionItemSelected();
        }
        // re-enabling doesn't mean user has made selections, thus we should re-enable
        // only if there are checked items.
        setNextButtonEnabled(mListViewUnprovisioned != null
                && mListViewUnprovisioned.getCheckedItemCount() > 0);
        super.onResume();
    }

    /**
     * The checked-positions array can keep entries that are false after a row is unchecked, so
     * only true entries are collected. Keys are list positions: {0:true, 2:false, 3:true} gives
     * the items at positions 0 and 3.
     */
    private ArrayList<ScanResult> getChosenDevices(ListView unprovisioned) {
        ArrayList<ScanResult> chosen = new ArrayList<ScanResult>();
        SparseBooleanArray checkedItemPositions = unprovisioned.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            int key = checkedItemPositions.keyAt(i);
            boolean value = checkedItemPositions.get(key);
            if (value) {
                chosen.add((ScanResult) unprovisioned.getItemAtPosition(key));
            }
        }
        return chosen;
    }

    /**
     * Refreshes content with appropriate scan results.
     */
    private void refreshUnprovisionedDevices() {
        // A null result adds nothing, which leads to the empty state below.
        List<ScanResult> scanResults = getWifiScanResults();
        // Checked positions are cleared as well, because after a rescan the same position can hold
        // a different device.
        mUnprovisionedAdapter.clear();
        // clear prior checked item state
        mListViewUnprovisioned.clearChoices();
        // add up to date items
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (WifiUtils.isUnprovisionedSelnerenDevice(result)) {
                    mUnprovisionedAdapter.add(result);
                }
            }
        }
        // No matching device shows the empty state with its rescan button. Otherwise Next depends
        // on checked rows, and there are none right after clearChoices.
        if (mUnprovisionedAdapter.isEmpty()) {
            showEmptyState();
            setNextButtonEnabled(false);
        } else {
            showListView();
            setNextButtonEnabled(mListViewUnprovisioned.getCheckedItemCount() > 0);
        }
        mUnprovisionedAdapter.notifyDataSetChanged();
    }

    /**
     * Show empty state (no devices found).
     */
    private void showEmptyState() {
        mViewAnimator.setDisplayedChild(2);
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        mViewAnimator.setDisplayedChild(1);
    }

    /**
     * Show unprovisioned device list.
     */
    private void showListView() {
        mViewAnimator.setDisplayedChild(0);
    }

    @Override
    protected void onScanResultsAvailable() {
        super.onScanResultsAvailable();
        // Each scan completion rebuilds the list from scratch, dropping the earlier selection.
        refreshUnprovisionedDevices();
    }

    @Override
    protected void onRefreshActionItemSelected() {
        super.onRefreshActionItemSelected();
    }

    // create snapshot of list scroll state, for orientation changes etc
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_LIST_INSTANCE_STATE, mLastKnownListViewSavedState);
        outState.putParcelableArrayList(KEY_ADAPTER_INSTANCE_STATE, mUnprovisionedArray);
    }

    /**
     * Marks all devices as selected, enables Next button.
     */
    private void selectAll() {
        setAllSelected(true);
        // Next turns on only if there was at least one row to check, so with an empty list it
        // stays off.
        setNextButtonEnabled(mUnprovisionedAdapter.getCount() > 0);
    }

    /**
     * Marks all devices as not-selected, disables Next button.
     */
    private void selectNone() {
        setAllSelected(false);
        setNextButtonEnabled(false);
    }

    private void setAllSelected(boolean selected) {
        for (int i = 0; i < mUnprovisionedAdapter.getCount(); i++) {
            // Checks or unchecks positions 0 to count-1 in adapter order.
            mListViewUnprovisioned.setItemChecked(i, selected);
        }
    }

    /**
     * Custom list adapter for displaying unprovisioned devices, it has a specified layout and
     * is optimized for viewHolder pattern.
     */
    private static class UnprovisionedDevicesAdapter extends ArrayAdapter<ScanResult> {

        /**
         * Large text style for the SSID line. getContext() works in this field initializer because
         * the ArrayAdapter constructor has already run.
         */
        private TextAppearanceSpan mNameSpan = new TextAppearanceSpan(getContext(),
                R.style.TextAppearanceRowLarge);
        /**
         * Small text style for everything after the SSID, which is the newline and the MAC address
         * line.
         */
        private TextAppearanceSpan mUidSpan = new TextAppearanceSpan(getContext(),
                R.style.TextAppearanceRowTiny);

        UnprovisionedDevicesAdapter(Context context) {
            super(context, R.layout.unprovisioned_device_row, android.R.id.text1);
        }

        /**
         * Caches the row's text view so that recycled rows skip findViewById.
         */
        private static class ViewHolder {
            private TextView tvDetails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is given. Otherwise its holder is read
            // back from the tag.
            if (rootView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(
                        R.layout.unprovisioned_device_row, parent, false);
                holder = new ViewHolder();
                holder.tvDetails = (TextView) rootView.findViewById(android.R.id.text1);
                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }

            ScanResult result = getItem(position);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Builds "SSID\nMAC", where the MAC line is formatted from R.string.mac_addr with the
            // BSSID upper-cased. For an SSID "dev1" of length 4, the name span covers characters 0
            // to 4.
            ssb.append(result.SSID)
                    .append("\n")
                    .append(getContext().getString(R.string.mac_addr,
                            result.BSSID.toUpperCase(Locale.US))).setSpan(mNameSpan, 0,
                            result.SSID.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The tiny span starts at the end of the SSID and runs to the end, covering the
            // newline and the MAC line. The two spans meet but share no characters.
            ssb.setSpan(mUidSpan, result.SSID.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.tvDetails.setText(ssb);

            return rootView;
        }

        /**
         * Returns a newly built list, so later adapter changes do not alter the saved list itself.
         */
        ArrayList<ScanResult> onSaveInstanceState() {
            return getAllItems();
        }

        void onRestoreInstanceState(ArrayList<ScanResult> state) {
            // Clearing before adding makes the restored items replace the current ones instead of
            // being appended to them.
            setItems(state);
        }
        
        /**
         * Returns all the items in the ArrayAdapter as an ArrayList.
         * No helper methods exists to do this in the API.
         */
        ArrayList<ScanResult> getAllItems() {
            // Sized to the item count and filled in adapter order.
            ArrayList<ScanResult> objects = new ArrayList<ScanResult>(getCount());
            for (int i = 0; i < getCount(); i++) {
                objects.add(getItem(i));
            }
            return objects;
        }
        
        /**
         * Replaces the adapter's items with the given ones.
         * @param items new items to be displayed.
         */
        void setItems(ArrayList<ScanResult> items) {
            clear();
            addAll(items);
        }
    }
}
