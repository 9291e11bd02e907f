package com.selneren.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.core.GSFramework;
import com.selneren.lib.common.core.GSNode;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.IGetResponseData;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 15: a GSNode bound to a service, and the deprecated GSFramework bound to an address, read the
 * device's API version and firmware; the framework refuses a malformed address. Their one-shot
 * discovery is in OneShotDiscoveryTest.
 */
@SuppressWarnings("deprecation")
public class NodeReadTest extends AppTestCase {

	@Test
	public void nodeAndFrameworkReadTheDevice() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:06")
				.apiVersion("2.1.0").wlanVersion("2.6.3"));
		String port = String.valueOf(device.getPort());

		GSNode node = GSNode.getInstance(RuntimeEnvironment.getApplication());
		node.bindToService(new GSService(device.getSsid(), "127.0.0.1", port));
		Got<ApiVersion> api = new Got<>();
		Got<FirmwareInfo> fw = new Got<>();
		node.requestServerApiVersion(api);
		node.requestFirmwareInfo(fw);
		waitFor("the node's reads", () -> api.data != null && fw.data != null);
		assertEquals("2.1.0", api.data.getVersion());
		assertEquals("2.6.3", fw.data.getWlanVersion());

		GSFramework framework = GSFramework.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(framework.bindToAddress("127.0.0.256", port));
		try {
			framework.requestServerApiVersion(new Got<ApiVersion>());
			fail("a refused address left the framework bound");
		} catch (IllegalStateException expected) {
		}
		assertTrue(framework.bindToAddress("127.0.0.1", port));
		Got<ApiVersion> api2 = new Got<>();
		Got<FirmwareInfo> fw2 = new Got<>();
		framework.requestServerApiVersion(api2);
		framework.requestFirmwareInfo(fw2);
		waitFor("the framework's reads", () -> api2.data != null && fw2.data != null);
		assertEquals("2.1.0", api2.data.getVersion());
		assertEquals("gs2000", fw2.data.getChip());
	}

	private static class Got<T extends IGetResponseData> extends GetResponseDataCallback<T> {
		volatile T data;

		@Override
		public void onDataReceived(T data) {
			this.data = data;
		}

		@Override
		public void onFailure(int responseCode) {
			fail("HTTP " + responseCode);
		}

		@Override
		public void onFailure(Throwable throwable) {
			throw new AssertionError(throwable);
		}
	}
}
