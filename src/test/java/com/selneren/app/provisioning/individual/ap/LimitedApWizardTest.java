/*
 * Walks the Access Point tab's three-step limited-AP wizard (wireless settings, IP settings,
 * summary) against a StandInDevice. The tests move through it with next and step, and rejected
 * shows that Next refuses bad input. Each run reads the values back from the device's network/ap
 * tree through ap. In this wizard's final dialog, Later is the negative button and Apply the
 * positive one. One test saves with Later, returns to the first step and then applies. The other
 * two check each field's limits.
 */
package com.selneren.app.provisioning.individual.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;


/** Job 9: the Access Point tab's limited-AP wizard, saved with Later, then applied. */
public class LimitedApWizardTest extends AppTestCase {

	@Test
	public void wizardSavesLaterThenAppliesLimitedAp() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:01").interfaces(1));
		// The config is posted before the tabs open so the wizard loads it; the asserts below see
		// the stored passphrase prefilled while the SSID still shows its MAC-based default.
		post(device, "config/network", "<network><mode>client</mode><ap><wireless><security>wpa-personal</security>"
				+ "<password>Kestrel#2024!</password></wireless></ap></network>");
		Fragment ap = tab(openTabs(device), 1);
		View wifi = step(ap);
		assertEquals("GS_PROV_050001", ((EditText) wifi.findViewById(R.id.network_ssid_value)).getText().toString());
		assertEquals("Kestrel#2024!", text(wifi, R.id.wep_hex_key_value));
		type(wifi, R.id.network_ssid_value, "Lab AP");
		select(wifi, R.id.security_spinner, "WPA Personal");
		type(wifi, R.id.wep_hex_key_value, "secret123");
		select(wifi, R.id.channel_edit, "11");
		type(wifi, R.id.beacon_value, "200");
		next(ap);
		View ip = step(ap);
		assertEquals("192.168.240.1", ((EditText) ip.findViewById(R.id.edLimIp)).getText().toString());
		type(ip, R.id.edLimIp, "10.0.0.1");
		type(ip, R.id.edLimGateway, "10.0.0.1");
		type(ip, R.id.edLimDhcpStart, "10.0.0.10");
		type(ip, R.id.edLimNumDhcp, "20");
		type(ip, R.id.edLimDns, "lab.local");
		next(ap);
		// The summary masks the password. It also shows the default subnet mask and an enabled
		// DHCP and DNS server even though this test never touched them.
		assertEquals("SSID=Lab AP|Channel=11|Beacon interval=200|Security=WPA Personal|Password=(hidden)"
				+ "|IP address=10.0.0.1|Subnet mask=255.255.255.0|Gateway=10.0.0.1|DHCP Server=Enabled"
				+ "|DHCP Start Address=10.0.0.10|Number of Addresses=20|DNS Server=Enabled|Domain Name=lab.local|",
				rows(step(ap), '|'));

