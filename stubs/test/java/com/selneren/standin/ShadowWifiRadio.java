/*
 * Stands in for the phone's Wi-Fi radio under Robolectric. It is a shadow of WifiManager, with a
 * nested shadow of ConnectivityManager for the network callbacks. It scans a list of access
 * points, joins the network the app enables and switches Wi-Fi on and off, and it sends the
 * broadcasts a phone sends for each of these. Its DHCP address is always 127.0.0.1, so anything
 * the app binds to that address stays on this machine.
 *
 * Use: @Config(shadows = {ShadowWifiRadio.class, ShadowWifiRadio.Connectivity.class})
 */
package com.selneren.standin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state belongs to the phone, not to one WifiManager: every context may get its own
 * WifiManager, but all of them share one radio. A new test (a new application) gets a new radio.
 */
@Implements(WifiManager.class)
public class ShadowWifiRadio extends ShadowWifiManager {

    /** 127.0.0.1 as DhcpInfo stores it, with the first octet in the low byte. */
    private static final int LOCALHOST = 0x0100007f;

    private static Radio sRadio;

    private static class Radio {
        final Application app = RuntimeEnvironment.getApplication();
        final List<ScanResult> accessPoints = new ArrayList<>();
        final Map<Integer, WifiConfiguration> savedNetworks = new LinkedHashMap<>();
        int nextNetworkId;
        int wifiState = WifiManager.WIFI_STATE_ENABLED;
        boolean wantEnabled = true;
        boolean scansThrottled;
        /** Null while the phone is on no network. */
        WifiInfo connection;
    }

    private static Radio radio() {
        if (sRadio == null || sRadio.app != RuntimeEnvironment.getApplication()) {
            sRadio = new Radio();
            // A phone always holds the sticky WIFI_STATE_CHANGED_ACTION, so a receiver hears the
            // current state as soon as it registers.
            sendState(WifiManager.WIFI_STATE_ENABLED);
        }
        return sRadio;
    }

    public ShadowWifiRadio() {
        if (RuntimeEnvironment.getApplication() != null) {
            radio();
        }
    }

    /**
     * Adds an access point to what a scan finds. capabilities as Android writes them, e.g. "[ESS]"
     * for an open network or "[WPA2-PSK-CCMP][ESS]"; level in dBm, frequency in MHz.
     */
    public static ScanResult addAccessPoint(String ssid, String bssid, String capabilities,
            int level, int frequency) {
        ScanResult result = ShadowScanResult.newInstance(ssid, bssid, capabilities, level,
                frequency);
        radio().accessPoints.add(result);
        return result;
    }

    /**
     * Puts the phone on the network with this SSID (unquoted) at once, e.g. to start on a module's
     * GS_PROV_ network, and tells the app as a phone does.
     */
    public static void connectTo(String ssid, String bssid) {
        associate(ssid, bssid, -1);
    }

    /**
     * While throttled, as a phone throttles apps that scan often, startScan is refused and no
     * results come.
     */
    public static void throttleScans(boolean throttled) {
        radio().scansThrottled = throttled;
    }

