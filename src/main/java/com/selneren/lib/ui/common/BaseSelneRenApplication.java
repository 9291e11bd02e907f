/*
 * Runs service discovery only while the app is in the foreground and collects the names of found
 * services in one shared list adapter. On each app resume it registers a local broadcast receiver
 * and asks the network status reporter to call back once the network is ready. At that point it
 * starts DiscoveryService. On app pause it stops the service, unregisters the receiver and
 * detaches the reporter. The receiver turns resolved and gone broadcasts into adds and removals on
 * the adapter, keyed by service name.
 */
package com.selneren.lib.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import com.selneren.lib.common.core.DiscoveryService;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.nwutils.GSNetworkStatusReporter;
import com.github.curioustechizen.android.apppause.AbstractAppPauseApplication;

 public abstract class BaseSelneRenApplication extends AbstractAppPauseApplication{

	private Intent mDiscoveryIntent;
	private IntentFilter mDiscoveryIntentFilter;
	private SelneRenDiscoveryReceiver mDiscoveryReceiver;
	private ArrayAdapter<String> mServicesAdapter;
	private NetworkInfo mNetworkInfo;
    private WifiManager mWifi;
	private GSNetworkStatusReporter mNetworkStatusReporter;

	@Override
	public void onCreate() {
		super.onCreate();
	    mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// One intent object serves both start and stop, so both refer to the same service. It
		// carries the search patterns supplied by the subclass.
		mDiscoveryIntent = new Intent(this, DiscoveryService.class);
		mDiscoveryIntent.putExtra(DiscoveryService.EXTRA_SEARCH_STRINGS,
				provideDiscoverySearchPatterns());

		mDiscoveryIntentFilter = new IntentFilter();
		
		// These action strings must match both the broadcasts DiscoveryService sends and the
		// checks in SelneRenDiscoveryReceiver.
		mDiscoveryIntentFilter
				.addAction(DiscoveryService.ACTION_DISCOVERY_SERVICE_RESOLVED);
		mDiscoveryIntentFilter
				.addAction(DiscoveryService.ACTION_DISCOVERY_SERVICE_GONE);

		mDiscoveryReceiver = new SelneRenDiscoveryReceiver();

		// Rows use the discovered_service_row layout with the name in android.R.id.text1.
		// Activities obtain this adapter through getServicesAdapter, so its contents are kept
		// across screens.
		mServicesAdapter = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.discovered_service_row,
				android.R.id.text1);
	}

	@Override
	protected void onAppPause() {
		// Called whenever the app pauses
		// stop discovery if running
		// unregister any receivers.
		stopDiscoveryService();
		// The receiver is registered on resume and unregistered on pause.
		unregisterDiscoveryReceiver();
		// The reporter is null until checkReadyToStartDiscovery has run once.
		if ( mNetworkStatusReporter != null)
		       mNetworkStatusReporter.detach();
	}
	
	private void unregisterDiscoveryReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDiscoveryReceiver);
		
	}

	@Override
	protected void onAppResume() {
		// Called whenever the app resumes
		// Setup discovery to start once the network is ready.
		checkReadyToStartDiscovery();
	}
	
    public void checkReadyToStartDiscovery(){
    	// Registering first ensures that broadcasts from a service started by the callback below
    	// are received.
    	registerDiscoveryReceiver();
    	mNetworkStatusReporter = GSNetworkStatusReporter.getInstance(this, new GSNetworkStatusReporter.NetworkConnectionStatusCallback() {
			
			@Override
			public void onNetworkConnectionStatusAvailable(boolean ready) {
				if ( ready ) {
					mNetworkStatusReporter.detach();
					startDiscoveryService();
				}
			}
		});
    	// With Wi-Fi off this method makes no status check, so discovery does not start until a
    	// later call finds Wi-Fi enabled.
    	if (mNetworkStatusReporter.isWifiEnabled())
    		mNetworkStatusReporter.checkStatus();
	}

	private void registerDiscoveryReceiver() {
		// Local, so only this app's discovery service reaches it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mDiscoveryReceiver, mDiscoveryIntentFilter);
	}

	public void startDiscoveryService(){
		startService(mDiscoveryIntent);
	}
	
    public void stopDiscoveryService(){
    	stopService(mDiscoveryIntent);
    }
	
	public boolean isNetworkConnected(){
		return ((mNetworkInfo == null) ? false : mNetworkInfo.isConnected());
	}
	
	public boolean isWifiEnabled() {
		return mNetworkStatusReporter.isWifiEnabled();
	}
	
	public WifiManager getWifiManager() {
		return mWifi;
	}
	
	/**
	 * Override this to provide the discovery search patterns that all the
	 * possible applications in this container app will use.
	 * @return an array of search patterns
	 */
	protected abstract String[] provideDiscoverySearchPatterns();

	protected void onServiceDiscovered(GSService service) {
		// getPosition matches names with equals, so a service that is resolved twice, or also
		// added by hand, appears once.
		if (mServicesAdapter.getPosition(service.getName()) < 0) 
			mServicesAdapter.add(service.getName());
	}
	
	public void onManuallyAdded(GSService service) {
		if (mServicesAdapter.getPosition(service.getName()) < 0) 
			mServicesAdapter.add(service.getName());
	}

	protected void onServiceGone(String serviceName) {
		// Removal is by name; a name that was never listed is ignored.
		if (mServicesAdapter.getPosition(serviceName) >= 0)
			mServicesAdapter.remove(serviceName);
	}
	
	
	public ArrayAdapter<String> getServicesAdapter() {
		return mServicesAdapter;
	}
	
	public class SelneRenDiscoveryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DiscoveryService.ACTION_DISCOVERY_SERVICE_GONE
					.equals(action)) {
				onServiceGone(intent
						.getStringExtra(DiscoveryService.EXTRA_SERVICE_NAME));
			} else if (DiscoveryService.ACTION_DISCOVERY_SERVICE_RESOLVED
					.equals(action)) {
				// Name, address and port all arrive as string extras and are passed unchanged to
				// GSService.
				onServiceDiscovered(new GSService(intent
						.getStringExtra(DiscoveryService.EXTRA_SERVICE_NAME),
						intent.getStringExtra(DiscoveryService.EXTRA_SERVICE_ADDRESS),
						intent.getStringExtra(DiscoveryService.EXTRA_SERVICE_PORT)
						));
			}
		}
	}
}
