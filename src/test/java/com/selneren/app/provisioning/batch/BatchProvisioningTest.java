package com.selneren.app.provisioning.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.selneren.app.provisioning.R;
import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 13 and 14: the devices are configured in turn over HTTPS, then found by host name on the
 * target network; a device that was not configured is run again with Retry.
 */
public class BatchProvisioningTest extends BatchTestCase {

	@Test
	public void twoDevicesConfiguredThenVerified() throws Exception {
		StandInDevice a = device(1);
		StandInDevice b = device(2);
		addTarget();
		Activity progress = finishWizard().get();
		// The row and the notification are both checked while the first device configures, so a
		// notification that lags the screen fails here.
		await("the first device configuring", 30, () -> "Configuring...".equals(status(progress, a.getSsid()))
				&& "Configuring...".equals(notificationText()));
		await("the first device configured", 60, () -> "Configured".equals(status(progress, a.getSsid())));
		// Completion is the one state waited on; every assertion below reads final state and would
		// race if it ran before it.
		await("completed", 90, () -> findText(root(progress), "Provisioning completed") != null);
		for (StandInDevice device : new StandInDevice[] { a, b }) {
			assertEquals("Verified on the target network", status(progress, device.getSsid()));
			assertEquals("client", device.getMode());
			assertEquals(TARGET, device.getClientSsid());
			assertEquals(PASSWORD, device.getClientPassword());
		}
		assertEquals("All modules have been processed.", notificationText());
		// WifiInfo reports the SSID in quotes, hence the quoted target.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		assertEquals("\"" + TARGET + "\"", wifi.getConnectionInfo().getSSID());
	}

	@Test
	public void deviceNotConfiguredIsRetried() throws Exception {
		StandInDevice a = device(1);
		// The second device is listed, and switched off before the batch reaches it.
		ShadowWifiRadio.addAccessPoint("GS_PROV_060002", "00:1d:c9:06:00:02", "[ESS]", -45, 2437);
		addTarget();
		// The controller is kept, not just the activity, because the test later pauses, restarts
		// and sends a new intent to this same instance.
		ActivityController<BatchProgressActivity> controller = finishWizard();
		Activity progress = controller.get();
		await("completed", 90, () -> findText(root(progress), "Provisioning completed") != null);
		assertEquals("Verified on the target network", status(progress, a.getSsid()));
		assertEquals("Configuration failed", status(progress, "GS_PROV_060002"));
		// A failed row is drawn in the status_failed colour, not only labelled.
		assertEquals(progress.getResources().getColor(R.color.status_failed),
				findText(root(progress), "Configuration failed").getCurrentTextColor());
		// The user leaves the app to switch the device on, and comes back.
		controller.pause().stop();
		StandInDevice b = device(2);
		controller.restart().start().resume();
		// Retry starts a service and an activity; runServices runs the service, and the started
		// intent is handed to the existing screen through newIntent rather than building a new
		// activity.
		click(progress, "Retry");
		runServices();
		controller.newIntent(shadowOf(progress).getNextStartedActivity());
		idle();
		await("completed again", 60, () -> findText(root(progress), "Provisioning completed") != null);
		assertEquals("Verified on the target network", status(progress, b.getSsid()));
		// Once every device is verified, no Retry button is left.
		assertNull(findText(root(progress), "Retry"));
		assertEquals(TARGET, b.getClientSsid());
	}
}
