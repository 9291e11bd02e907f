/*
 * Stand-in for the embedded Wi-Fi module (a device not here): the settings one stand-in device is
 * started with. They fix what the device is (names, chip, firmware, features, the APs it sees); what
 * the app posts later lives in the device's own state.
 */
package com.selneren.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings of a {@link StandInDevice}, set with chained calls, e.g.
 * {@code new StandInSettings().mac("00:1d:c9:00:00:02").ap(StandInAp.parse("Home:6:60:wpa-personal:secret123"))},
 * or from {@code --key=value} arguments with {@link #fromArgs(String[])}. The SSID, host name,
 * system name and uid default to values made from the MAC, so devices with different MACs differ.
 */
public class StandInSettings {

	private int port = 0;
	private String mac = "00:1d:c9:00:00:01";
	private String ssid;
	private String hostName;
	private String name;
	private String chip = "gs2000";
	private String apiVersion = "1.0.0";
	private String wlanVersion = "2.5.1";
	private String gepsVersion = "2.5.1";
	private String appVersion = "1.0.0";
	private boolean concurrent = true;
	private int interfaces = 2;
	private boolean wps = true;
	private boolean time = true;
	private boolean capabilities = true;
	private boolean https = false;
	private final List<StandInAp> aps = new ArrayList<StandInAp>();

	/**
	 * Reads {@code --port=0 --mac=.. --ssid=GS_PROV_.. --host=gs-prov-.. --name=.. --chip=gs2000
	 * --api=1.0.0 --wlan=.. --geps=.. --app=.. --concurrent=true --interfaces=2 --wps=true
	 * --time=true --capabilities=true --https=false} and any number of
	 * {@code --ap=ssid:channel:rssi:security[:password[:wps[:pin]]]}.
	 */
	public static StandInSettings fromArgs(String[] args) {
		StandInSettings s = new StandInSettings();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (!arg.startsWith("--") || eq < 0) {
				throw new IllegalArgumentException("expected --key=value: " + arg);
			}
			String key = arg.substring(2, eq);
			String v = arg.substring(eq + 1);
			switch (key) {
				case "port": s.port(Integer.parseInt(v)); break;
				case "mac": s.mac(v); break;
				case "ssid": s.ssid(v); break;
				case "host": s.hostName(v); break;
				case "name": s.name(v); break;
				case "chip": s.chip(v); break;
				case "api": s.apiVersion(v); break;
				case "wlan": s.wlanVersion(v); break;
				case "geps": s.gepsVersion(v); break;
				case "app": s.appVersion(v); break;
				case "concurrent": s.concurrent(Boolean.parseBoolean(v)); break;
				case "interfaces": s.interfaces(Integer.parseInt(v)); break;
				case "wps": s.wps(Boolean.parseBoolean(v)); break;
				case "time": s.time(Boolean.parseBoolean(v)); break;
				case "capabilities": s.capabilities(Boolean.parseBoolean(v)); break;
				case "https": s.https(Boolean.parseBoolean(v)); break;
				case "ap": s.ap(StandInAp.parse(v)); break;
				default: throw new IllegalArgumentException("unknown option --" + key);
			}
		}
		return s;
	}

	/** 0 takes a free port. */
	public StandInSettings port(int port) { this.port = port; return this; }
	public StandInSettings mac(String mac) { this.mac = mac; return this; }
	public StandInSettings ssid(String ssid) { this.ssid = ssid; return this; }
	public StandInSettings hostName(String hostName) { this.hostName = hostName; return this; }
	/** The system name of config/id. */
	public StandInSettings name(String name) { this.name = name; return this; }
	public StandInSettings chip(String chip) { this.chip = chip; return this; }
	/** The API version document; its major number picks the app's cert upload path. */
	public StandInSettings apiVersion(String apiVersion) { this.apiVersion = apiVersion; return this; }
	public StandInSettings wlanVersion(String wlanVersion) { this.wlanVersion = wlanVersion; return this; }
	public StandInSettings gepsVersion(String gepsVersion) { this.gepsVersion = gepsVersion; return this; }
	public StandInSettings appVersion(String appVersion) { this.appVersion = appVersion; return this; }
	public StandInSettings concurrent(boolean concurrent) { this.concurrent = concurrent; return this; }
	public StandInSettings interfaces(int interfaces) { this.interfaces = interfaces; return this; }
	/** false: prov/wps answers 404. */
	public StandInSettings wps(boolean wps) { this.wps = wps; return this; }
	/** false: time answers 404. */
	public StandInSettings time(boolean time) { this.time = time; return this; }
	/** false: capabilities answers 404. */
	public StandInSettings capabilities(boolean capabilities) { this.capabilities = capabilities; return this; }
	/** true: the device's one port speaks HTTPS (batch mode) instead of HTTP. */
	public StandInSettings https(boolean https) { this.https = https; return this; }
	/** Adds an access point the device sees. */
	public StandInSettings ap(StandInAp ap) { this.aps.add(ap); return this; }

	public int getPort() { return port; }
	public String getMac() { return mac; }
	/** Default {@code GS_PROV_} and the MAC's last three bytes, e.g. GS_PROV_000001. */
	public String getSsid() { return ssid != null ? ssid : "GS_PROV_" + macSuffix().toUpperCase(); }
	/** Default {@code gs-prov-} and the MAC's last three bytes, e.g. gs-prov-000001. */
	public String getHostName() { return hostName != null ? hostName : "gs-prov-" + macSuffix().toLowerCase(); }
	/** Default: the SSID. */
	public String getName() { return name != null ? name : getSsid(); }
	/** The MAC without colons, lower case. */
	public String getUid() { return mac.replace(":", "").toLowerCase(); }
	public String getChip() { return chip; }
	public String getApiVersion() { return apiVersion; }
	public String getWlanVersion() { return wlanVersion; }
	public String getGepsVersion() { return gepsVersion; }
	public String getAppVersion() { return appVersion; }
	public boolean isConcurrent() { return concurrent; }
	public int getInterfaces() { return interfaces; }
	public boolean hasWps() { return wps; }
	public boolean hasTime() { return time; }
	public boolean hasCapabilities() { return capabilities; }
	public boolean isHttps() { return https; }
	public List<StandInAp> getAps() { return Collections.unmodifiableList(aps); }

	private String macSuffix() {
		String hex = getUid();
		return hex.substring(Math.max(0, hex.length() - 6));
	}
}
