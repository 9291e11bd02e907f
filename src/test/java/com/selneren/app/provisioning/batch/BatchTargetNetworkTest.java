/*
 * Covers the target step when no target network is in range at first, so Next stays disabled until
 * a WEP network appears after Rescan. The test checks the WEP key format, the chosen key slot, the
 * warning dialog shown because the phone is on no network, and the summary rows. After the batch
 * it inspects the phone's saved WifiConfiguration, which should hold the key in the chosen slot,
 * with the phone connected to the WEP network.
 */
package com.selneren.app.provisioning.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.selneren.app.provisioning.R;
import com.selneren.standin.ShadowWifiRadio;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The target network step: no network to choose yet, a WEP target joined to verify, and a phone on another network. */
public class BatchTargetNetworkTest extends BatchTestCase {

	@Test
	public void wepTargetFoundByRescan() throws Exception {
		device(1);
		Activity wizard = launch(BATCH);
		waitFor("the device list", () -> wizard.findViewById(R.id.listUnprovisioned).isShown());
		shadowOf(wizard).clickMenuItem(R.id.action_select_all);
		View next = wizard.findViewById(R.id.btnNext);
		click(next);
		Spinner targets = wizard.findViewById(R.id.spinnerAccessPoints);
		waitFor("the target step", () -> targets.isShown());
		// addTarget is never called here, so the target spinner has nothing to offer and Next is
		// not clickable.
		assertFalse(next.isClickable());

		ShadowWifiRadio.addAccessPoint("Lab6wep", "00:1d:c9:06:ff:02", "[WEP][ESS]", -60, 2412);
		shadowOf(wizard).clickMenuItem(R.id.action_rescan);
		waitFor("the WEP network", () -> findText(root(wizard), "Lab6wep") != null);
		// Once a target can be chosen, Next becomes clickable.
		assertTrue(next.isClickable());
		EditText key = wizard.findViewById(R.id.etPassword);
		// Sixteen hex digits is neither 10 nor 26, so the key is rejected.
		key.setText("0123456789abcdef");
		click(next);
		assertEquals("A WEP key is 10 or 26 hexadecimal digits (0-9, A-F)", String.valueOf(key.getError()));
		// Ten hex digits pass; spinner position 1 is the second slot, which the summary shows as 2
		// and the saved configuration stores at wepKeys[1].
		key.setText("0123456789");
		((Spinner) wizard.findViewById(R.id.spinnerWepKeyIndex)).setSelection(1);
		click(next);
		// The phone is on no network, so the app warns before the summary.
		press(waitForDialog("Continue anyway"), AlertDialog.BUTTON_NEUTRAL);
		for (String shown : new String[] { "Lab6wep", "WEP", "2" })
			assertNotNull(shown, findText(root(wizard), shown));
		ListView summary = wizard.findViewById(android.R.id.list);
		// Selecting the last row scrolls the summary to its end, and idle lays out the lower rows
		// before they are searched.
		summary.setSelection(summary.getCount() - 1);
		idle();
		for (String shown : new String[] { "open", "(hidden)" })
			assertNotNull(shown, findText(root(wizard), shown));

		// To verify, the phone joins the target with the key in the chosen slot, sending with it.
		click(wizard, "Finish");
		runServices();
		// The progress screen is built from the intent the wizard started.
		Activity progress = Robolectric.buildActivity(BatchProgressActivity.class,
				shadowOf(wizard).getNextStartedActivity()).setup().get();
		await("completed", 90, () -> findText(root(progress), "Provisioning completed") != null);
		WifiManager wifi = (WifiManager) progress.getSystemService(Context.WIFI_SERVICE);
		// Only the saved entry for Lab6wep is checked; WifiConfiguration keeps SSIDs in quotes.
		for (WifiConfiguration joined : wifi.getConfiguredNetworks())
			if (joined.SSID.equals("\"Lab6wep\"")) {
				assertEquals("0123456789", joined.wepKeys[1]);
				// wepTxKeyIndex 1 means the phone sends with the slot it stored the key in.
				assertEquals(1, joined.wepTxKeyIndex);
			}
		assertEquals("\"Lab6wep\"", wifi.getConnectionInfo().getSSID());
	}
}
