/*
 * Tests the Client tab in client mode against a StandInDevice. Values come either from the
 * module's AP scan or from the manual form. Each route goes Next to a summary and then Finish to a
 * dialog; in that dialog Later is the negative button and Apply the positive one. The scan route
 * also uses the action bar's Filter and Rescan items, which menu drives by building and preparing
 * the tabs' menu before selecting an item. The test of bad input checks one field at a time, using
 * a rejected that asserts the form is still shown with an error.
 */
package com.selneren.app.provisioning.individual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.IndividualChooseNetworkActivity;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.standin.StandInAp;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Job 5: the client tab in client mode, from the module's AP scan and by hand. */
public class ClientModeTest extends ClientSummaryCase {

	@Test
	public void scanFilterRescanAndLaterSavesClient() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:03:00:01").interfaces(1).concurrent(false)
				.ap(StandInAp.parse("Cafe:11:70:none")).ap(StandInAp.parse("Home:6:60:wpa-personal:secret123")));
		ProvisioningTabsActivity tabs = openTabs(device);
		View client = clientTab(tabs);
		choose(client, SCAN);
		Spinner aps = (Spinner) client.findViewById(R.id.spinnerAccessPoints);
		waitFor("the scan list", () -> aps.getCount() == 2);

		menu(tabs, R.id.action_filter);
		Dialog filter = waitForDialog("Filter");
		View form = filter.getWindow().getDecorView();
		EditText scanTime = (EditText) form.findViewById(R.id.filter_scan_time);
		// The filter form fills from the device after it opens; 150 is the scan time the device
		// reports, so this waits for that load before editing.
		waitFor("the scan params", () -> "150".equals(scanTime.getText().toString()));
		((Spinner) form.findViewById(R.id.filter_channel)).setSelection(6);
		type(form, R.id.filter_scan_time, "300");
		type(form, R.id.filter_scan_delay, "40");
		// Lab is added before OK, so the scan run by the filter finds 3 APs.
		device.getSettings().ap(StandInAp.parse("Lab:1:80:none"));
		press(filter, AlertDialog.BUTTON_POSITIVE);
		waitFor("the scan after the filter", () -> aps.getCount() == 3);
		// Position 6 of the channel spinner gave scan channel 6; the time and delay are sent as
		// typed.
		assertEquals(6, device.getScanChannel());
		assertEquals(300, device.getScanTime());
		assertEquals(40, device.getScanDelay());

		// Shop is added before Rescan so that a fourth entry shows that a new scan ran.
		device.getSettings().ap(StandInAp.parse("Shop:3:85:none"));
		menu(tabs, R.id.action_rescan);
		waitFor("the rescan", () -> aps.getCount() == 4);
		// Position 1 is Home, the WPA Personal network on channel 6, so the summary below shows
		// that network's values.
		aps.setSelection(1);
		idle();
		assertEquals("WPA Personal", ((Spinner) client.findViewById(R.id.security_spinner)).getSelectedItem());
		type(client, R.id.wep_hex_key_value, "secret123");
		next(client);
		assertEquals("SSID=Home\nChannel=6\nSecurity=WPA Personal\nPassword=(hidden)\n", rows(client, '\n'));

		next(client);
		// Later saves the client settings without switching modes, so the device stays in
		// limited-ap.
		press(waitForDialog("Later"), AlertDialog.BUTTON_NEGATIVE);
		Dialog saved = waitForDialog("OK");
		assertEquals("The configuration has been saved. It takes effect the next time the module starts.",
				shadowOf((AlertDialog) saved).getMessage().toString());
		assertEquals("Home", device.getClientSsid());
		assertEquals("wpa-personal", device.getClientSecurity());
		assertEquals("secret123", device.getClientPassword());
		// The channel comes from the scanned AP, not from a field on the form.
		assertEquals("6", device.getValue("network", "client", "wireless", "channel"));
		assertEquals("limited-ap", device.getMode());
	}

	@Test
	public void filterWithAnEmptyFieldCancels() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:03:00:04").interfaces(1).concurrent(false)
				.ap(StandInAp.parse("Cafe:11:70:none")));
		ProvisioningTabsActivity tabs = openTabs(device);
		View client = clientTab(tabs);
		choose(client, SCAN);
		Spinner aps = (Spinner) client.findViewById(R.id.spinnerAccessPoints);
		waitFor("the scan list", () -> aps.getCount() == 1);

		menu(tabs, R.id.action_filter);
		Dialog filter = waitForDialog("Filter");
		View form = filter.getWindow().getDecorView();
		EditText scanTime = (EditText) form.findViewById(R.id.filter_scan_time);
		waitFor("the scan params", () -> "150".equals(scanTime.getText().toString()));
		// An empty scan time closes the dialog without sending anything: the device keeps its 150
		// and 20, even though a delay of 40 was typed.
		type(form, R.id.filter_scan_time, "");
		type(form, R.id.filter_scan_delay, "40");
		press(filter, AlertDialog.BUTTON_POSITIVE);
		assertFalse(filter.isShowing());
		assertEquals(150, device.getScanTime());
		assertEquals(20, device.getScanDelay());
	}

	@Test
	public void manualStaticIpApplySetsModeClient() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:03:00:02").interfaces(1).concurrent(false));
		// The stored client password is prefilled on the manual form, as the next assert shows.
		post(device, "config/network", "<network><client><wireless><ssid>Bergblick</ssid><security>wpa-personal</security>"
				+ "<password>Alpenrose77</password></wireless></client></network>");
		ProvisioningTabsActivity tabs = openTabs(device);
		View client = clientTab(tabs);
		choose(client, MANUAL);
		assertEquals("Alpenrose77", text(client, R.id.wep_hex_key_value));
		type(client, R.id.network_ssid_value, "Office");
		((Spinner) client.findViewById(R.id.security_spinner)).setSelection(1);
		// Idling after the security change lets the form update for WEP before the key index and
		// authentication spinners are set.
		idle();
		((Spinner) client.findViewById(R.id.key_index_spinner)).setSelection(1);
		((Spinner) client.findViewById(R.id.wep_authmode_spinner)).setSelection(1);
		// Position 1 of each spinner gives key index 2 and shared authentication; position 11 of
		// the channel spinner gives channel 11.
		type(client, R.id.wep_hex_key_value, "0123456789");
		((Spinner) client.findViewById(R.id.channel_edit)).setSelection(11);
		click(client.findViewById(R.id.rbStatic));
		type(client, R.id.edClientIp, "192.168.1.50");
		type(client, R.id.edClientSnmask, "255.255.255.0");
		type(client, R.id.edClientGateway, "192.168.1.1");
		type(client, R.id.edClientDnsAddress, "192.168.1.2");
		next(client);
		assertEquals("SSID=Office\nChannel=11\nSecurity=WEP\nWEP key index=2\nWEP authentication=shared\n"
				+ "Password=(hidden)\nIP address=192.168.1.50\nSubnet mask=255.255.255.0\nGateway=192.168.1.1\n"
				+ "DNS server=192.168.1.2\n", rows(client, '\n'));

		next(client);
		// Apply, the positive button, switches the device to client mode; the OK dialog names the
		// network the phone will join.
		press(waitForDialog("Apply"), AlertDialog.BUTTON_POSITIVE);
		Dialog applied = waitForDialog("OK");
		assertEquals("The configuration is complete. This mobile device will now connect to Office",
				shadowOf((AlertDialog) applied).getMessage().toString());
		assertEquals("client", device.getMode());
		assertEquals("Office", device.getClientSsid());
		assertEquals("wep", device.getClientSecurity());
		// The key is stored behind its index: index 2 and key 0123456789 become "2:0123456789".
		assertEquals("2:0123456789", device.getClientPassword());
		assertEquals("shared", device.getValue("network", "client", "wireless", "wepauth"));
		assertEquals("11", device.getValue("network", "client", "wireless", "channel"));
		assertEquals("static", device.getValue("network", "client", "ip", "ip_type"));
		assertEquals("192.168.1.50", device.getValue("network", "client", "ip", "ip_addr"));
		press(applied, AlertDialog.BUTTON_POSITIVE);
		// After OK the app returns to the network chooser, since the module has left its own AP.
		assertEquals(IndividualChooseNetworkActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	/** Next stays on the form, with the error on the field, for each input the form checks. */
	@Test
	public void nextRejectsBadInputs() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:03:00:03"));
		View client = clientTab(openTabs(device));
		choose(client, MANUAL);
		Spinner security = (Spinner) client.findViewById(R.id.security_spinner);
		// The SSID is still empty, so this is the first field rejected.
		rejected(client, R.id.network_ssid_value);
		type(client, R.id.network_ssid_value, "Lab");
		click(client.findViewById(R.id.rbStatic));
		type(client, R.id.edClientIp, "10.0.0.256");
		rejected(client, R.id.edClientIp);
		type(client, R.id.edClientIp, "10.0.0.5");
		type(client, R.id.edClientSnmask, "255.255.255.0");
		type(client, R.id.edClientGateway, "10.0.0.1");
		type(client, R.id.edClientDnsAddress, "10.0.0.1");
		// Position 1 is WEP. The key fails at 11 digits and again at 10 digits that include a G.
		security.setSelection(1);
		idle();
		type(client, R.id.wep_hex_key_value, "0123456789A");
		rejected(client, R.id.wep_hex_key_value);
		type(client, R.id.wep_hex_key_value, "012345678G");
		rejected(client, R.id.wep_hex_key_value);
		// Position 2 is WPA Personal; 7 and 64 characters are outside the accepted 8–63.
		security.setSelection(2);
		idle();
		type(client, R.id.wep_hex_key_value, "1234567");
		rejected(client, R.id.wep_hex_key_value);
		type(client, R.id.wep_hex_key_value, "1234567890123456789012345678901234567890123456789012345678901234");
		rejected(client, R.id.wep_hex_key_value);
		// Position 3 is WPA Enterprise: the username is checked first and the password only once
		// the username is filled.
		security.setSelection(3);
		idle();
		rejected(client, R.id.WpaUserName);
		type(client, R.id.WpaUserName, "alice");
		rejected(client, R.id.wpa_Password);
		security.setSelection(2);
		idle();
		type(client, R.id.wep_hex_key_value, "12345678");
		next(client);
		// Once the form is accepted, its views are replaced by the summary, so the SSID field can
		// no longer be found.
		assertNull("still on the form", client.findViewById(R.id.network_ssid_value));
		// Channel 0 shows because this manual run never picked a channel.
		assertEquals("SSID=Lab\nChannel=0\nSecurity=WPA Personal\nPassword=(hidden)\nIP address=10.0.0.5\n"
				+ "Subnet mask=255.255.255.0\nGateway=10.0.0.1\nDNS server=10.0.0.1\n", rows(client, '\n'));
	}

	/** Picks an item of the action bar menu as the tabs show it now. */
	private void menu(ProvisioningTabsActivity tabs, int id) {
		Menu menu = new RoboMenu(tabs);
		tabs.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Preparing the panel applies the current visibility of the items, so the assert below
		// sees what the action bar would show.
		tabs.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(id).isVisible());
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	private void rejected(View client, int field) throws InterruptedException {
		next(client);
		EditText input = (EditText) client.findViewById(field);
		// A null field means Next left the form, so the input was wrongly accepted.
		assertNotNull("left the form", input);
		assertNotNull("no error on " + client.getResources().getResourceEntryName(field), input.getError());
		// The error is cleared so the next check on this field needs a fresh rejection.
		input.setError(null);
	}
}
