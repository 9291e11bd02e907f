package com.selneren.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.ServiceDiscoveryCallback;
import com.selneren.lib.common.core.GSFramework;
import com.selneren.lib.common.core.GSNode;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Job 15: GSNode.discoverServices and GSFramework.discoverServices hand the device to the caller,
 * and a node bound to what they found reads it. Their DiscoveryTask binds JmDNS to the first
 * non-loopback interface, so the build runs this test in a network namespace of its own with
 * loopback alone (src/test/loopback/bin/java).
 */
@SuppressWarnings("deprecation")
public class OneShotDiscoveryTest extends AppTestCase {

	@Test
	public void discoveryHandsTheDeviceToTheCaller() throws Exception {
		assertTrue("runs only in a network namespace with loopback alone", loopbackAlone());
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:07").apiVersion("2.1.0"));
		String[] patterns = { "gs_sys_prov" };

		GSNode node = GSNode.getInstance(RuntimeEnvironment.getApplication());
		GSService found = discover(device, callback -> node.discoverServices(callback, patterns));
		node.cleanupDiscovery();
		GSFramework framework = GSFramework.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(found.getPort(), discover(device, callback -> framework.discoverServices(callback, patterns)).getPort());
		framework.cleanupDiscovery();

		node.bindToService(found);
		ApiVersion[] api = new ApiVersion[1];
		node.requestServerApiVersion(new GetResponseDataCallback<ApiVersion>() {
			@Override
			public void onDataReceived(ApiVersion data) {
				api[0] = data;
			}
		});
		waitFor("the API version", () -> api[0] != null);
		assertEquals("2.1.0", api[0].getVersion());
	}

	/** The device's entry among what one discovery hands back, at 127.0.0.1 and its port. */
	private GSService discover(StandInDevice device, Consumer<ServiceDiscoveryCallback> discovery)
			throws InterruptedException {
		AtomicReference<List<GSService>> found = new AtomicReference<>();
		discovery.accept(found::set);
		waitFor("the discovery callback", () -> found.get() != null);
		for (GSService service : found.get()) {
			if (service.getName().equals(device.getSsid())) {
				assertEquals("127.0.0.1", service.getAddress());
				assertEquals(String.valueOf(device.getPort()), service.getPort());
				return service;
			}
		}
		throw new AssertionError(device.getSsid() + " not among " + found.get().size() + " services found");
	}

	/** True when no interface but loopback is up and the host name is a loopback address. */
	private static boolean loopbackAlone() throws Exception {
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (n.isUp() && !n.isLoopback())
				return false;
		return InetAddress.getLocalHost().isLoopbackAddress();
	}
}
