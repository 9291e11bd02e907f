/*
 * Reads the device's API version and firmware through GSNode and GSFramework bound to local ports.
 * The callbacks Got and Failed are written from request threads and polled by waitFor on the test
 * thread, which is why their fields are volatile. The framework test also checks that a request
 * after a refused address throws IllegalStateException, and that an HTML answer arrives as a
 * ParseException. The HTTPS test first uses postSecure to set the device's credentials and mode
 * directly, then expects a node given the same key store and credentials to read the version.
 */
package com.selneren.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.core.CertHelper;
import com.selneren.lib.common.core.GSFramework;
import com.selneren.lib.common.core.GSNode;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.IGetResponseData;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Job 15: a GSNode bound to a service, and the deprecated GSFramework bound to an address, read the
 * device's API version and firmware; the framework refuses a malformed address and reports an
 * answer it cannot read as a failure; a node on HTTPS sends its credentials. Their one-shot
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
		// The service is described by the device's SSID, the loopback address and the port as a
		// string.
		node.bindToService(new GSService(device.getSsid(), "127.0.0.1", port));
		Got<ApiVersion> api = new Got<>();
		Got<FirmwareInfo> fw = new Got<>();
		node.requestServerApiVersion(api);
		node.requestFirmwareInfo(fw);
		// Both requests are in flight together; the wait ends only when both answers have arrived.
		waitFor("the node's reads", () -> api.data != null && fw.data != null);
		assertEquals("2.1.0", api.data.getVersion());
		assertEquals("2.6.3", fw.data.getWlanVersion());

		GSFramework framework = GSFramework.getInstance(RuntimeEnvironment.getApplication());
		// 256 is outside the 0 to 255 range IpAddressPatternTest checks, so the bind is refused.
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

	@Test
	public void frameworkReportsAPageItCannotReadAsFailure() throws Exception {
		// A web server that is not a module answers every path with an HTML page.
		byte[] page = "<html><body>Router</body></html>".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html");
			// The length is sent up front, so the client receives a complete body with a fixed
			// size.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try {
			GSFramework framework = GSFramework.getInstance(RuntimeEnvironment.getApplication());
			assertTrue(framework.bindToAddress("127.0.0.1", String.valueOf(server.getAddress().getPort())));
			Failed<ApiVersion> api = new Failed<>();
			Failed<FirmwareInfo> fw = new Failed<>();
			framework.requestServerApiVersion(api);
			framework.requestFirmwareInfo(fw);
			// done is set by either callback path, and failure is written before it, so a reader
			// that sees done also sees the failure.
			waitFor("both answers", () -> api.done && fw.done);
			assertTrue(String.valueOf(api.failure), api.failure instanceof ParseException);
			assertTrue(String.valueOf(fw.failure), fw.failure instanceof ParseException);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void secureNodeSendsItsCredentials() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:08").https(true).apiVersion("2.1.0"));
		// The app's bundled key store, opened with the password from its string resources, is
		// trusted both by postSecure and by the node.
		KeyStore trusted = CertHelper.initTrustedKeyStore(RuntimeEnvironment.getApplication().getAssets()
				.open("gs2kserver.bks"), RuntimeEnvironment.getApplication().getString(R.string.keystore_secret));
		// Sets the device's web credentials first and then its mode; each post must answer 200.
		postSecure(device, trusted, "config/httpd", "<httpd><username>admin</username><password>secret12</password></httpd>");
		postSecure(device, trusted, "config/network", "<network><mode>limited-ap</mode></network>");

		GSNode node = GSNode.getInstance(RuntimeEnvironment.getApplication());
		node.bindToAddress("127.0.0.1", String.valueOf(device.getPort()));
		node.useHttpSecure(true, trusted);
		// The node uses HTTPS with the same trusted store and the credentials just set on the
		// device.
		node.setCredentials("admin", "secret12");
		Got<ApiVersion> api = new Got<>();
		node.requestServerApiVersion(api);
		waitFor("the API version", () -> api.data != null);
		assertEquals("2.1.0", api.data.getVersion());
	}

	/** Posts a resource to an HTTPS device as its own web page would, trusting the app's key store. */
	private static void postSecure(StandInDevice device, KeyStore trusted, String resource, String xml) throws Exception {
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate; only servers whose certificates the key
		// store trusts are accepted.
		ssl.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection post = (HttpsURLConnection) new URL("https://127.0.0.1:" + device.getPort()
				+ "/selneren/system/" + resource).openConnection();
		post.setSSLSocketFactory(ssl.getSocketFactory());
		// Output enabled makes HttpsURLConnection send the request as a POST with the XML as its
		// body.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request and waits for the device's status.
		assertEquals(200, post.getResponseCode());
	}

	/** Records that an answer came, and the failure if it was one. */
	private static class Failed<T extends IGetResponseData> extends GetResponseDataCallback<T> {
		volatile boolean done;
		volatile Throwable failure;

		@Override
		public void onDataReceived(T data) {
			done = true;
		}

		@Override
		public void onFailure(int responseCode) {
			// An HTTP error status is not expected here; only a parse failure is.
			fail("HTTP " + responseCode);
		}

		@Override
		public void onFailure(Throwable throwable) {
			failure = throwable;
			done = true;
		}
	}

	/**
	 * A non-null data field marks that the answer came; any failure is treated as unexpected.
	 */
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
			// Wraps the throwable so that its cause is shown with the assertion error.
			throw new AssertionError(throwable);
		}
	}
}
