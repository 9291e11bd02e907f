/*
 * Keeps app-wide state for the provisioning wizard: a registry of discovered services,
 * batch-provisioning progress, saved fragment states and the values gathered while one node is
 * configured. Discovery callbacks from the base class add services to the registry and remove
 * them, and pausing the app or stopping discovery empties it along with the adapter returned by
 * getServicesAdapter. During onCreate a local broadcast receiver is registered that forwards
 * progress broadcasts to the batch progress adapter. That adapter exists only after
 * setDevicesBeingProvisioned has run, so a batch list must be set before any progress broadcast
 * arrives. Most other members are plain getters and setters that hold wizard values between
 * screens.
 */
package com.selneren.app.provisioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selneren.app.provisioning.batch.BatchProgressAdapter;
import com.selneren.app.provisioning.batch.ProvisioningProgress;
import com.selneren.app.provisioning.batch.ProvisioningStatus;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.Wps;
import com.selneren.lib.ui.common.BaseSelneRenApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application class of the provisioning wizard.
 *
 */
public class ProvisioningApplication extends BaseSelneRenApplication {
	public static final String TAG = "Provisioning App";
	
	/**
	 * Handed to the base class through provideDiscoverySearchPatterns to choose which services
	 * discovery reports.
	 */
	public static final String[] DISCOVERY_SEARCH_PATTERNS = {
		"gs_sys_prov"
	};

	private String chipVersion;
	/**
	 * The map gives lookup by name and the list keeps discovery order for display; putService,
	 * removeKnownService and clearKnownServices change both so they stay in step.
	 */
	private Map<String, GSService> mKnownServicesMap = new HashMap<String, GSService>();
	private List<String> mKnownServiceNamesList = new ArrayList<String>();

	/**
	 * The node instance is kept in ApplicationGlobals.INSTANCE, not in a field of this object.
	 */
	public GSNodeProvisioning getNode() {
		return ApplicationGlobals.INSTANCE.getGsNodeProvisioning();
	}

	public void setNode(GSNodeProvisioning nodeProvisioningInstance) {
		ApplicationGlobals.INSTANCE.setGsNodeProvisioning(nodeProvisioningInstance);
	}

	/**
	 * Gets the value of chipVersion.
	 */
	public String getChipVersion() {
		return chipVersion;
	}

	/**
	 * Sets the value of chipVersion.
	 *
	 * @param chipVersion
	 *            the chip version, stored in lower case
	 */
	public void setChipVersion(String chipVersion) {
		// Stored lower-cased, so "GS2100" is kept as "gs2100"; a null argument throws
		// NullPointerException, so clearChipVersion is the way to reset the value to null.
		this.chipVersion = chipVersion.toLowerCase();
	}

	public void clearChipVersion() {
		this.chipVersion = null;
	}

	public GSService getService(String serviceName) {
		return mKnownServicesMap.get(serviceName);
	}

	public boolean isKnownService(String serviceName) {
		return mKnownServicesMap.containsKey(serviceName);
	}

	public void putService(String serviceName, GSService gsService) {
		// The first service stored under a name wins: a later put with the same name leaves the
		// original GSService in place and does not add the name to the list a second time.
		if (!mKnownServicesMap.containsKey(serviceName)) {
			mKnownServicesMap.put(serviceName, gsService);
		}

		if (!mKnownServiceNamesList.contains(serviceName)) {
			mKnownServiceNamesList.add(serviceName);
		}
	}

	/**
	 * Returns the removed service, or null if the name was not known.
	 */
	public GSService removeKnownService(String serviceName) {
		mKnownServiceNamesList.remove(serviceName);
		return mKnownServicesMap.remove(serviceName);
	}

	/**
	 * Gets the value of serviceNames.
	 */
	public List<String> getKnownServiceNames() {
		// Returns the live list rather than a copy, so changes made by a caller affect the
		// registry and its order.
		return mKnownServiceNamesList;
	}

	public void clearKnownServices() {
		mKnownServiceNamesList.clear();
		mKnownServicesMap.clear();
		// Also empties the adapter returned by getServicesAdapter, so a list showing services is
		// cleared together with the registry.
		getServicesAdapter().clear();
	}

	private boolean mBatchProvisioningInProgress;

	public boolean isBatchProvisioningInProgress() {
		return this.mBatchProvisioningInProgress;
	}

