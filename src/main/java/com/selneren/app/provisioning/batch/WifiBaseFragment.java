package com.selneren.app.provisioning.batch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WizardBaseFragment;

import java.util.List;

/**
 * Convenience {@link WizardBaseFragment} that listens to WIFI Events and
 * updates UI based on those. This class provides base UI and WIFI scanning.
 *
 */
public abstract class WifiBaseFragment extends WizardBaseFragment {

	/**
	 * Only one disabled-Wi-Fi dialog is kept; an open one is dismissed before a new one is built.
	 */
	private AlertDialog mWifiDisabledDialog;
	private BroadcastReceiver mWifiReceiver;
	private BroadcastReceiver mScanResultsReceiver;
	private WifiManager mWifiManager;
	private IntentFilter mWifiFilter;
	private IntentFilter mScanResultsFilter;
	private Menu mMenu;
	private boolean mShowRescanActionItem = true;
	/**
	 * These flags make register and unregister idempotent, because unregisterReceiver throws if
	 * the receiver is not registered.
	 */
	private boolean mRegisteredWifiReceiver;
	private boolean mRegisteredScanResultsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		mWifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mScanResultsFilter = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		mWifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

					// A missing extra reads as WIFI_STATE_UNKNOWN, which onWifiStateChanged
					// ignores.
					onWifiStateChanged(
							intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
									WifiManager.WIFI_STATE_UNKNOWN),
							intent.getIntExtra(
									WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
									WifiManager.WIFI_STATE_UNKNOWN));
				}
			}
		};

		mScanResultsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					onScanResultsAvailable();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Wi-Fi is switched on here; once the receiver below is registered, its ENABLED broadcast
		// starts a scan.
		if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			onWifiDisabled();
		}
		// On a revisited step the receiver is not registered here, so no scan starts until the
		// rescan action registers it.
		if (!mWizardStepAlreadyVisited) {
			registerWifiReceiver();
		}
	}

	private void showWifiDisabledDialog() {
		if (mWifiDisabledDialog != null && mWifiDisabledDialog.isShowing()) {
			mWifiDisabledDialog.dismiss();
		}

		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					mWifiManager.setWifiEnabled(true);
				}
			}
		};

		mWifiDisabledDialog = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.wifi_enable, dialogListener)
				.setNegativeButton(R.string.cancel, dialogListener)
				.setTitle(R.string.wifi_disabled_title)
				.setMessage(R.string.wifi_disabled_message).create();

		mWifiDisabledDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both receivers are dropped while paused so no broadcast reaches a fragment whose
		// activity may be gone.
		unregisterWifiReceiver();
		unregisterScanResultsReceiver();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_wifi_base, menu);
		mMenu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		if (item.getItemId() == R.id.action_rescan) {
			onRefreshActionItemSelected();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Show the progress bar(indeterminate mode) in the Activity and mark the
	 * Refresh Action item as visible
	 */
	protected void showProgress() {
		mShowRescanActionItem = true;
		getActivity().invalidateOptionsMenu();
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * Hide the progress bar(indeterminate mode) which was displayed in the
	 * Activity and mark the Refresh Action item as hidden
	 */
	protected void hideProgress() {
		getActivity().setProgressBarIndeterminateVisibility(false);
		mShowRescanActionItem = false;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Gets access to the most recent WIFI scan results
	 */
	protected List<ScanResult> getWifiScanResults() {
		return mWifiManager.getScanResults();
	}

	/**
	 * Begins a Wifi Scan operation. Listens to Scan Result when updates are
	 * available.
	 */
	protected void startWifiScan() {
		// The receiver is registered before the scan starts so the results broadcast cannot be
		// missed.
		registerScanResultsReceiver();
		mWifiManager.startScan();
	}

	/**
	 * Invoked when Wifi Scan results are available.
	 */
	protected void onScanResultsAvailable() {
		// One scan, one result: the receiver is removed after the first broadcast. Overrides
		// should call super, or progress stays visible and the receiver stays registered until
		// onPause.
		unregisterScanResultsReceiver();
		hideProgress();
	}

	/**
	 * Invoked when the wifi state has changed.
	 */
	private void onWifiStateChanged(int newWifiState, int oldWifiState) {
		// The fragment reacts to DISABLING rather than DISABLED, so Wi-Fi is turned back on as
		// soon as it starts going down.
		if (newWifiState == WifiManager.WIFI_STATE_DISABLING) {
			onWifiDisabled();
		} else if (newWifiState == WifiManager.WIFI_STATE_ENABLED) {
			onWifiEnabled();
		}
	}

	/**
	 * Invoked when the Wifi is ready to begin scanning
	 */
	protected void onWifiEnabled() {
		Log.d("WifiBaseFragment", "Wifi Enabled. Starting scan");
		startWifiScan();
	}

	/**
	 * Invoked when the Wifi is disabled. Will enable it again
	 */
	protected void onWifiDisabled() {
		Log.d("WifiBaseFragment", "Wifi Disabled. Re-enabling it now");
		mWifiManager.setWifiEnabled(true);

	}

	/**
	 * Re-Scan is to be done. Disable WIFI so that we get notified when it is
	 * available again..
	 */
	protected void onRefreshActionItemSelected() {
		// Rescan cycle: Wi-Fi off, then DISABLING, which re-enables it, then ENABLED, which starts
		// a scan; the results then hide the progress. Next stays disabled throughout.
		setNextButtonEnabled(false);
		showProgress();
		mWifiManager.setWifiEnabled(false);
		registerWifiReceiver();
	}

	private void registerScanResultsReceiver() {
		if (!mRegisteredScanResultsReceiver) {
			getActivity().registerReceiver(mScanResultsReceiver,
					mScanResultsFilter);
			mRegisteredScanResultsReceiver = true;
		}
	}

	private void unregisterScanResultsReceiver() {
		if (mRegisteredScanResultsReceiver) {
			getActivity().unregisterReceiver(mScanResultsReceiver);
			mRegisteredScanResultsReceiver = false;
		}
	}

	private void registerWifiReceiver() {
		if (!mRegisteredWifiReceiver) {
			getActivity().registerReceiver(mWifiReceiver, mWifiFilter);
			mRegisteredWifiReceiver = true;
		}
	}

	private void unregisterWifiReceiver() {
		if (mRegisteredWifiReceiver) {
			getActivity().unregisterReceiver(mWifiReceiver);
			mRegisteredWifiReceiver = false;
		}
	}
}
