package com.selneren.app.provisioning.individual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.nwutils.GSScanManager;
import com.selneren.lib.nwutils.GSWifiConnectionHelper;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 1: on the home screen the user chooses the phone's Wi-Fi network. */
public class ChooseNetworkTest extends AppTestCase {

	@Test
	public void tappingTheDeviceNetworkJoinsItAndOpensTheNodeList() throws Exception {
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:01:00:01"));
		ShadowWifiRadio.addAccessPoint("Home", "00:1d:c9:01:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2462);
		ShadowWifiRadio.addAccessPoint("Corp", "00:1d:c9:01:00:03", "[WPA2-EAP-CCMP][ESS]", -50, 2412);
		// The WPA2-PSK network is listed, while the EAP network and the IBSS ad hoc network are
		// left out of the scan list.
		ShadowWifiRadio.addAccessPoint("Adhoc", "00:1d:c9:01:00:04", "[IBSS]", -50, 2412);
		Activity home = launch(HOME);
		click(home, "Rescan");
		assertNotNull(findText(root(home), "Home"));
		assertNull(findText(root(home), "Corp"));
		assertNull(findText(root(home), "Adhoc"));

		// The tap alone joins the device's network, with no dialog in between.
		tap(home, device.getSsid());
		assertEquals("\"" + device.getSsid() + "\"", wifi(home).getConnectionInfo().getSSID());
		waitForNodeList(home);
		// Back on the home screen, the phone's network is shown and Continue opens the node list.
		assertNotNull(findText(root(home), "Connected to " + device.getSsid()));
		// Continue starts the node list again; waitForNodeList consumed the first start, so this
		// wait sees only the new one.
		click(home, "Continue");
		waitForNodeList(home);
	}

	@Test
	public void securedNetworkAsksForItsPassword() throws Exception {
		ShadowWifiRadio.addAccessPoint("Home", "00:1d:c9:01:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2462);
		Activity home = launch(HOME);
		tap(home, "Home");
		Dialog dialog = waitForDialog("WPA Personal");
		// OK with an empty password sets an error and keeps the dialog open, and nothing is saved.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		EditText password = dialog.findViewById(R.id.edPassword);
		assertEquals("This field cannot be empty", password.getError().toString());
		assertTrue(dialog.isShowing());
		assertTrue(wifi(home).getConfiguredNetworks().isEmpty());

		password.setText("secret123");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitForNodeList(home);
		WifiConfiguration saved = wifi(home).getConfiguredNetworks().get(0);
		assertEquals("\"Home\"", saved.SSID);
		// The passphrase is stored in quotes, the form WifiConfiguration uses for an ASCII
		// preSharedKey.
		assertEquals("\"secret123\"", saved.preSharedKey);
		assertEquals("\"Home\"", wifi(home).getConnectionInfo().getSSID());
	}

	@Test
	public void hiddenNetworkAsksForSsidSecurityAndPassword() throws Exception {
		// The header with "Hidden network" is part of the scan list, so some network is in range.
		ShadowWifiRadio.addAccessPoint("Home", "00:1d:c9:01:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2462);
		Activity home = launch(HOME);
		click(home, "Hidden network");
		Dialog dialog = waitForDialog("Hidden network");
		View form = dialog.getWindow().getDecorView();
		// The form opens with no Password field, which the assert ties to an open network.
		assertNull("no password for an open network", findText(form, "Password"));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("This field cannot be empty",
				((EditText) dialog.findViewById(R.id.edSsid)).getError().toString());

		type(form, R.id.edSsid, "Lab");
		((Spinner) dialog.findViewById(R.id.spinnerSecurity)).setSelection(2);
		// Security position 2 yields a WPA_PSK configuration, as the asserts below show; idle lets
		// the selection take effect before the password is typed.
		idle();
		type(form, R.id.edPassword, "labpass99");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		waitForNodeList(home);
		WifiConfiguration saved = wifi(home).getConfiguredNetworks().get(0);
		assertEquals("\"Lab\"", saved.SSID);
		assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals("\"labpass99\"", saved.preSharedKey);
	}

	@Test
	public void rescanFindsNetworksThatCameInRange() throws Exception {
		Activity home = launch(HOME);
		// With no access point added, the first scan list is empty.
		assertNotNull(findText(root(home), "No networks found."));
		ShadowWifiRadio.addAccessPoint("GS_PROV_0A0B0C", "00:1d:c9:01:00:05", "[ESS]", -60, 2437);
		click(home, "Rescan");
		waitFor("the new network", () -> findText(root(home), "GS_PROV_0A0B0C") != null);

		// A scan the phone throttles never reports; its timeout ends the progress on the last list.
		ShadowWifiRadio.throttleScans(true);
		shadowOf(home).clickMenuItem(R.id.action_rescan);
		// While the rescan is pending, the old rows are cleared.
		assertNull(findText(root(home), "GS_PROV_0A0B0C"));
		// Sixty seconds of main-looper time pass the scan timeout, after which the previous
		// results are shown again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNotNull(findText(root(home), "GS_PROV_0A0B0C"));
	}

	@Test
	public void aScanStartedTwiceEndsAtDetach() throws Exception {
		ShadowWifiRadio.addAccessPoint("Home", "00:1d:c9:01:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2462);
		List<String> heard = new ArrayList<>();
		// The manager is built on the application context, with callbacks that only record what
		// they heard.
		GSScanManager scan = new GSScanManager(RuntimeEnvironment.getApplication(), new GSScanManager.GSScanResultsCallback() {
			@Override
			public void onScanResultsAvailable(List<ScanResult> scanResults) {
				heard.add("results");
			}

			@Override
			public void onScanTimeout() {
				heard.add("timeout");
			}
		});
		scan.start();
		idle();
		// The second start while the first is running is the case under test: after detach, two
		// minutes of looper time pass, and results must have arrived but no timeout.
		scan.start();
		idle();
		scan.detach();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(heard.contains("results"));
		assertFalse(heard.contains("timeout"));
	}

	@Test
	@Config(shadows = RadioOfOlderPhones.class)
	public void joiningWithWifiOffTimesOutAndLeavingBeforeJoiningIsFine() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiConfiguration home = WifiUtils.createManualWifiConfig("Home", SecurityMode.NONE, null);
		List<String> heard = new ArrayList<>();
		GSWifiConnectionHelper.WifiConnectionCallback callback = new GSWifiConnectionHelper.WifiConnectionCallback() {
			@Override
			public void onConnectedToRequestedWifiNetwork(WifiInfo wifiInfo) {
				heard.add("connected");
			}

			@Override
			public void onConnectionTimeout() {
				heard.add("timeout");
			}
		};
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wi-Fi is off before the helper is made, so under RadioOfOlderPhones it meets a null list
		// of saved networks.
		idle();
		GSWifiConnectionHelper helper = new GSWifiConnectionHelper(app, home, callback);
		helper.associate();
		// Thirty seconds of looper time let the join time out; exactly one timeout and no connect
		// are expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(List.of("timeout"), heard);
		helper.detach();

		// A helper that never called associate must also detach without error.
		new GSWifiConnectionHelper(app, home, callback).detach();
	}

	/** The radio of phones before Android 10, whose saved networks are null while Wi-Fi is off. */
	@Implements(WifiManager.class)
	public static class RadioOfOlderPhones extends ShadowWifiRadio {

		@Implementation
		@Override
		protected List<WifiConfiguration> getConfiguredNetworks() {
			return isWifiEnabled() ? super.getConfiguredNetworks() : null;
		}
	}

	/** Taps the scan list's row of this network. */
	private void tap(Activity home, String ssid) throws InterruptedException {
		ListView list = home.findViewById(R.id.listNetworks);
		waitFor(ssid, () -> findText(list, ssid) != null);
		TextView name = findText(list, ssid);
		// performItemClick needs the row's position, which getPositionForView gives for the
		// TextView found by its text.
		list.performItemClick(name, list.getPositionForView(name), 0);
		idle();
	}

	/** Waits for the home screen to open the node list. */
	private void waitForNodeList(Activity home) throws InterruptedException {
		// peek leaves the intent in place, and getNextStartedActivity then consumes it, so a later
		// wait sees only newer starts.
		waitFor("the node list", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(IndividualLauncherActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	static WifiManager wifi(Activity activity) {
		return (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	}
}
