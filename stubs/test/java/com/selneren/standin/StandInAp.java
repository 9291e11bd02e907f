/*
 * Stand-in for the embedded Wi-Fi module (a device not here): one access point that the stand-in
 * device "sees" around it. Its AP list answer and its verified submits are worked out from these.
 */
package com.selneren.standin;

/**
 * An access point in range of a {@link StandInDevice}. Written as
 * {@code ssid:channel:rssi:security[:password[:wps[:pin]]]}, e.g. {@code Home:6:60:wpa-personal:secret123}
 * (the SSID cannot hold a colon). rssi is the magnitude (60 means -60 dBm), as the device sends it.
 * security is one of none, wpa-personal, wpa-enterprise, wep. An empty password means the device
 * does not check the password on a verified submit. The flag {@code wps} marks an AP that offers WPS;
 * pin is the WPS PIN entered at that AP, the one a verified WPS PIN submit must post to join it.
 */
public class StandInAp {

	private final String ssid;
	private final int channel;
	private final int rssi;
	private final String security;
	private final String password;
	private final boolean wps;
	private final String pin;

	public StandInAp(String ssid, int channel, int rssi, String security, String password, boolean wps, String pin) {
		this.ssid = ssid;
		this.channel = channel;
		this.rssi = rssi;
		this.security = security;
		this.password = password == null ? "" : password;
		this.wps = wps;
		this.pin = pin == null ? "" : pin;
	}

	/** Reads {@code ssid:channel:rssi:security[:password[:wps[:pin]]]}. */
	public static StandInAp parse(String spec) {
		String[] f = spec.split(":", -1);
		if (f.length < 4) {
			throw new IllegalArgumentException("AP must be ssid:channel:rssi:security[:password[:wps[:pin]]]: " + spec);
		}
		return new StandInAp(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
				f.length > 4 ? f[4] : "", f.length > 5 && "wps".equalsIgnoreCase(f[5]), f.length > 6 ? f[6] : "");
	}

	public String getSsid() {
		return ssid;
	}

	public int getChannel() {
		return channel;
	}

	public int getRssi() {
		return rssi;
	}

	public String getSecurity() {
		return security;
	}

	public String getPassword() {
		return password;
	}

	public boolean hasWps() {
		return wps;
	}

	public String getPin() {
		return pin;
	}

	/** "2.4GHz" up to channel 14, else "5GHz" (the band names the app's channel lists use). */
	public String getBand() {
		return channel > 14 ? "5GHz" : "2.4GHz";
	}

	/** A locally administered BSSID made from the SSID, the same on every run. */
	public String getBssid() {
		int h = ssid.hashCode();
		return String.format("02:5e:%02x:%02x:%02x:%02x", (h >>> 24) & 0xff, (h >>> 16) & 0xff, (h >>> 8) & 0xff,
				h & 0xff);
	}
}
