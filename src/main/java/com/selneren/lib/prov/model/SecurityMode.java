/*
 * Lists security modes with their text names and maps text back to a mode.
 */
package com.selneren.lib.prov.model;

public enum SecurityMode {

	NONE("none"), WPA_PERSONAL("wpa-personal"), WPA_ENTERPRISE("wpa-enterprise"),
    WEP("wep"),
    UNKNOWN("unknown");

	private final String mode;

	private SecurityMode(final String mode) {
		this.mode = mode;
	}

	public String mode() {
		return mode;
	}

	/**
	 * Lowercases the text and checks whether it contains each name, in declaration order.
	 * "WPA-Personal" therefore gives WPA_PERSONAL, while "wpa2-personal" matches no name. Null or
	 * unmatched text gives UNKNOWN.
	 */
	public static SecurityMode getByMode(String mode) {
		for (SecurityMode s : SecurityMode.values()) {
			if (mode != null && mode.toLowerCase().contains(s.mode())) {
				return s;
			}
		}
		return UNKNOWN;
	}
}
