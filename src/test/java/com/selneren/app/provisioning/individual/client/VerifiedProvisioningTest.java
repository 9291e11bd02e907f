/*
 * Covers the client-verify path. applyManually fills the Client tab's manual form with a WEP
 * network and confirms Apply, then runRestService starts RestService the way the system would.
 * Each UI test then checks either the success screen or the failure dialog, along with the mode
 * and client SSID the device ended with. Two tests skip the UI: one records the path, content type
 * and first body byte of verified posts from GSNodeProvisioning on a local HttpServer, and the
 * other points EnhancedPostTask at a socket that never answers.
 */
package com.selneren.app.provisioning.individual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.ProvisioningSuccessful;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.app.provisioning.restserver.RestService;
import com.selneren.lib.common.enhanced.DetailedPostResponseCallback;
import com.selneren.lib.common.enhanced.DetailedRestResult;
import com.selneren.lib.common.enhanced.EnhancedPostTask;
import com.selneren.lib.common.enhanced.EnhancedRestTaskCallback;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;
import com.selneren.standin.StandInAp;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 6: Apply on a module in limited-AP mode with concurrent mode and one interface submits mode
 * client-verify through RestService and shows what the module answered. A post to a module that
 * never answers ends with its timeout.
 */
public class VerifiedProvisioningTest extends ClientSummaryCase {

	/**
	 * Its SSID "Home" is what the success and error tests type, and its BSSID appears in the
	 * expected result rows.
	 */
	private static final StandInAp HOME = StandInAp.parse("Home:6:60:wep:0123456789");

	@Test
	public void successShowsWhatTheModuleJoined() throws Exception {
		StandInDevice device = startDevice(verifyingDevice("00:1d:c9:03:00:04"));
		ProvisioningTabsActivity tabs = applyManually(device, "Home");
		runRestService();
		waitFor("the result screen", () -> shadowOf(tabs).peekNextStartedActivity() != null);
		Activity done = next(tabs);
		assertEquals(ProvisioningSuccessful.class, done.getClass());
		// rows joins the result screen's name=value rows, each ending in a newline; the addressing
		// rows come from what the device answered.
		assertEquals("SSID=Home\nBSSID=" + HOME.getBssid() + "\nChannel=6\n"
				+ "IP address=192.168.1.104\nDNS address=192.168.1.1\nGateway=192.168.1.1\n"
				+ "Subnet mask=255.255.255.0\n", rows(done.getWindow().getDecorView(), '\n'));
		assertEquals("client", device.getMode());
		// The system restarts the sticky service without an intent after the process was killed.
		Robolectric.buildService(RestService.class).create().get().onStartCommand(null, 0, 2);
	}

	@Test
	public void ssidTheModuleCannotSeeShowsTheReason() throws Exception {
		StandInDevice device = startDevice(verifyingDevice("00:1d:c9:03:00:05"));
		// No access point named "Nowhere" is configured on the device, so verification fails with
		// the not-found reason.
		applyManually(device, "Nowhere");
		runRestService();
		AlertDialog failed = (AlertDialog) waitForDialog("Verification failed");
		assertEquals("Error: Access Point not found. Please verify the SSID\nReason: Access point Nowhere not found",
				shadowOf(failed).getMessage().toString());
		assertEquals("limited-ap", device.getMode());
		// After a failed verification the device stays in limited-ap and its client SSID stays
		// empty.
		assertEquals("", device.getClientSsid());
	}

	@Test
	public void errorAnswerShowsTheStatus() throws Exception {
		StandInDevice device = startDevice(verifyingDevice("00:1d:c9:03:00:07"));
		applyManually(device, "Home");
		// Protecting after Apply but before the service runs means only the verify post meets the
		// protection; the expected message has an empty error and HTTP 401 as the reason.
		protect(device);
		runRestService();
		AlertDialog failed = (AlertDialog) waitForDialog("Verification failed");
		assertEquals("Error: \nReason: HTTP 401", shadowOf(failed).getMessage().toString());
		assertEquals("", device.getClientSsid());
	}

