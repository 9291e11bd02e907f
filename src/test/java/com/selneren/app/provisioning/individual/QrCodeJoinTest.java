package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.standin.ShadowWifiRadio;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the user joins a network by scanning its Wi-Fi QR code. */
public class QrCodeJoinTest extends AppTestCase {

	@Test
	public void wifiQrCodeJoinsItsNetwork() throws Exception {
		Activity home = scanFromHome("WIFI:S:Lab;T:WPA;P:labpass99;;");
		waitFor("the node list", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(IndividualLauncherActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		WifiConfiguration saved = ChooseNetworkTest.wifi(home).getConfiguredNetworks().get(0);
		assertEquals("\"Lab\"", saved.SSID);
		assertEquals("\"labpass99\"", saved.preSharedKey);
		assertEquals("\"Lab\"", ChooseNetworkTest.wifi(home).getConnectionInfo().getSSID());
	}

	@Test
	public void otherCodeIsNotValid() throws Exception {
		Activity home = scanFromHome("http://example.com/");
		assertEquals("Not valid WIFI SSID", ShadowToast.getTextOfLatestToast());
		assertTrue(ChooseNetworkTest.wifi(home).getConfiguredNetworks().isEmpty());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Opens the home screen with a barcode scanner app installed, presses "QR code" and returns
	 * what the scanner read to the app, as the phone does.
	 */
	private Activity scanFromHome(String contents) throws Exception {
		// The header with "QR code" is part of the scan list, so some network is in range.
		ShadowWifiRadio.addAccessPoint("Home", "00:1d:c9:01:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2462);
		Activity home = launch(HOME);
		ComponentName scanner = new ComponentName("com.google.zxing.client.android",
				"com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(scanner, filter);
		click(home, "QR code");
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).clearNextStartedActivities();
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		idle();
		return home;
	}
}
