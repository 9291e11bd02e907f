/*
 * Checks WifiUtils on plain Android Wi-Fi objects. It covers the security read from a scan
 * result's capability flags, and how a key is written into a WifiConfiguration built from a scan
 * result, from manual entry or from QR code text that ZXing's WifiResultParser has parsed.
 */
package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.prov.model.SecurityMode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.result.WifiResultParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;

/** The rules jobs 1 and 2 rest on: a network's security and how its key is written for the phone. */
public class WifiRulesTest extends AppTestCase {

	/**
	 * Sixty-four hex digits, the key form the asserts expect to pass through unquoted.
	 */
	private static final String HEX64 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

	@Test
	public void securityOfScannedNetworks() {
		assertEquals(SecurityMode.WEP, WifiUtils.getSecurity(ap("[WEP][ESS]")));
		// A network that advertises both WPA and WPA2 PSK flags still counts as one mode,
		// WPA_PERSONAL.
		assertEquals(SecurityMode.WPA_PERSONAL, WifiUtils.getSecurity(ap("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]")));
		assertEquals(SecurityMode.WPA_ENTERPRISE, WifiUtils.getSecurity(ap("[WPA2-EAP-CCMP][ESS]")));
		assertEquals(SecurityMode.NONE, WifiUtils.getSecurity(ap("[ESS]")));
		assertTrue(WifiUtils.isCompatibleAccessPoint(ap("[WEP][ESS]")));
	}

	@Test
	public void hexKeysAreRawAndOtherKeysQuoted() {
		// Quoting depends on length as well as on the characters: ten hex digits are kept raw,
		// while "abcde" is all hex digits yet only five long, so it gets quotes.
		assertEquals(HEX64, WifiUtils.scanResultToWifiConfig(ap("[WPA2-PSK-CCMP][ESS]"), HEX64).preSharedKey);
		assertEquals("0123456789", WifiUtils.scanResultToWifiConfig(ap("[WEP][ESS]"), "0123456789").wepKeys[0]);
		assertEquals("\"abcde\"", WifiUtils.scanResultToWifiConfig(ap("[WEP][ESS]"), "abcde").wepKeys[0]);
		// A hidden network typed by hand with 26 hex digits keeps the key raw and allows SHARED
		// authentication.
		WifiConfiguration hidden = WifiUtils.createManualWifiConfig("Lab", SecurityMode.WEP, "abcdef0123456789abcdef0123");
		assertEquals("abcdef0123456789abcdef0123", hidden.wepKeys[0]);
		assertTrue(hidden.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
	}

	@Test
	public void securityOfQrCodes() {
		// For a "nopass" code, open key management is set and no PSK or WEP key is filled in.
		WifiConfiguration open = qr("WIFI:S:Cafe;T:nopass;;");
		assertEquals("\"Cafe\"", open.SSID);
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(open.preSharedKey);
		assertNull(open.wepKeys[0]);
		// A WEP code puts the key into slot 0, quoted, with key management left at NONE.
		WifiConfiguration wep = qr("WIFI:S:Old;T:WEP;P:abcde;;");
		assertEquals("\"abcde\"", wep.wepKeys[0]);
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		WifiConfiguration wpa = qr("WIFI:S:Lab;T:WPA2;P:" + HEX64 + ";;");
		assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(HEX64, wpa.preSharedKey);
	}

	private static ScanResult ap(String capabilities) {
		// Only the capabilities vary; the SSID, BSSID, level and frequency are fixed, so each
		// assert depends on the flags alone.
		return ShadowScanResult.newInstance("Net", "00:1d:c9:01:00:09", capabilities, -50, 2437);
	}

	/** Reads a QR code's text as the home screen does. */
	private static WifiConfiguration qr(String text) {
		// The cast holds only for text that the parser reads as a WIFI: code.
		return WifiUtils.qrCodeResultToWifiConfig((WifiParsedResult) WifiResultParser.parseResult(
				new Result(text, null, null, BarcodeFormat.QR_CODE)));
	}
}