	@Test
	public void verifiedSubmitsAreLabelledAsTheyAreWritten() throws Exception {
		List<String> posted = new CopyOnWriteArrayList<>();
		// Port 0 takes any free port, and a backlog of 0 leaves HttpServer to use the system
		// default.
		HttpServer module = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		module.createContext("/", ex -> {
			// Records the path, the Content-Type header and the first body byte as a character.
			posted.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ (char) ex.getRequestBody().read());
			// Status 204 with length -1 sends no body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		module.start();
		try {
			GSNodeProvisioning node = new GSNodeProvisioning(RuntimeEnvironment.getApplication());
			node.bindToAddress("127.0.0.1", String.valueOf(module.getAddress().getPort()));
			// As after a GET the module answered in JSON.
			node.setContentType("application/json");
			NetworkConfig config = new NetworkConfig();
			config.setMode("client-verify");
			DetailedPostResponseCallback<Verification> ignored = new DetailedPostResponseCallback<Verification>() {
				@Override
				public void onPostSuccess(String location, Verification verification) {
				}
			};
			node.enhanceSubmitNetworkConfig(config, ignored);
			// Each post is awaited before the next is sent, so the recorded order is fixed.
			waitFor("the network post", () -> posted.size() == 1);
			node.enhancedSubmitWps(new Wps(true, "pbc-verify"), ignored);
			waitFor("the wps post", () -> posted.size() == 2);
			assertEquals(List.of("/selneren/system/config/network application/json {",
					"/selneren/system/prov/wps application/json {"), posted);
		} finally {
			module.stop(0);
		}
	}

	@Test
	public void ssidOutsideLatin1IsJoined() throws Exception {
		// A name outside Latin-1 checks that the SSID reaches both the device and the result
		// screen unchanged.
		String ssid = "\u0414\u0430\u0447\u0430"; // Dacha in Cyrillic
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:03:00:06").concurrent(true)
				.interfaces(1).ap(StandInAp.parse(ssid + ":6:60:wep:0123456789")));
		ProvisioningTabsActivity tabs = applyManually(device, ssid);
		runRestService();
		waitFor("the result screen", () -> shadowOf(tabs).peekNextStartedActivity() != null);
		Activity done = next(tabs);
		assertEquals(ProvisioningSuccessful.class, done.getClass());
		assertEquals(ssid, device.getClientSsid());
		assertTrue(rows(done.getWindow().getDecorView(), '\n').startsWith("SSID=" + ssid + "\n"));
	}

	@Test
	public void moduleThatNeverAnswersEndsThePost() throws Exception {
		// The socket's backlog takes the connection; nothing ever reads it or answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A one-element array lets the anonymous callback store a value the waiting lambda can
			// read.
			Throwable[] failure = new Throwable[1];
			new EnhancedPostTask("http://127.0.0.1:" + silent.getLocalPort() + "/selneren/system/config/network",
					new EnhancedRestTaskCallback() {
						@Override
						public void onTaskComplete(DetailedRestResult result) {
						}

						@Override
						public void onTaskFailure(Throwable throwable) {
							failure[0] = throwable;
						}
					}, "<network><mode>client-verify</mode></network>", "application/xml").execute();
			waitFor("the post to time out", () -> failure[0] != null);
			// The message shows what was thrown if it was something other than a socket timeout.
			assertTrue(String.valueOf(failure[0]), failure[0] instanceof SocketTimeoutException);
		}
	}

	private static StandInSettings verifyingDevice(String mac) {
		// Concurrent mode, one interface and HOME are the conditions under which Apply is expected
		// to go through client-verify.
		return new StandInSettings().mac(mac).concurrent(true).interfaces(1).ap(HOME);
	}

	/** Client tab, manual entry of ssid with WEP key 0123456789 at index 2 and any channel, Finish, Apply. */
	private ProvisioningTabsActivity applyManually(StandInDevice device, String ssid) throws Exception {
		ProvisioningTabsActivity tabs = openTabs(device);
		View client = clientTab(tabs);
		choose(client, MANUAL);
		type(client, R.id.network_ssid_value, ssid);
		((Spinner) client.findViewById(R.id.security_spinner)).setSelection(1);
		// Runs pending main-looper work so the security choice takes effect before the key index
		// and WEP key are entered.
		idle();
		((Spinner) client.findViewById(R.id.key_index_spinner)).setSelection(1);
		type(client, R.id.wep_hex_key_value, "0123456789");
		next(client);
		// The two next calls step the form through to Finish, after which the Apply dialog
		// appears.
		next(client);
		press(waitForDialog("Apply"), AlertDialog.BUTTON_POSITIVE);
		return tabs;
	}

	/** Runs the RestService the app started, as the system would. */
	private static void runRestService() {
		Intent service;
		do {
			// Each call consumes one started service intent in order, skipping others until
			// RestService's; if none matches, the loop reaches a null intent and the test errors
			// out.
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!RestService.class.getName().equals(service.getComponent().getClassName()));
		// Creates the service with that intent, then starts it with flags 0 and startId 1.
		Robolectric.buildService(RestService.class, service).create().startCommand(0, 1);
	}
}
