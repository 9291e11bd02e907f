/*
 * Stateless helpers that turn raw network values into display text: they format a packed IPv4
 * integer, map security description strings to SecurityMode, build labels for security types and
 * strip prefixes from service names. Every method that takes a string calls methods on it, so a
 * null argument throws NullPointerException.
 */
package com.selneren.app.provisioning;

import com.selneren.lib.prov.model.SecurityMode;

public class StringHelper {
	public static String displayIpAddress(int ip) {
		int octet1 = ip & 0xFF;
		int octet2 = ip >> 8 & 0xFF;
		int octet3 = ip >> 16 & 0xFF;
		int octet4 = ip >> 24 & 0xFF;
		return String.format("%d.%d.%d.%d", octet1, octet2, octet3, octet4);
	}

	/**
	 * The check is case-sensitive: "[WPA2-PSK-CCMP]" gives WPA_PERSONAL and "wpa-personal"
	 * matches, but a lower-case "wpa-psk" gives NONE. WPA is tested before WEP, and WPA_ENTERPRISE
	 * is never returned.
	 */
	public static SecurityMode resolveSecurityMode(String strSecurity) {
		SecurityMode returnValue = SecurityMode.NONE;
		if (strSecurity.contains("wpa-personal")
				|| (strSecurity.contains("WPA") && strSecurity.contains("PSK"))) {
			returnValue = SecurityMode.WPA_PERSONAL;
		} else if (strSecurity.contains("wep") || strSecurity.contains("WEP")) {
			returnValue = SecurityMode.WEP;
		}

		return returnValue;
	}

	public static String getSecurityDisplayString(String strSecurity) {
		StringBuilder msg = new StringBuilder();
		// The check ignores case, and IBSS is tested first, so "[WPA2-PSK][IBSS]" shows as "AdHoc
		// Network".
		if (strSecurity.toUpperCase().contains("IBSS")) {
			msg.append("AdHoc Network");
		} else if (strSecurity.toUpperCase().contains("WPA")) {
			msg.append("Secured with WPA/WPA2 Personal");
		} else if (strSecurity.toUpperCase().contains("WEP")) {
			msg.append("Secured with WEP");
		} else {
			msg.append("Open Network");
		}
		return msg.toString();
	}

	public static String getSecurityDisplayString(SecurityMode security) {
		String s = "";
		switch (security) {
		case NONE:
			s = "Open Network";
			break;
		case WPA_PERSONAL:
			s = "Secured with WPA/WPA2 Personal";
			break;
		case WPA_ENTERPRISE:
			s = "Secured with WPA/WPA2 Enterprise";
			break;
		case WEP:
			s = "Secured with WEP";
			break;
		default:
			s = "Unknown or unsupported security";
			break;
		}

		return s;
	}

	/**
	 * "gs_prov_node" becomes "gs_node". Each replace makes a single pass, so "a___b" ends as
	 * "a__b".
	 */
	public static String extractNodeNameFromServiceName(String nodeName) {
		String extractedNodeName = nodeName;
		if (nodeName.contains("_prov_")) {
			extractedNodeName = nodeName.replace("_prov_", "_");
		}
		if (extractedNodeName.contains("__")) {
			extractedNodeName = extractedNodeName.replace("__", "_");
		}
		return extractedNodeName;
	}

	public static String extractIpAddressFromServiceName(String ipAddress) {
		if (ipAddress.contains("http")) {
			String[] splits = ipAddress.split("http://");
			if (splits.length > 1) {
				ipAddress = splits[1];
			}
		}
		return ipAddress;
	}
}
