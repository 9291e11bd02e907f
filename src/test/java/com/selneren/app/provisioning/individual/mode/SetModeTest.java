/*
 * Exercises the Mode tab, reached through modeList at tab index 3. Its list offers the modes the
 * device allows, with the current one checked. Set mode asks for confirmation. A confirmed set
 * either shows SET and records the new mode on the device, or, when the device is stopped or
 * protected, shows a failure and finishes the tabs.
 */
package com.selneren.app.provisioning.individual.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;

/** Job 11: the Mode tab sets the device's mode of operation. */
public class SetModeTest extends AppTestCase {

	/**
	 * The message shown once the device has taken the new mode.
	 */
	private static final String SET = "The mode has been set. Please re-connect to the device using your new wireless settings.";

	@Test
	public void dualInterfaceDeviceIsSetToConcurrent() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:06"));
		ProvisioningTabsActivity tabs = openTabs(device);
		ListView modes = modeList(tabs);
		// Default settings give a single row, Concurrent, already checked.
		assertEquals(1, modes.getCount());
		assertEquals("Concurrent (client and limited AP)", modes.getItemAtPosition(modes.getCheckedItemPosition()));
		click(tabs, "Set mode");
		press(waitForDialog("Confirmation"), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog(SET), AlertDialog.BUTTON_POSITIVE);
		assertEquals("concurrent", device.getMode());
		// next takes the activity started after the message; it must already be finishing.
		assertTrue(next(tabs).isFinishing());
	}

	@Test
	public void singleInterfaceDeviceOffersClientAndLimitedApAndCancelKeepsMode() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:07").interfaces(1));
		ProvisioningTabsActivity tabs = openTabs(device);
		ListView modes = modeList(tabs);
		// One interface gives two rows, with Limited AP checked as the current mode.
		assertEquals(2, modes.getCount());
		assertEquals("Limited AP", modes.getItemAtPosition(modes.getCheckedItemPosition()));
		// Row 0 is the one the device ends up set to, "client".
		modes.setItemChecked(0, true);
		click(tabs, "Set mode");
		press(waitForDialog("Confirmation"), AlertDialog.BUTTON_NEGATIVE);
		// Declining the confirmation leaves the mode unchanged.
		assertEquals("limited-ap", device.getMode());
		click(tabs, "Set mode");
		press(waitForDialog("Confirmation"), AlertDialog.BUTTON_POSITIVE);
		waitForDialog(SET);
		assertEquals("client", device.getMode());
	}

	@Test
	public void unreachableDeviceShowsFailureAndClosesTabs() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:08"));
		ProvisioningTabsActivity tabs = openTabs(device);
		// The tab is loaded while the device still answers, so only the set request fails.
		modeList(tabs);
		device.stop();
		click(tabs, "Set mode");
		press(waitForDialog("Confirmation"), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog("Could not communicate with the module.\nThe connection was closed.\nPlease try again later."),
				AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void errorAnswerShowsFailureAndClosesTabs() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:0b"));
		ProvisioningTabsActivity tabs = openTabs(device);
		modeList(tabs);
		// Protecting after the tab has loaded means only the set request gets the error answer.
		protect(device);
		click(tabs, "Set mode");
		press(waitForDialog("Confirmation"), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog("Could not communicate with the module.\nPlease try again later."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
		assertEquals("limited-ap", device.getMode());
	}

	private ListView modeList(ProvisioningTabsActivity tabs) throws InterruptedException {
		View mode = tab(tabs, 3).getView();
		return (ListView) mode.findViewById(android.R.id.list);
	}
}
