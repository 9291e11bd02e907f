package com.selneren.app.provisioning.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.lib.prov.model.Client;
import com.selneren.standin.StandInDevice;

import org.junit.Test;

import java.util.ArrayList;

/** Job 12: the batch wizard, from the devices in range to the progress screen. */
public class BatchSetupTest extends BatchTestCase {

	@Test
	public void chosenDevicesAndTargetStartTheBatch() throws Exception {
		// The target is added first but no device is started until the empty list shows, so the
		// first scan finds none.
		addTarget();
		Activity wizard = launch(BATCH);
		waitFor("no devices", () -> findText(root(wizard), "No devices found.") != null);
		StandInDevice a = device(1);
		StandInDevice b = device(2);
		click(wizard, "Rescan");
		ListView list = wizard.findViewById(R.id.listUnprovisioned);
		waitFor("the two devices", () -> list.isShown() && list.getCount() == 2);
		// A row shows the SSID, a line break and the MAC in upper case: device(2)'s
		// 00:1d:c9:06:00:02 is shown as 00:1D:C9:06:00:02.
		assertNotNull(findText(list, b.getSsid() + "\nMAC 00:1D:C9:06:00:02"));
		View next = wizard.findViewById(R.id.btnNext);
		// Select all makes Next clickable, select none disables it again, and select all is
		// applied once more before moving on.
		shadowOf(wizard).clickMenuItem(R.id.action_select_all);
		assertTrue(next.isClickable());
		shadowOf(wizard).clickMenuItem(R.id.action_select_none);
		assertFalse(next.isClickable());
		shadowOf(wizard).clickMenuItem(R.id.action_select_all);
		click(next);

		waitFor("the target", () -> findText(root(wizard), TARGET) != null);
		EditText password = wizard.findViewById(R.id.etPassword);
		// Six characters is below the WPA minimum of 8, so Next stays on this step and puts the
		// error on the field.
		password.setText("secret");
		click(next);
		assertEquals("A WPA passphrase is 8 to 63 characters long", String.valueOf(password.getError()));
		password.setText(PASSWORD);
		click(next);
		// The summary shows the chosen SSIDs joined by a line break, then the target, its security
		// type and the text (hidden).
		for (String shown : new String[] { a.getSsid() + "\n" + b.getSsid(), TARGET, "WPA Personal", "(hidden)" })
			assertNotNull(shown, findText(root(wizard), shown));

		click(wizard, "Finish");
		runServices();
		Intent start = started(BatchProvisionConfigurationService.class);
		ArrayList<ScanResult> chosen = start.getParcelableArrayListExtra(Extras.CHOSEN_DEVICES);
		// The second device sits at index 1, so the extra keeps the list's order.
		assertEquals(b.getSsid(), chosen.get(1).SSID);
		assertEquals(PASSWORD, start.<Client> getParcelableExtra(Extras.TARGET_WIFI_CLIENT_CONFIG).getWireless().getPassword());
		Activity progress = next(wizard);
		// The wizard finishes once the progress screen is started.
		assertTrue(wizard.isFinishing());
		assertNotNull(findText(root(progress), "Provisioning in progress…"));
		assertNotNull(status(progress, b.getSsid()));
		// The batch icon, while the batch runs, opens its progress screen.
		Activity again = launch(BATCH);
		assertEquals(BatchProgressActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
