package com.selneren.lib.nwutils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

public class GSWifiUtils
{
	private GSWifiUtils()
	{
	}

	/**
	 * Networks are compared by SSID only, with quotes stripped; BSSID is not compared. Both SSIDs
	 * must be non-null.
	 */
	public static boolean areSameWifiNetworks(final WifiInfo wifiInfo, final WifiConfiguration wifiConfig)
	{
		String ssid1 = removeDoubleQuotes(wifiInfo.getSSID());
		String ssid2 = removeDoubleQuotes(wifiConfig.SSID);
		return ssid1.equals(ssid2);
	}

	/**
	 * Strips exactly one pair of quotes, and only when both ends are quotes. For example,
	 * "\"home\"" becomes home, while a single quote character is returned unchanged.
	 */
	public static String removeDoubleQuotes(String string)
	{
		int length = string.length();
		if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"'))
		{
			return string.substring(1, length - 1);
		}
		return string;
	}

	/**
	 * Returns a {@link WifiConfiguration} corresponding to the {@link ScanResult} and the {@code passphrase}
	 * for it.
	 * It converts {@link ScanResult#SSID} to a double quoted string; the {@code passphrase} is double quoted
	 * unless it is a hex key.
	 * In case of WEP, {@code passphrase} is used based on length and hex string.
	 *
	 * @param result     {@link ScanResult} for which configuration to be returned
	 * @param passphrase passphrase or key of the network
	 * @return the configuration for the network
	 */
	public static WifiConfiguration scanResultToWifiConfig(final ScanResult result, final String passphrase)
	{
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = convertToQuotedString(result.SSID);
		wifiConfig.BSSID = result.BSSID;
		switch (getSecurity(result))
		{
			case NONE:
			{
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			break;
			case WEP:
			{
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				// Check for in case if user enters hex string as WEP passphrase
				int length = passphrase.length();
				// A key of 10, 26 or 58 characters made only of hex digits is stored raw; any
				// other key is quoted as text. The passphrase must be non-null here.
				if (((length == 10) || (length == 26) || (length == 58)) && passphrase.matches("[0-9A-Fa-f]*"))
				{
					wifiConfig.wepKeys[0] = passphrase;
				}
				else
				{
					wifiConfig.wepKeys[0] = convertToQuotedString(passphrase);
				}
			}
			break;
			case WPA_PERSONAL:
			{
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				// Only exactly 64 hex digits are used raw; anything else is quoted as a
				// passphrase.
				if (passphrase.matches("[0-9A-Fa-f]{64}"))
				{
					// 64 hexadecimal numbers
					wifiConfig.preSharedKey = passphrase;
				}
				else
				{
					wifiConfig.preSharedKey = convertToQuotedString(passphrase);
				}
			}
			break;
			// Only SSID and BSSID are set here, and the passphrase is ignored.
			case UNKNOWN:
			case WPA_ENTERPRISE:
			{
				// NA
			}
			break;
		}
		return wifiConfig;
	}

	public static String convertToQuotedString(String string)
	{
		return '"' + string + '"';
	}

	public static SecurityMode getSecurity(ScanResult scanResult)
	{
		// The order of checks matters: WEP is tested before PSK, and PSK before EAP, so a string
		// containing both PSK and EAP gives WPA_PERSONAL. This method never returns UNKNOWN.
		return scanResult.capabilities.contains("WEP") ? SecurityMode.WEP
				: scanResult.capabilities.contains("PSK") ? SecurityMode.WPA_PERSONAL
				: scanResult.capabilities.contains("EAP") ? SecurityMode.WPA_ENTERPRISE
				: SecurityMode.NONE;
	}

	public static WifiConfiguration newWifiConfigurationWithSsid(final String ssid)
	{
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = GSWifiUtils.convertToQuotedString(ssid);
		configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return configuration;
	}
}
