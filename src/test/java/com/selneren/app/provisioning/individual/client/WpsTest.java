/*
 * Exercises the WPS rows of the Client tab's first step. Plain push button and PIN end with a
 * closing message and record the WPS mode on the device. Devices started with one interface and an
 * access point get the verified modes instead, which end on a result screen or a failure dialog.
 * pin fills and confirms the WPS PIN dialog. Failure tests stop or protect the device before the
 * PIN is sent and expect the tabs to finish.
 */
package com.selneren.app.provisioning.individual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.IndividualChooseNetworkActivity;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.standin.StandInAp;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;

/** Job 7: WPS push button and PIN, plain and verified, from the first step of the Client tab. */
public class WpsTest extends ClientTabCase {

	/**
	 * Waits for the PIN dialog, types into its edWpsPin field, and confirms with the positive
	 * button.
	 */
	private void pin(String pin) throws InterruptedException {
		Dialog dialog = waitForDialog("WPS PIN");
		type(dialog.getWindow().getDecorView(), R.id.edWpsPin, pin);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void plainPushButtonAndCheckedPin() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:01"));
		ProvisioningTabsActivity tabs = openTabs(device);
		View tab = clientTab(tabs);
		String complete = "The configuration is complete. Your device will connect to the AP through WPS."
				+ " This application will now close.";

		choose(tab, "WPS push button");
		press(waitForDialog("WPS Push Button"), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog(complete), AlertDialog.BUTTON_POSITIVE);
		assertEquals("pbc", device.getWpsMode());
		// Consumes the started activity, so the later waits on the same tabs do not see it.
		assertEquals(IndividualChooseNetworkActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		choose(tab, "WPS PIN");
		pin("1234567");
		// A seven-digit PIN is rejected; the neutral button dismisses the warning.
		press(waitForDialog("WPS PIN must be an 8 digit value"), AlertDialog.BUTTON_NEUTRAL);
		// The mode is still the earlier "pbc", so the rejected PIN never reached the device.
		assertEquals("pbc", device.getWpsMode());
		choose(tab, "WPS PIN");
		pin("12345670");
		waitForDialog(complete);
		assertEquals("pin", device.getWpsMode());
		assertEquals("12345670", device.getWpsPin());
	}

	@Test
	public void verifiedPushButtonShowsTheJoinedNetwork() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:02").interfaces(1)
				.ap(new StandInAp("Office", 11, 50, "wpa-personal", "secret123", true, null)));
		ProvisioningTabsActivity tabs = openTabs(device);

		choose(clientTab(tabs), "WPS push button");
		press(waitForDialog("WPS Push Button"), AlertDialog.BUTTON_POSITIVE);
		waitFor("the result screen", () -> shadowOf(tabs).peekNextStartedActivity() != null);
		Activity result = next(tabs);
		assertEquals("pbc-verify", device.getWpsMode());
		assertEquals("client", device.getMode());
		assertNotNull(findText(root(result), "Office"));
		// The result screen shows the joined SSID and the address the device reports.
		assertNotNull(findText(root(result), "192.168.1.102"));
	}

	@Test
	public void verifiedPinJoinsOnlyWithTheApsPin() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:03").interfaces(1)
				.ap(new StandInAp("Office", 11, 50, "wpa-personal", "secret123", true, "87654321")));
		ProvisioningTabsActivity tabs = openTabs(device);

		choose(clientTab(tabs), "WPS PIN");
		pin("12345670");
		Dialog failed = waitForDialog("Verification failed");
		// The device records the mode and the wrong PIN but stays in limited-ap, because it
		// differs from the access point's PIN "87654321".
		assertEquals("pin-verify", device.getWpsMode());
		assertEquals("12345670", device.getWpsPin());
		assertEquals("limited-ap", device.getMode());
		assertNotNull(findText(failed.getWindow().getDecorView(),
				"Error: Authentication failed. Please verify the password\nReason: Authentication with Office failed"));
		press(failed, AlertDialog.BUTTON_POSITIVE);

		// After the failure the same tab can retry, and the access point's own PIN joins it in
		// client mode.
		choose(clientTab(tabs), "WPS PIN");
		pin("87654321");
		waitFor("the result screen", () -> shadowOf(tabs).peekNextStartedActivity() != null);
		assertEquals("client", device.getMode());
		assertNotNull(findText(root(next(tabs)), "Office"));
	}

	@Test
	public void verifiedPinOnUnreachableDeviceShowsFailure() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:05").interfaces(1)
				.ap(new StandInAp("Office", 11, 50, "wpa-personal", "secret123", true, "87654321")));
		ProvisioningTabsActivity tabs = openTabs(device);

		choose(clientTab(tabs), "WPS PIN");
		// The device is stopped after the row is chosen, so only the PIN submission finds it gone.
		device.stop();
		pin("87654321");
		press(waitForDialog("Could not communicate with the module.\nThe connection was closed.\nPlease try again later."),
				AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void verifiedPinErrorAnswerShowsFailure() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:06").interfaces(1)
				.ap(new StandInAp("Office", 11, 50, "wpa-personal", "secret123", true, "87654321")));
		ProvisioningTabsActivity tabs = openTabs(device);

		// Protected before the row is chosen; the error answer gives a message without the
		// closed-connection line, and the device stays in limited-ap.
		protect(device);
		choose(clientTab(tabs), "WPS PIN");
		pin("87654321");
		press(waitForDialog("Could not communicate with the module.\nPlease try again later."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
		assertEquals("limited-ap", device.getMode());
	}

	@Test
	public void noWpsRowsWithoutWps() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:04").wps(false));
		ListView list = (ListView) clientTab(openTabs(device)).findViewById(android.R.id.list);
		// Without WPS the Client tab's list has two rows, meaning the WPS rows are left out.
		assertEquals(2, list.getCount());
	}
}
