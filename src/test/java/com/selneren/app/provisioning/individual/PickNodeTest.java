package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.R;
import com.selneren.lib.common.core.DiscoveryService;
import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 3: the node list shows the modules found over mDNS; picking one opens its tabs. A restarted
 * discovery holds the multicast lock again, and a second start leaves no JmDNS open.
 */
public class PickNodeTest extends AppTestCase {

	@Test
	public void discoveredNodesAreListedAndPickedOneOpensTabs() throws Exception {
		StandInDevice first = startDevice(new StandInSettings().mac("00:1d:c9:02:00:01"));
		StandInDevice second = startDevice(new StandInSettings().mac("00:1d:c9:02:00:02"));
		// The phone is on the module's network before the app starts.
		ShadowWifiRadio.connectTo(first.getSsid(), "00:1d:c9:02:00:01");
		Activity home = launch(HOME);
		assertNotNull(findText(root(home), "Connected to " + first.getSsid()));
		click(home, "Continue");
		Activity launcher = next(home);
		// The discovery service the launcher asked for runs only through runServices, so the list
		// can fill only after this.
		runServices();
		assertNotNull("the app started no discovery", started(DiscoveryService.class));
		ListView list = (ListView) launcher.findViewById(android.R.id.list);
		waitFor("both modules in the list", () -> position(list, first.getSsid()) >= 0
				&& position(list, second.getSsid()) >= 0);

		// Clicking by position rather than by view works even when the row is off screen.
		list.performItemClick(null, position(list, second.getSsid()), 0);
		ProvisioningTabsActivity tabs = next(launcher);
		waitFor("the tabs", () -> tabs.findViewById(R.id.pager) != null);
		// The MAC in the app-wide globals shows that the second module, not the first, was loaded.
		assertEquals("00:1d:c9:02:00:02", ApplicationGlobals.INSTANCE.getNetworkConfig().getMacaddress());
	}

	@Test
	public void restartedDiscoveryHoldsTheMulticastLock() throws Exception {
		ServiceController<DiscoveryService> discovery = Robolectric.buildService(DiscoveryService.class, new Intent())
				.create().startCommand(0, 1);
		waitFor("the first JmDNS", () -> jmdns(discovery) != null);
		Object first = jmdns(discovery);
		discovery.withIntent(new Intent(DiscoveryService.ACTION_RESTART_DISCOVERY)).startCommand(0, 2);
		// An object different from the first shows the restart replaced the JmDNS instead of
		// keeping it.
		waitFor("the restarted JmDNS", () -> jmdns(discovery) != null && jmdns(discovery) != first);
		WifiManager.MulticastLock lock = ReflectionHelpers.getField(discovery.get(), "mLock");
		assertTrue("the restarted discovery runs without the multicast lock", lock.isHeld());
		discovery.destroy();
	}

	@Test
	public void secondStartWhileCreatingLeavesNoJmdnsOpen() throws Exception {
		ServiceController<DiscoveryService> discovery = Robolectric.buildService(DiscoveryService.class, new Intent())
				.create().startCommand(0, 1).startCommand(0, 2);
		waitFor("a JmDNS", () -> jmdns(discovery) != null);
		discovery.destroy();
		// The listener threads are matched by the prefix SocketListener(127-0-0-1; once none is
		// left, no instance the service created is still listening.
		waitFor("every JmDNS of the service closed", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("SocketListener(127-0-0-1")));
	}

	private static Object jmdns(ServiceController<DiscoveryService> discovery) {
		// mJmdns stays null until the service has made its JmDNS, which the waitFor loops rely on.
		return ReflectionHelpers.getField(discovery.get(), "mJmdns");
	}

	/** Where the list holds this name (other stand-ins on this machine may be listed too, off screen), or -1. */
	private static int position(ListView list, String name) {
		// Items are compared to the name with equals, and the first match wins.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				return i;
		return -1;
	}
}
