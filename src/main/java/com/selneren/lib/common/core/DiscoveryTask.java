/*
 * Runs an mDNS lookup on a background thread and gives the filtered results to a callback on the
 * UI thread. doInBackground takes a Wi-Fi multicast lock, picks a local IPv4 address, binds a
 * JmDNS instance to it and lists services of the type passed as the first execute argument.
 * onPostExecute turns each ServiceInfo that passes the name or api filter into a GSService,
 * falling back for address and port. The lock and the JmDNS instance stay open after the task
 * finishes, until cleanup is called.
 */
package com.selneren.lib.common.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.selneren.lib.common.callback.ServiceDiscoveryCallback;
import com.selneren.lib.common.impl.StringUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DiscoveryTask extends AsyncTask<String, Void, ServiceInfo[]> {

	/**
	 * TXT record key whose value, up to its first colon, is also tested against the search
	 * strings.
	 */
	private static final String TXT_RECORD_PROPERTY_KEY_API = "api";
	/**
	 * Milliseconds given to JmDNS.list, so the background thread can wait up to seven seconds.
	 */
	private static final long MDNS_DISCOVERY_TIMEOUT = 7000;
	private ServiceDiscoveryCallback mCallback;
	private JmDNS mJmdns;
	/**
	 * A service passes if its name or its api prefix contains any of these; the two-argument
	 * constructor gives an empty array.
	 */
	private String[] mSearchStrings;
	private WifiManager.MulticastLock mLock;
	private WifiManager mWifi;
	private Context mContext;
	
	public DiscoveryTask(Context ctx, ServiceDiscoveryCallback callback){
		this(ctx, callback, new String[]{});
	}
	
	public DiscoveryTask(Context ctx, ServiceDiscoveryCallback callback, String[] searchStrings) {
		mContext = ctx;
		mCallback = callback;
		mSearchStrings = searchStrings;
	}

	@Override
	protected ServiceInfo[] doInBackground(String... params) {
		//acquire multicast lock for mDNS traffic
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Drops a lock still held from an earlier call before the same lock object is reused or a
		// new one is made.
		releaseMulticastLock();
		if (mLock == null){
			mLock = mWifi.createMulticastLock("GSLinkADK");
			// Not reference counted, so one release undoes the acquire; the isHeld check below
			// keeps acquire from being repeated.
			mLock.setReferenceCounted(false);
		}
		if (mLock.isHeld() == false){
			// Android drops incoming multicast on Wi-Fi unless a multicast lock is held, so mDNS
			// replies would not arrive without it.
			mLock.acquire();
		}
		

		//try to get ip for jmdns
		try {
			InetAddress ia = null;
			try{
				ia = getBestInetAddress();
				String hostName = InetAddress.getLocalHost().getCanonicalHostName();
				System.out.println("Best InetAddress: IP = "+ia.getHostAddress()+"; Hostname = "+hostName);
			}catch (UnknownHostException e) {
				e.printStackTrace();
			}catch (SocketException e) {
				e.printStackTrace();
			}
			// If creation throws, mJmdns stays null and the task returns an empty array.
			mJmdns = JmDNS.create(ia);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Empty default so onPostExecute still runs and the callback receives an empty list.
		ServiceInfo[] si = new ServiceInfo[]{};
		if (mJmdns != null) 
			si = mJmdns.list(params[0],MDNS_DISCOVERY_TIMEOUT);
		return si;
	}

	@Override
	protected void onPostExecute(ServiceInfo[] services) {

		//provide the discovery results back to the caller
		List<GSService> servicesList = new ArrayList<GSService>();
		for (ServiceInfo si: services){
			if (doesServicePassRequestedFilter(si)){
				String serviceName = si.getName();
				int port = si.getPort();
				String ipAddress = "";
				
				// Address order: first host address string, then first InetAddress, then the
				// server host name, else the empty string.
				String[] ipv4s = si.getHostAddresses();
				if (ipv4s.length > 0){
					ipAddress = ipv4s[0];
				}else{
					InetAddress[] ias = si.getInetAddresses();
					if (ias.length > 0){
						ipAddress = ias[0].getHostAddress();
					}else{
						String server = si.getServer();
						if (server != null)
							ipAddress = server;
					}
				}
				// A port of zero or less becomes 80, so a record with port 0 yields the string
				// "80".
				if (port <= 0)
					port = 80;
				
				ipAddress = ipAddress.trim();
				GSService gs = new GSService(serviceName, ipAddress, String.valueOf(port));
				servicesList.add(gs);
			}
		}
		mCallback.onServicesDiscovered(servicesList);
	
		super.onPostExecute(services);
	}
	
	/**
	 * Must be called by the owner, via GSFramework.cleanupDiscovery, because the task itself never
	 * closes JmDNS or releases the lock.
	 */
	void cleanup() {
		closeJmDns();
		releaseMulticastLock();
	}
	
	private void releaseMulticastLock(){
		if (mLock != null){
			if (mLock.isHeld())
				mLock.release();
		}
	}
	
	private void closeJmDns(){
		if (mJmdns != null){
			try {
				mJmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Cleared even when close throws, so a second cleanup does nothing.
				mJmdns = null;
			}
		}
	}
	
	/**
	 * Tests the service name first and only reads the api TXT property when the name fails.
	 */
	private boolean doesServicePassRequestedFilter(ServiceInfo svi){
		//construct string to search.
		boolean passedFilter;
		String searchMe = svi.getName();
		passedFilter = StringUtils.doesStringContainAnyOf(searchMe, mSearchStrings);
		if (passedFilter) return true;
		
		//try getting text record 'api' field
		String api = svi.getPropertyString(DiscoveryTask.TXT_RECORD_PROPERTY_KEY_API);
		if (api != null){
			// With api "v1:extra" only "v1" is tested; a value with no colon is tested whole.
			String[] split = api.split(":");
			searchMe = split[0];
			passedFilter = StringUtils.doesStringContainAnyOf(searchMe, mSearchStrings);
			if (passedFilter) return true;
		}

		//didn't pass filter.
		return false;
	}
	
	private InetAddress getBestInetAddress() throws SocketException, UnknownHostException{
		// Chooses by SDK level because the interface state checks used by the newer path arrived
		// in API 9.
		if (android.os.Build.VERSION.SDK_INT >=9){
			return getBestInetAddressApi9AndAbove();
		}else{
			return getBestInetAddressApiLegacy();
		}
	}
	
	/**
	 * Returns the first IPv4 address of an interface that is up, not loopback and supports
	 * multicast, else the local host address.
	 */
	@TargetApi(9)
	private InetAddress getBestInetAddressApi9AndAbove() throws SocketException, UnknownHostException{
		//works on android 2.3 and above
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

			NetworkInterface intf = en.nextElement();
			if (intf.isLoopback() || !intf.isUp())
				continue;
			if (!intf.supportsMulticast()){
				continue;
			}
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();

				if (inetAddress instanceof Inet4Address){
					return inetAddress;
				}
			}
		}
		//only reaches this point if it could not find anything
		return InetAddress.getLocalHost();
	}
	
	/**
	 * Checks each address instead of interface state, skipping loopback and wildcard ones, and
	 * falls back to the local host address.
	 */
	private InetAddress getBestInetAddressApiLegacy() throws SocketException, UnknownHostException{
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

			NetworkInterface intf = en.nextElement();

			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress() && !inetAddress.isAnyLocalAddress() && inetAddress instanceof Inet4Address) {
					return inetAddress;
				}
			}
		}
		//only reaches this point if it could not find anything
		return InetAddress.getLocalHost();
	}
}
