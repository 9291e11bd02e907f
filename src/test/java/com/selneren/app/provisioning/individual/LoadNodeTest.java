package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Job 4: loading a node ends in the four tabs, through the credentials dialog where needed; menus Info and About. */
public class LoadNodeTest extends AppTestCase {

	/**
	 * Every proxy started by failing, kept so stopFronts can stop each one after the test.
	 */
	private final List<HttpServer> fronts = new ArrayList<>();

	@Test
	public void prefetchEndsInFourTabs() throws Exception {
		StandInDevice device = startDevice(new StandInSettings());
		ProvisioningTabsActivity tabs = openTabs(device);
		ActionBar bar = tabs.getActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals("CLIENT", bar.getTabAt(0).getText().toString());
		assertEquals("MODE", bar.getTabAt(3).getText().toString());
	}

	@Test
	public void protectedNodeAsksForCredentialsUntilTheyAreRight() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:03"));
		post(device, "config/httpd", "<httpd><username>admin</username><password>secret12</password></httpd>");
		post(device, "config/network", "<network><mode>limited-ap</mode></network>");
		ProvisioningTabsActivity tabs = addManually(device, device.getPort());
		// The wrong password brings the same dialog back; only the second login reaches the tabs.
		login(waitForDialog("The module needs a user name and password."), "admin", "wrong");
		login(waitForDialog("The module needs a user name and password."), "admin", "secret12");
		waitFor("the tabs", () -> tabs.findViewById(R.id.pager) != null);
		assertEquals(4, tabs.getActionBar().getTabCount());
	}

	@Test
	public void unreachableNodeShowsFailureAndCloses() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:04"));
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ProvisioningTabsActivity tabs = addManually(device, closedPort);
		press(waitForDialog("Could not communicate with the module.\nThe connection was closed."
				+ "\nPlease try again later."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void errorAnswerShowsFailureAndCloses() throws Exception {
		String[] resources = { "config/network", "time", "api/version", "capabilities" };
		for (int i = 0; i < resources.length; i++) {
			String resource = resources[i];
			StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:1" + i));
			ProvisioningTabsActivity tabs = addManually(device, failing(device, resource));
			press(waitForDialog("Could not communicate with the module.\nPlease try again later."),
					AlertDialog.BUTTON_POSITIVE);
			assertTrue(resource, tabs.isFinishing());
		}
	}

	@Test
	public void infoMenuShowsModuleAndAboutOpens() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:02:00:05")
				.wlanVersion("2.5.9").gepsVersion("3.1.0").appVersion("node-app").chip("gs1550"));
		ProvisioningTabsActivity tabs = openTabs(device);
		shadowOf(tabs).clickMenuItem(R.id.action_info);
		AlertDialog info = (AlertDialog) waitForDialog("Module information");
		ListView rows = info.getListView();
		StringBuilder values = new StringBuilder();
		// text2 of each row holds the value; the values are joined with | so the whole table is
		// compared at once, including the chip name upper-cased from gs1550 to GS1550.
		for (int i = 0; i < rows.getCount(); i++)
			values.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.text2))
					.getText()).append('|');
		assertEquals("2.5.9|3.1.0|00:1d:c9:02:00:05|192.168.240.1|limited-ap|node-app|GS1550|", values.toString());
		info.dismiss();

		shadowOf(tabs).clickMenuItem(com.selneren.lib.ui.common.R.id.itemAbout);
		Dialog about = waitForDialog("About");
		TextView body = (TextView) ((ViewGroup) about.findViewById(android.R.id.custom)).getChildAt(0);
		assertTrue(body.getText().toString().startsWith("Wi-Fi Provisioning version 1.0\n"));
	}

	/** A server in front of the device that answers 500 to this resource and passes every other GET on; its port. */
	private int failing(StandInDevice device, String resource) throws Exception {
		// Port 0 lets the system pick a free port, read back after start.
		HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		front.createContext("/", ex -> {
			int status = 500;
			byte[] body = new byte[0];
			if (!ex.getRequestURI().getPath().endsWith("/system/" + resource)) {
				HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + device.getPort()
						+ ex.getRequestURI()).openConnection();
				status = get.getResponseCode();
				body = get.getInputStream().readAllBytes();
				ex.getResponseHeaders().set("Content-Type", get.getContentType());
			}
			// In HttpServer, -1 means no body, so an empty body is sent as -1 and a non-empty one
			// with its exact length.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		front.start();
		fronts.add(front);
		return front.getAddress().getPort();
	}

	@After
	public void stopFronts() {
		// stop(0) closes each front without waiting for exchanges still in progress.
		for (HttpServer front : fronts)
			front.stop(0);
	}
}