		next(ap);
		// The negative button is Later here, the reverse of the Admin tab's confirm dialog.
		press(waitForDialog("Later"), AlertDialog.BUTTON_NEGATIVE);
		press(waitForDialog("The configuration has been saved. It takes effect the next time the module starts."),
				AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lab AP|wpa-personal|secret123|11|200|10.0.0.1|10.0.0.10|20|lab.local", String.join("|",
				device.getLimitedApSsid(), ap(device, "wireless", "security"), ap(device, "wireless", "password"),
				ap(device, "wireless", "channel"), ap(device, "wireless", "beacon_interval"), ap(device, "ip", "ip_addr"),
				ap(device, "ip", "dhcp_start_addr"), ap(device, "ip", "dhcp_num_addrs"), ap(device, "ip", "dns_domain")));
		// Later saved the AP settings without changing the device's mode.
		assertEquals("client", device.getMode());

		// Back on the first step, the saved passphrase is filled in again.
		click(ap.getView().findViewById(R.id.btnPrev));
		// Two presses of Prev go from the summary back to the wireless step.
		click(ap.getView().findViewById(R.id.btnPrev));
		// The field now holds the passphrase saved by Later, not the one posted at the start.
		assertEquals("secret123", text(step(ap), R.id.wep_hex_key_value));
		next(ap);
		next(ap);

		// Two Next presses reach the summary, and this third one opens the finish dialog.
		next(ap);
		press(waitForDialog("Apply"), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog("The configuration is complete. This application will now close."),
				AlertDialog.BUTTON_POSITIVE);
		assertEquals("limited-ap", device.getMode());
		// Apply switches the mode to limited-ap and the activity is finishing.
		assertTrue(next(ap.getActivity()).isFinishing());
	}

	@Test
	public void wirelessStepChecksSsidKeysAndBeacon() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:02"));
		Fragment ap = tab(openTabs(device), 1);
		View wifi = step(ap);
		type(wifi, R.id.network_ssid_value, "");
		assertEquals("SSID cannot be empty", rejected(ap, R.id.network_ssid_value));
		type(wifi, R.id.network_ssid_value, "Lab AP");
		select(wifi, R.id.security_spinner, "WPA Personal");
		String wpa = "WPA Passphrases must be between 8 and 63 characters long.";
		String beacon = "Beacon Interval must be an integer between 50 and 1500";
		String wep = "WEP Key must be a 10 digit value using numbers 0-9 and/or characters A-F.";
		type(wifi, R.id.wep_hex_key_value, "1234567");
		// The passphrase must be 8 to 63 characters: 7 is rejected here and 64 below, while 8 and
		// 63 get through to the beacon check.
		assertEquals(wpa, rejected(ap, R.id.wep_hex_key_value));
		type(wifi, R.id.wep_hex_key_value, "p".repeat(64));
		assertEquals(wpa, rejected(ap, R.id.wep_hex_key_value));
		type(wifi, R.id.wep_hex_key_value, "12345678");
		type(wifi, R.id.beacon_value, "49");
		// The beacon interval is checked only once the key passes; 49, 1501 and an empty field are
		// rejected, and 50 is accepted.
		assertEquals(beacon, rejected(ap, R.id.beacon_value));
		type(wifi, R.id.wep_hex_key_value, "p".repeat(63));
		type(wifi, R.id.beacon_value, "1501");
		assertEquals(beacon, rejected(ap, R.id.beacon_value));
		type(wifi, R.id.beacon_value, "");
		assertEquals(beacon, rejected(ap, R.id.beacon_value));
		select(wifi, R.id.security_spinner, "WEP");
		type(wifi, R.id.wep_hex_key_value, "0A1B2C3D4");
		// A WEP key needs exactly ten hex digits: nine digits, or ten with a G, are rejected, and
		// lowercase hex is accepted.
		assertEquals(wep, rejected(ap, R.id.wep_hex_key_value));
		type(wifi, R.id.wep_hex_key_value, "0A1B2C3D4G");
		assertEquals(wep, rejected(ap, R.id.wep_hex_key_value));
		type(wifi, R.id.wep_hex_key_value, "0a1b2c3d4e");
		select(wifi, R.id.key_index_spinner, "2");
		type(wifi, R.id.beacon_value, "50");
		next(ap);
		type(step(ap), R.id.edLimDns, "lab.local");
		next(ap);
		assertTrue(rows(step(ap), '|').startsWith("SSID=Lab AP|Channel=6|Beacon interval=50|Security=WEP"
				+ "|WEP key index=2|WEP authentication=open|Password=(hidden)|"));
		next(ap);
		AlertDialog finish = (AlertDialog) waitForDialog("The configuration will be saved on the module.");
		// On this device the finish dialog hides its positive button and offers only the save on
		// the negative one.
		assertEquals(View.GONE, finish.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		press(finish, AlertDialog.BUTTON_NEGATIVE);
		waitForDialog("The configuration has been saved on the module.");
		// The WEP key is stored behind its key index, so index 2 with key 0a1b2c3d4e becomes
		// "2:0a1b2c3d4e".
		assertEquals("wep|2:0a1b2c3d4e", ap(device, "wireless", "security") + "|" + ap(device, "wireless", "password"));
	}

	@Test
	public void ipStepChecksAddressesDhcpCountAndDomain() throws Exception {
		Fragment ap = tab(openTabs(startDevice(new StandInSettings().mac("00:1d:c9:05:00:03").chip("gs1011"))), 1);
		next(ap);
		View ip = step(ap);
		// 256 is out of the 0–255 range of an octet.
		type(ip, R.id.edLimGateway, "10.0.0.256");
		assertEquals("Gateway is invalid. It must be four numbers between 0 and 255 (inclusive), separated by dots",
				rejected(ap, R.id.edLimGateway));
		type(ip, R.id.edLimGateway, "192.168.240.1");
		String count = "Number of DHCP addresses should be less than or equal to 32";
		type(ip, R.id.edLimNumDhcp, "33");
		// The DHCP count must be from 1 to 32: 33 and 0 are rejected and 32 is accepted.
		assertEquals(count, rejected(ap, R.id.edLimNumDhcp));
		type(ip, R.id.edLimNumDhcp, "0");
		assertEquals(count, rejected(ap, R.id.edLimNumDhcp));
		type(ip, R.id.edLimNumDhcp, "32");
		type(ip, R.id.edLimDns, "");
		assertEquals("Domain Name cannot be empty", rejected(ap, R.id.edLimDns));
		// Unchecking the DNS server box lets the empty domain pass, and the summary then shows DNS
		// Server=Disabled.
		click(ip.findViewById(R.id.cbLimDns));
		next(ap);
		assertTrue(rows(step(ap), '|').endsWith("|Number of Addresses=32|DNS Server=Disabled|"));
	}

	/** The view of the wizard step the container shows now. */
	private static View step(Fragment container) {
		// Each step is a child fragment in wizard_content, so this returns the view of whichever
		// step was swapped in last.
		return container.getChildFragmentManager().findFragmentById(R.id.wizard_content).getView();
	}

	private void next(Fragment container) throws InterruptedException {
		click(container.getView().findViewById(R.id.btnNext));
	}

	/** Presses Next, checks the wizard stays on this step, and returns (and clears) the field's error. */
	private String rejected(Fragment container, int field) throws InterruptedException {
		View before = step(container);
		next(container);
		// The step view is compared by identity: if Next had advanced, a different fragment's view
		// would be found here.
		assertSame(before, step(container));
		EditText edit = (EditText) before.findViewById(field);
		// With no error set, String.valueOf gives "null", so the caller's assertEquals fails and
		// shows the text it expected.
		String error = String.valueOf(edit.getError());
		// Clearing the error keeps a stale message from being read by the next check on the same
		// field.
		edit.setError(null);
		return error;
	}

	private static String ap(StandInDevice device, String group, String field) {
		// The path is network/ap/group/field in the device's stored config.
		return device.getValue("network", "ap", group, field);
	}
}