    private static boolean isEnabled() {
        return radio().wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * As on a phone the change comes later, as ENABLING then ENABLED (or DISABLING then DISABLED).
     * Switching off keeps the association, as a phone rejoins its network when switched on again.
     */
    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        radio().wantEnabled = enabled;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                boolean on = radio().wantEnabled;
                int target = on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
                if (radio().wifiState != target) {
                    sendState(on ? WifiManager.WIFI_STATE_ENABLING
                            : WifiManager.WIFI_STATE_DISABLING);
                    sendState(target);
                }
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean isWifiEnabled() {
        return isEnabled();
    }

    @Implementation
    @Override
    protected int getWifiState() {
        return radio().wifiState;
    }

    @Implementation
    @Override
    protected boolean startScan() {
        if (!isEnabled() || radio().scansThrottled) {
            return false;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                        .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        return isEnabled() ? new ArrayList<>(radio().accessPoints) : new ArrayList<ScanResult>();
    }

    @Implementation
    @Override
    protected List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> networks = new ArrayList<>();
        for (WifiConfiguration config : radio().savedNetworks.values()) {
            networks.add(new WifiConfiguration(config));
        }
        return networks;
    }

    @Implementation
    @Override
    protected int addNetwork(WifiConfiguration config) {
        if (config == null) {
            return -1;
        }
        Radio radio = radio();
        WifiConfiguration saved = new WifiConfiguration(config);
        saved.networkId = radio.nextNetworkId++;
        radio.savedNetworks.put(saved.networkId, saved);
        return saved.networkId;
    }

    @Implementation
    @Override
    protected int updateNetwork(WifiConfiguration config) {
        if (config == null || !radio().savedNetworks.containsKey(config.networkId)) {
            return -1;
        }
        radio().savedNetworks.put(config.networkId, new WifiConfiguration(config));
        return config.networkId;
    }

    /**
     * With attemptConnect the phone joins the network a moment later, if Wi-Fi is on. The network
     * is found by its SSID, or by its BSSID when the configuration has no SSID.
     */
    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        final WifiConfiguration config = radio().savedNetworks.get(netId);
        if (config == null) {
            return false;
        }
        if (attemptConnect) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isEnabled()) {
                        join(config);
                    }
                }
            });
        }
        return true;
    }

    /** The phone is already joining the network enableNetwork asked for. */
    @Implementation
    @Override
    protected boolean reconnect() {
        return isEnabled();
    }

    @Implementation
    @Override
    protected WifiInfo getConnectionInfo() {
        WifiInfo connection = radio().connection;
        return connection != null ? connection : ShadowWifiInfo.newInstance();
    }

    /** Always 127.0.0.1, so that an address taken from here never reaches another interface. */
    @Implementation
    @Override
    protected DhcpInfo getDhcpInfo() {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = LOCALHOST;
        dhcpInfo.gateway = LOCALHOST;
        dhcpInfo.netmask = 0x000000ff;
        return dhcpInfo;
    }

    private static void join(WifiConfiguration config) {
        String ssid = config.SSID == null ? null : config.SSID.replaceAll("^\"(.*)\"$", "$1");
        String bssid = config.BSSID;
        for (ScanResult ap : radio().accessPoints) {
            if (ssid == null && ap.BSSID.equalsIgnoreCase(bssid)) {
                ssid = ap.SSID;
            }
            if (bssid == null && ap.SSID.equals(ssid)) {
                bssid = ap.BSSID;
            }
        }
        if (ssid != null) {
            associate(ssid, bssid, config.networkId);
        }
    }

    /**
     * Sets the connection info, makes ConnectivityManager report a connected Wi-Fi network (which
     * calls onAvailable on matching network callbacks) and broadcasts the connected state.
     */
    private static void associate(String ssid, String bssid, int networkId) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowWifiInfo = Shadow.extract(wifiInfo);
        shadowWifiInfo.setSSID(ssid);
        shadowWifiInfo.setBSSID(bssid);
        shadowWifiInfo.setNetworkId(networkId);
        shadowWifiInfo.setSupplicantState(SupplicantState.COMPLETED);
        shadowWifiInfo.setInetAddress(InetAddress.getLoopbackAddress());
        for (ScanResult ap : radio().accessPoints) {
            if (ap.SSID.equals(ssid)) {
                shadowWifiInfo.setRssi(ap.level);
                shadowWifiInfo.setFrequency(ap.frequency);
            }
        }
        radio().connection = wifiInfo;

        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity =
                Shadow.extract(app().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(networkInfo);
        connectivity.addNetwork(wifiNetwork(), networkInfo);
        connectivity.setNetworkCapabilities(wifiNetwork(), wifiCapabilities());

        app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo)
                .putExtra(WifiManager.EXTRA_BSSID, bssid));
    }

    private static void sendState(int state) {
        Radio radio = radio();
        int previous = radio.wifiState;
        radio.wifiState = state;
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
    }

    private static Network wifiNetwork() {
        return ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
    }

    private static NetworkCapabilities wifiCapabilities() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        ShadowNetworkCapabilities shadowCapabilities = Shadow.extract(capabilities);
        shadowCapabilities.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowCapabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowCapabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        shadowCapabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        shadowCapabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowCapabilities.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        return capabilities;
    }

    private static Application app() {
        return radio().app;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * As on a phone, a network callback registered while the phone is on Wi-Fi hears onAvailable
     * for that network at once.
     */
    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {

        @Implementation
        @Override
        protected void registerNetworkCallback(NetworkRequest request,
                ConnectivityManager.NetworkCallback networkCallback, Handler handler) {
            super.registerNetworkCallback(request, networkCallback, handler);
            if (radio().connection != null) {
                setNetworkCapabilities(wifiNetwork(), wifiCapabilities());
            }
        }
    }
}
