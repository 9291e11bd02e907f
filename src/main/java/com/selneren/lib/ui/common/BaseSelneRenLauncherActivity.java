/*
 * Checks Wi-Fi when a launcher screen is created and guides the user to a working connection
 * before discovery starts. If the radio is off, it offers to enable it. Otherwise the network
 * status reporter calls back: a ready network gives a toast with the SSID and starts discovery
 * through the application, while a network that is not ready brings up an offer to pick one. Each
 * dialog is built on first use and then reused; the reporter is detached on pause and discovery is
 * stopped on destroy.
 */
package com.selneren.lib.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.selneren.lib.nwutils.GSNetworkStatusReporter;

/**
 * 
 * All launcher activities in a SelneRen App will inherit from this activity.
 * This activity is responsible to check WiFi Status, get Network Connectivity
 * and start discovery service.
 * 
 */
 public abstract class BaseSelneRenLauncherActivity extends BaseSelneRenActivity{

	private AlertDialog mWiFiStatusDialog;
	private GSNetworkStatusReporter mNetworkStatusReporter;
	private AlertDialog mNetworkConnectivityDialog;
	protected BaseSelneRenApplication mApplication;

	
	/**
	 * Shared by the Cancel button of both dialogs; it only closes the dialog.
	 */
	private DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Used by the positive button of both dialogs, so choosing a network also turns the radio on
	 * before the system Wi-Fi picker opens.
	 */
	private DialogInterface.OnClickListener wifiButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mApplication.getWifiManager().setWifiEnabled(true);
			doWifiPick();
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app's Application class must extend BaseSelneRenApplication, or this cast throws at
		// startup.
		mApplication = (BaseSelneRenApplication) getApplication();
		checkNetworkConnection();
	}

	/**
	 * It checks the WiFi radio status and network connectivity status and
	 * notifies the user.
	 */
	private void checkNetworkConnection() {
		mNetworkStatusReporter = GSNetworkStatusReporter.getInstance(this, new GSNetworkStatusReporter.NetworkConnectionStatusCallback() {
			@Override
			public void onNetworkConnectionStatusAvailable(boolean readyForDataTransmission) {
				if (readyForDataTransmission) {
					showCurrentNetworkInfo();
				} else {
					showNetworkConnectivityDialog();
				}
			}
		});
		
		if (!mNetworkStatusReporter.isWifiEnabled()) {
			showWifiStatusDialog();
		} else {
			mNetworkStatusReporter.checkStatus();
		}
	}

	private void showWifiStatusDialog() {
		// Created on the first call and kept, so repeated checks show the same dialog instead of
		// building new ones.
		if (mWiFiStatusDialog == null) {
			createWifiStatusDialog();
		}

		mWiFiStatusDialog.show();
	}

	private void createWifiStatusDialog() {
		mWiFiStatusDialog = new AlertDialog.Builder(this).create();
		mWiFiStatusDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", cancelButtonListener);
		mWiFiStatusDialog.setMessage(getString(R.string.wifi_radio_off));
		mWiFiStatusDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
				getString(R.string.enable_wifi), wifiButtonListener);
	}

	private void showNetworkConnectivityDialog() {
		if (mNetworkConnectivityDialog == null) {
			createNetworkConnectivityDialog();
		}
		mNetworkConnectivityDialog.show();
	}

	private void createNetworkConnectivityDialog() {
		mNetworkConnectivityDialog = new AlertDialog.Builder(this).create();
		mNetworkConnectivityDialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
				"Cancel", cancelButtonListener);
		mNetworkConnectivityDialog.setMessage(getString(R.string.wifi_not_connected));
		mNetworkConnectivityDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
				getString(R.string.select_network), wifiButtonListener);
	}

	private void doWifiPick() {
		Intent pickWifiIntent = new Intent();
		pickWifiIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		startActivity(pickWifiIntent);
	}

	private void showCurrentNetworkInfo() {
		WifiInfo info = mApplication.getWifiManager().getConnectionInfo();
		// The SSID is read from the current connection at the moment the ready callback fires.
		final String ssid = info.getSSID();
		Toast.makeText(this, 
				getString(R.string.currently_connected_to, ssid),
				Toast.LENGTH_SHORT).show();
		// Discovery starts here only in the ready case; the dialogs for the other cases do not
		// start it.
		mApplication.startDiscoveryService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mNetworkStatusReporter != null)
		      mNetworkStatusReporter.detach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service the application started, using the same shared intent.
		mApplication.stopDiscoveryService();
	}
}