	public void setBatchProvisioningInProgress(boolean batchProvisioningInProgress) {
		mBatchProvisioningInProgress = batchProvisioningInProgress;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Only PROVISIONING_PROGRESS_STATUS_AVAILABLE is handled; the extras carry the affected
		// devices as a ScanResult array and a single status that applies to all of them.
		mProgressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final String action = intent.getAction();
				if (Broadcasts.PROVISIONING_PROGRESS_STATUS_AVAILABLE.equals(action)) {
					onProvisioningProgress(
							(ScanResult[]) intent.getParcelableArrayExtra(Extras.DEVICES_ARRAY),
							(ProvisioningStatus) intent.getSerializableExtra(Extras.SINGLE_DEVICE_PROVISIONING_STATUS));
				}

			}
		};
		// Registered with LocalBroadcastManager, so it receives only broadcasts sent inside this
		// app.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
				mProgressReceiver,
				new IntentFilter(Broadcasts.PROVISIONING_PROGRESS_STATUS_AVAILABLE));
	}

	private BroadcastReceiver mProgressReceiver;
	private ArrayList<ScanResult> mDevicesBeingProvisioned;

	public void setDevicesBeingProvisioned(ArrayList<ScanResult> devices) {
		mDevicesBeingProvisioned = devices;

		// Builds one progress entry per device, in list order, and every entry starts as
		// NOT_ATTEMPTED; for example, three devices give three rows. Each call replaces the
		// adapter, so a caller that kept the old adapter from getProgressAdapter keeps showing the
		// old rows.
		mProgressArray = new ProvisioningProgress[mDevicesBeingProvisioned.size()];
		for (int i = 0; i < mProgressArray.length; i++) {
			mProgressArray[i] = new ProvisioningProgress(mDevicesBeingProvisioned.get(i),
					ProvisioningStatus.NOT_ATTEMPTED);
		}

		mBatchProgressAdapter = new BatchProgressAdapter(getApplicationContext(), android.R.id.text1,
				mProgressArray);
	}

	public ArrayList<ScanResult> getDevicesBeingProvisioned() {
		return mDevicesBeingProvisioned;
	}

	/**
	 * Null until setDevicesBeingProvisioned has been called.
	 */
	public BatchProgressAdapter getProgressAdapter() {
		return mBatchProgressAdapter;
	}

	private ProvisioningProgress[] mProgressArray;

	private BatchProgressAdapter mBatchProgressAdapter;

	/**
	 * Rows are matched by the SSID of each device, so every device in the broadcast gets the same
	 * status; a VERIFICATION_COMPLETE status leaves all rows unchanged.
	 */
	private void onProvisioningProgress(ScanResult[] devices, ProvisioningStatus status) {
		// Verification completion needs no adapter update
		if (status != ProvisioningStatus.VERIFICATION_COMPLETE) {
			for (ScanResult device : devices) {
				mBatchProgressAdapter.updateItem(device.SSID, status);
			}
		}
	}

	/**
	 * Keyed by whatever string the caller chooses; setting a key again replaces the earlier state,
	 * and an unknown key returns null.
	 */
	private Map<String, Fragment.SavedState> mContainerFragmentSavedStates = new HashMap<String, Fragment.SavedState>();

	public Fragment.SavedState getFragmentSavedState(String key) {
		return mContainerFragmentSavedStates.get(key);
	}

	public void setFragmentSavedState(String key, Fragment.SavedState fragmentState) {
		mContainerFragmentSavedStates.put(key, fragmentState);
	}

	// Implemented BaseSelneRenApplication template methods

	@Override
	protected String[] provideDiscoverySearchPatterns() {
		return DISCOVERY_SEARCH_PATTERNS;
	}

	@Override
	protected void onServiceDiscovered(GSService gsService) {
		super.onServiceDiscovered(gsService);
		// Runs after the base class has handled the new service; a name that is already registered
		// is ignored.
		addService(gsService);
	}

	private void addService(GSService gsService) {
		// putService also skips duplicates, so this check only avoids calling it again.
		if (!isKnownService(gsService.getName())) {
			putService(gsService.getName(), gsService);
		}
	}

	@Override
	protected void onServiceGone(String serviceName) {
		super.onServiceGone(serviceName);
		// A name that was never registered is simply ignored, because both removals accept unknown
		// names.
		removeKnownService(serviceName);
	}

	@Override
	public void onManuallyAdded(GSService gsService) {
		super.onManuallyAdded(gsService);
		addService(gsService);
	}

	@Override
	protected void onAppPause() {
		super.onAppPause();
		// Services have to be discovered again after the app resumes, because pausing empties the
		// registry.
		clearKnownServices();
	}

	@Override
	public void stopDiscoveryService() {
		super.stopDiscoveryService();

		clearKnownServices();
	}

	// Provision node Properties, Wizard context
	private boolean setUtcTimeChecked = false;
	private boolean isWpsChecked = false;
	private boolean isWpsSupported = false;
	private boolean supportsUtcTimeConfig = false;

	private NetworkConfig networkConfig = null;
	private com.selneren.lib.common.model.ApiVersion apiVersion = null;

	private FirmwareInfo fwInfo = null;
	private SystemIdentification sysInfo = null;
	private Httpd httpd = null;
	private Wps wps = null;
	private ApList apList = null;
	private ScanParams scanParams = null;
	private String nodeBeingConfigured = null;
	/**
	 * Port, address, username and password default to empty strings rather than null, so they can
	 * be read before anything is set.
	 */
	private String mPort = "";
	private String mNodeIpAddress = "";
	private String targetAp = null;
	private String username = "";
	private String password = "";
	private int majorVersion = 0;

	/**
	 * @return the setUtcTimeChecked
	 */
	public boolean isSetUtcTimeChecked() {
		return setUtcTimeChecked;
	}

	/**
	 * @param setUtcTimeChecked
	 *            the setUtcTimeChecked to set
	 */
	public void setUtcTimeChecked(boolean setUtcTimeChecked) {
		this.setUtcTimeChecked = setUtcTimeChecked;
	}

	/**
	 * @param networkConfig
	 *            the networkConfig to set
	 */
	public void setNetworkConfig(NetworkConfig networkConfig) {
		this.networkConfig = networkConfig;
	}

	/**
	 * @return the networkConfig
	 */
	public NetworkConfig getNetworkConfig() {
		return networkConfig;
	}

	/**
	 * @return the major version
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @param fwInfo
	 *            the fwInfo to set
	 */
	public void setFirmwareInfo(FirmwareInfo fwInfo) {
		this.fwInfo = fwInfo;
	}

	public FirmwareInfo getFirmwareInfo() {
		return fwInfo;
	}

	/**
	 * @param httpd
	 *            the httpd to set
	 */
	public void setHttpd(Httpd httpd) {
		this.httpd = httpd;
	}

	public Httpd getHttpd() {
		return httpd;
	}

	public void setWps(Wps wps) {
		this.wps = wps;
	}

	public Wps getWps() {
		return wps;
	}

	public void setApList(ApList apList) {
		this.apList = apList;
	}

	public ApList getApList() {
		return apList;
	}

	public void setScanParams(ScanParams scanParams) {
		this.scanParams = scanParams;
	}

	public ScanParams getScanParams() {
		return scanParams;
	}

	/**
	 * @return the nodeBeingConfigured
	 */
	public String getNodeBeingConfigured() {
		return nodeBeingConfigured;
	}

	/**
	 * @param nodeBeingConfigured
	 *            the nodeBeingConfigured to set
	 */
	public void setNodeBeingConfigured(String nodeBeingConfigured) {
		this.nodeBeingConfigured = nodeBeingConfigured;
	}

	/**
	 * @param port
	 *            the port number to set
	 *            Eg:8080
	 */
	public void setNodePort(String port) {
		this.mPort = port;
	}

	/**
	 * @return the port number
	 *         Eg:8080
	 */
	public String getNodePort() {
		return mPort;
	}

	/**
	 * @return the targetAp
	 */
	public String getTargetAp() {
		return targetAp;
	}

	/**
	 * @param targetAp
	 *            the targetAp to set
	 */
	public void setTargetAp(String targetAp) {
		this.targetAp = targetAp;
	}

	/**
	 * @return the ip address
	 * 	Eg:192.168.2.1
	 */
	public String getNodeIpAddress() {
		return mNodeIpAddress;
	}

	/**
	 * @param ip
	 *            the ip address of node to set
	 */
	public void setNodeIpAddress(String ip) {
		this.mNodeIpAddress = StringHelper.extractIpAddressFromServiceName(ip);
	}

	/**
	 * @return true if WPS is checked
	 */
	public boolean isWpsChecked() {
		return isWpsChecked;
	}

	/**
	 * @param wpsChecked
	 *            whether WPS is checked
	 */
	public void setWpsChecked(boolean wpsChecked) {
		this.isWpsChecked = wpsChecked;
	}

	/**
	 * @return true if WPS is supported
	 */
	public boolean isWpsSupported() {
		return isWpsSupported;
	}

	/**
	 * @param wpsSupported
	 *            whether WPS is supported
	 */
	public void setWpsSupported(boolean wpsSupported) {
		this.isWpsSupported = wpsSupported;
	}

	/**
	 * @return the sysInfo
	 */
	public SystemIdentification getSysInfo() {
		return sysInfo;
	}

	/**
	 * @param sysInfo
	 *            the sysInfo to set
	 */
	public void setSysInfo(SystemIdentification sysInfo) {
		this.sysInfo = sysInfo;
	}

	/**
	 * @param strusername
	 *            the username for HTTP authentication
	 */
	public void setUsername(String strusername) {
		username = strusername;
	}

	/**
	 * @return the username for HTTP authentication
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param pwd
	 *            the password for HTTP authentication
	 */
	public void setPassword(String pwd) {
		password = pwd;
	}

	/**
	 * @return the password for HTTP authentication
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param supports
	 *            whether or not device supports UTC time configuration
	 */
	public void setSupportsUtcTimeConfig(boolean supports) {
		supportsUtcTimeConfig = supports;
	}

	/**
	 * @return whether or not UTC time configuration/synchronization is supported
	 */
	public boolean doesSupportUtcTimeConfig() {
		return supportsUtcTimeConfig;
	}

}
