/*
 * Ties the Wi-Fi on/off state, scanning and a rescan menu item to the fragment that owns this
 * helper. onCreate builds the state switcher and status reporter and asks for an options menu, so
 * it must run before onResume or onPause, which use those objects. When Wi-Fi is off, a dialog
 * offers to switch it on, and the subclass's onWifiEnabled runs once switching on completes. A
 * rescan hides the menu item as its progress sign and starts a new scan manager. Results or a
 * timeout bring the item back, and the latest results are kept for getWifiScanResults.
 */
package com.selneren.app.provisioning;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selneren.lib.nwutils.GSNetworkStatusReporter;
import com.selneren.lib.nwutils.GSScanManager;
import com.selneren.lib.nwutils.GSWifiStateSwitcher;

import java.util.List;

public abstract class WifiFragmentHelper implements GSScanManager.GSScanResultsCallback,
		GSWifiStateSwitcher.WifiOperationCallback, GSNetworkStatusReporter.NetworkConnectionStatusCallback {
	private AlertDialog mWifiDisabledDialog;
	private GSWifiStateSwitcher mWifiStateSwitcher;
	private GSNetworkStatusReporter mNetworkStatusReporter;
	private GSScanManager mScanManager;
	/**
	 * Stays null until the first scan delivers, and a timeout leaves the previous list in place.
	 */
	private List<ScanResult> mScanResults;
	private Fragment mOwner;
	/**
	 * False while a scan is pending; onPrepareOptionsMenu reads it to hide the rescan item.
	 */
	private boolean mShowRescanActionItem = true;

	public WifiFragmentHelper(Fragment owner) {
		mOwner = owner;
	}

	public void onCreate(Bundle savedInstanceState) {
		Context context = mOwner.getActivity();
		mWifiStateSwitcher = new GSWifiStateSwitcher(context, GSWifiStateSwitcher.Operation.SWITCH_ON, this);
		mNetworkStatusReporter = GSNetworkStatusReporter.getInstance(context, this);
		mOwner.setHasOptionsMenu(true);
	}

	public void onResume() {
		if (!mNetworkStatusReporter.isWifiEnabled()) {
			onWifiDisabled();
		}
	}

	/**
	 * Dismissing any dialog still showing first means repeated calls, one for each onResume while
	 * Wi-Fi is off, leave a single dialog on screen. The negative button only closes it, because
	 * the listener acts on the positive button alone.
	 */
	void showWifiDisabledDialog() {
		if ((mWifiDisabledDialog != null) && (mWifiDisabledDialog.isShowing())) {
			mWifiDisabledDialog.dismiss();
		}
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					mWifiStateSwitcher.start();
				}
			}
		};

		mWifiDisabledDialog = new AlertDialog.Builder(mOwner.getActivity())
				.setPositiveButton(R.string.wifi_enable, dialogListener)
				.setNegativeButton(R.string.cancel, dialogListener).setTitle(R.string.wifi_disabled_title)
				.setMessage(R.string.wifi_disabled_message).create();

		mWifiDisabledDialog.show();
	}

	public void onPause() {
		// The scan manager exists only after the first scan, hence the null check. A detached
		// scan never reports, so its progress ends here. The dialog goes with the paused screen;
		// onResume shows it again while Wi-Fi is still off.
		mWifiStateSwitcher.detach();
		if (mScanManager != null) {
			mScanManager.detach();
			hideProgress();
		}
		if (mWifiDisabledDialog != null) {
			mWifiDisabledDialog.dismiss();
		}
		if (mNetworkStatusReporter != null) {
			mNetworkStatusReporter.detach();
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_wifi_base, menu);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem rescan = menu.findItem(R.id.action_rescan);
		rescan.setVisible(mShowRescanActionItem);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.action_rescan) {
			onRefreshActionItemSelected();
			result = true;
		}
		return result;
	}

	public List<ScanResult> getWifiScanResults() {
		return mScanResults;
	}

	/**
	 * Detaching the previous manager before replacing it stops an older scan from calling back
	 * into this helper once a new one has started.
	 */
	protected void startWifiScan() {
		if (mScanManager != null) {
			mScanManager.detach();
		}
		mScanManager = new GSScanManager(mOwner.getActivity(), this);
		mScanManager.start();
	}

	public void onWifiDisabled() {
		showWifiDisabledDialog();
	}

	public abstract void onWifiEnabled();

	public void onRefreshActionItemSelected() {
		showProgress();
		startWifiScan();
	}

	public void onScanResultsAvailable() {
		hideProgress();
	}

	/**
	 * Invalidating the menu makes the framework call onPrepareOptionsMenu again, which applies the
	 * new flag.
	 */
	public void showProgress() {
		mShowRescanActionItem = false;
		mOwner.getActivity().invalidateOptionsMenu();
	}

	public void hideProgress() {
		mShowRescanActionItem = true;
		mOwner.getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onScanResultsAvailable(List<ScanResult> scanResults) {
		mScanResults = scanResults;
		onScanResultsAvailable();
	}

	/**
	 * A scan that timed out ends like one that delivered: the progress ends and the owner keeps
	 * the last results.
	 */
	@Override
	public void onScanTimeout() {
		onScanResultsAvailable();
	}

	@Override
	public void onWifiOperationComplete(GSWifiStateSwitcher.Operation operation) {
		// Only a completed switch-on reaches the subclass; other operations are ignored.
		if (operation == GSWifiStateSwitcher.Operation.SWITCH_ON) {
			onWifiEnabled();
		}
	}

	@Override
	public void onNetworkConnectionStatusAvailable(boolean readyForDataTransmission) {
	}
}
