/*
 * Drives the Admin tab of the provisioning tabs against a StandInDevice, then reads the device's
 * stored values to see what each button sent. Credentials go through their own submit button and a
 * confirm dialog, whose positive button is Later and negative button is Apply. The system name
 * goes through a second submit button. Each test starts its own device with its own MAC, and
 * adminTab waits for the device's identifier before any field is touched.
 */
package com.selneren.app.provisioning.individual.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the Admin tab sets the HTTP credentials (Later, then Apply) and the system name. */
public class AdminSettingsTest extends AppTestCase {

	@Test
	public void credentialsLaterAndApplyThenSystemNameAfterLogin() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:04"));
		ProvisioningTabsActivity tabs = openTabs(device);
		View admin = adminTab(tabs);
		// Worked from the MAC 00:1d:c9:05:00:04: the default name ends in the last three octets,
		// 050004, and the identifier is the whole MAC without colons.
		assertEquals("GS_PROV_050004", text(admin, R.id.edSystemName));
		assertEquals("001dc9050004", text(admin, R.id.tvUniqueIndentifier));
		click(admin.findViewById(R.id.cbSecurity));
		submitCredentials(admin, "admin", "secret1");
		// Later stores the credentials but, unlike Apply below, leaves the mode unchanged and
		// keeps the tabs open.
		press(waitForDialog("secret1"), AlertDialog.BUTTON_POSITIVE); // Later
		press(waitForDialog("Settings saved successfully."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("admin/secret1", device.getHttpdUsername() + "/" + device.getHttpdPassword());

		submitCredentials(admin, "admin", "secret22");
		press(waitForDialog("secret22"), AlertDialog.BUTTON_NEGATIVE); // Apply
		press(waitForDialog("The configuration is complete. This application will now close."),
				AlertDialog.BUTTON_POSITIVE);
		assertEquals("admin/secret22", device.getHttpdUsername() + "/" + device.getHttpdPassword());
		// Apply switches the device to limited-ap mode and closes the tabs.
		assertEquals("limited-ap", device.getMode());
		assertTrue(next(tabs).isFinishing());

		// The device now asks for the new credentials, so the tabs must be reopened through the
		// login prompt; the form then comes back with security checked and the username filled.
		admin = adminTab(reopenWithLogin(device, "admin", "secret22"));
		assertTrue(((CheckBox) admin.findViewById(R.id.cbSecurity)).isChecked());
		assertEquals("admin", text(admin, R.id.edUsername));
		type(admin, R.id.edSystemName, "Lab module");
		click(admin.findViewById(R.id.buttonSubmit));
		waitForDialog("The configuration is complete. This application will now close.");
		assertEquals("Lab module", device.getSystemName());
	}

	@Test
	public void credentialsNeedFourToSixteenCharactersAndNameIsRequired() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:05"));
		View admin = adminTab(openTabs(device));
		click(admin.findViewById(R.id.cbSecurity));
		String length = "Username and Password must contain at least 4 and at most 16 characters";
		// The limits are 4 to 16 characters: "abc" has 3 and "abcdefghijklmnopq" has 17, so both
		// are rejected.
		submitCredentials(admin, "admin", "abc");
		press(waitForDialog(length), AlertDialog.BUTTON_POSITIVE);
		submitCredentials(admin, "admin", "abcdefghijklmnopq");
		press(waitForDialog(length), AlertDialog.BUTTON_POSITIVE);
		submitCredentials(admin, "admin", "");
		press(waitForDialog("Fields cannot be empty. Please try again. If you want to disable security, uncheck the"
				+ " \"Enable Security\" check-box at the top of this screen."), AlertDialog.BUTTON_POSITIVE);
		// Sixteen and four characters are both inside the limits, so the confirm dialog appears;
		// dismissing it sends nothing.
		submitCredentials(admin, "abcdefghijklmnop", "abcd");
		Dialog confirm = waitForDialog("abcdefghijklmnop");
		confirm.dismiss();
		type(admin, R.id.edSystemName, "");
		click(admin.findViewById(R.id.buttonSubmit));
		assertEquals("Please Enter the System Name", ShadowToast.getTextOfLatestToast());
		idle();
		// Nothing reached the device: the username is still empty and the name keeps its MAC-based
		// default.
		assertEquals("", device.getHttpdUsername());
		assertEquals("GS_PROV_050005", device.getSystemName());
	}

	/** Later and Apply on a node whose credentials were changed meanwhile: it answers 401. */
	@Test
	public void credentialsErrorAnswerShowsFailureAndCloses() throws Exception {
		// Both buttons take the same error path, each on a separate device with its own MAC; the
		// button name becomes the assertion message so a failure shows which one broke.
		for (String button : new String[] { "Later", "Apply" }) {
			StandInDevice device = startDevice(new StandInSettings().mac("Later".equals(button) ? "00:1d:c9:05:00:09" : "00:1d:c9:05:00:0a"));
			ProvisioningTabsActivity tabs = openTabs(device);
			View admin = adminTab(tabs);
			protect(device);
			click(admin.findViewById(R.id.cbSecurity));
			submitCredentials(admin, "admin", "secret1");
			press(waitForDialog("secret1"), "Later".equals(button) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
			press(waitForDialog("Could not communicate with the module.\nPlease try again later."), AlertDialog.BUTTON_POSITIVE);
			assertTrue(button, tabs.isFinishing());
			// The device keeps the username it had after protect, so the rejected request changed
			// nothing.
			assertEquals("other", device.getHttpdUsername());
		}
	}

	@Test
	public void systemNameOutsideLatin1IsKept() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:05:00:09"));
		View admin = adminTab(openTabs(device));
		// The characters are outside Latin-1, so the name must survive the request with no
		// narrowing of its encoding.
		String name = "\u5b9e\u9a8c\u5ba4 \u6a21\u5757"; // "lab module" in Chinese
		type(admin, R.id.edSystemName, name);
		click(admin.findViewById(R.id.buttonSubmit));
		waitForDialog("The configuration is complete. This application will now close.");
		assertEquals(name, device.getSystemName());
	}

	private View adminTab(ProvisioningTabsActivity tabs) throws InterruptedException {
		// Tab index 2 is the Admin tab.
		View admin = tab(tabs, 2).getView();
		// The identifier is filled only once the device's data has loaded, so waiting for it keeps
		// later reads from seeing empty fields.
		waitFor("the system name", () -> text(admin, R.id.tvUniqueIndentifier).length() > 0);
		return admin;
	}

	private void submitCredentials(View admin, String username, String password) throws InterruptedException {
		type(admin, R.id.edUsername, username);
		type(admin, R.id.edPassword, password);
		// btnSbmt sends only the credentials; the system name has its own button, buttonSubmit.
		click(admin.findViewById(R.id.btnSbmt));
	}


	/** As openTabs, on a node that now asks for credentials: logs in with these on the prompt. */
	private ProvisioningTabsActivity reopenWithLogin(StandInDevice device, String username, String password)
			throws Exception {
		// The node is added by hand on the device's port, which is what triggers the login prompt.
		ProvisioningTabsActivity tabs = addManually(device, device.getPort());
		login(waitForDialog("The module needs a user name and password."), username, password);
		// The pager exists only after the login succeeds and the tabs have been built.
		waitFor("the tabs", () -> tabs.findViewById(R.id.pager) != null);
		return tabs;
	}
}
