/*
 * Drives the WPA-Enterprise certificate upload in Robolectric. certificates writes three files
 * where the chooser starts, enterpriseForm opens the Client tab's manual form with an EAP type
 * chosen, and pick walks one browse button through FileChooserActivity and hands the result back
 * to EapCertUploadActivity. The TLS test checks what the device recorded, then returns to the tabs
 * and checks the form kept its entries. The PEAP test checks that only the root field is asked for
 * and that a missing file fails before a real one succeeds. The last test bypasses the UI to see
 * which of two overlapping uploads hears the timeout, recorded by Heard.
 */
package com.selneren.app.provisioning.individual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.EapCertificates;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/** Job 8: EAP-TLS certificates picked from files and uploaded from the WPA-Enterprise form. */
public class EapCertUploadTest extends ClientTabCase {

	/** Browse, tap the file in the chooser, and hand its answer back to the upload screen. */
	private void pick(Activity upload, int browse, String file) throws Exception {
		click(upload.findViewById(browse));
		// The request is only peeked, not consumed, so the same intent can be paired with the
		// chooser's answer in receiveResult.
		Intent request = shadowOf(upload).peekNextStartedActivity();
		FileChooserActivity chooser = next(upload);
		// The chooser's list is taken as the first child of its content view.
		ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// Each row whose item equals the file name is clicked; if no row matches, nothing is
		// clicked and the result passed back is whatever the chooser holds without a pick.
		for (int i = 0; i < list.getCount(); i++)
			if (file.equals(list.getItemAtPosition(i)))
				shadowOf(list).performItemClick(i);
		// Delivers the chooser's result code and intent to the upload screen as the answer to the
		// browse request, which is how the chosen path reaches its text field.
		shadowOf(upload).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The manual form of the Client tab with WPA Enterprise and this EAP type chosen. */
	private View enterpriseForm(ProvisioningTabsActivity tabs, String eapType) throws InterruptedException {
		View tab = clientTab(tabs);
		choose(tab, "Enter the network manually");
		// The security spinner is not there at once after choosing manual entry, so this waits
		// until the form has been built.
		waitFor("the form", () -> tab.findViewById(R.id.security_spinner) != null);
		((Spinner) tab.findViewById(R.id.security_spinner)).setSelection(3);
		select(tab, R.id.WPA_EapType_spinner, eapType);
		return tab;
	}


	/** The chooser's start folder, holding three certificate files. */
	private static File certificates() throws Exception {
		File folder = Environment.getExternalStorageDirectory();
		// The return value of mkdirs is ignored, since the folder may already exist.
		folder.mkdirs();
		for (String name : new String[] {"ca.der", "client.cer", "client-key.der"})
			Files.write(new File(folder, name).toPath(), ("cert " + name).getBytes());
		return folder;
	}

	@Test
	public void tlsCertificatesReachTheDeviceAndTheFormStays() throws Exception {
		File folder = certificates();
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:05"));
		ProvisioningTabsActivity tabs = openTabs(device);
		View tab = enterpriseForm(tabs, "EAP-TLS");
		type(tab, R.id.network_ssid_value, "Corp");
		type(tab, R.id.WpaUserName, "alice");
		click(tab.findViewById(R.id.btnFileUpload));

		// Peeked so the upload screen's result can be routed back to the tabs after Back.
		Intent request = shadowOf(tabs).peekNextStartedActivity();
		EapCertUploadActivity upload = next(tabs);
		pick(upload, R.id.btnBrowseCaRootCert, "ca.der");
		pick(upload, R.id.btnBrowseClientCert, "client.cer");
		// The field shows the full path under the storage folder, not just the file name.
		assertEquals(new File(folder, "client.cer").getPath(), text(upload.getWindow().getDecorView(), R.id.editTextCAClient));
		click(upload, "Upload");
		// With the client key still unset, Upload is refused with this toast.
		assertEquals("Please Select All the Files", ShadowToast.getTextOfLatestToast());
		pick(upload, R.id.btnBrowseClientKey, "client-key.der");
		click(upload, "Upload");
		press(waitForDialog("Certificates Uploaded"), AlertDialog.BUTTON_POSITIVE);
		// The device keys each certificate by its TLS_ role and records the file name without its
		// folder.
		assertEquals(Map.of("TLS_CA", "ca.der", "TLS_CLIENT", "client.cer", "TLS_KEY", "client-key.der"),
				device.getUploadedCerts());

		upload.onBackPressed();
		// Routes the upload screen's result to the tabs through the peeked request; idle then lets
		// the tabs handle it before the form is checked.
		shadowOf(tabs).receiveResult(request, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		idle();
		assertEquals("Corp", text(tab, R.id.network_ssid_value));
		assertEquals("WPA Enterprise", ((Spinner) tab.findViewById(R.id.security_spinner)).getSelectedItem());
		assertEquals("EAP-TLS", ((Spinner) tab.findViewById(R.id.WPA_EapType_spinner)).getSelectedItem());
		assertEquals("alice", text(tab, R.id.WpaUserName));
	}

	@Test
	public void otherTypesUploadTheRootAloneAndFailuresShow() throws Exception {
		certificates();
		StandInDevice device = startDevice(new StandInSettings().mac("00:1d:c9:04:00:06").apiVersion("0.9.0"));
		ProvisioningTabsActivity tabs = openTabs(device);
		click(enterpriseForm(tabs, "EAP-PEAP").findViewById(R.id.btnFileUpload));

		EapCertUploadActivity upload = next(tabs);
		// For EAP-PEAP the client certificate browse button is hidden, so only the root
		// certificate is asked for.
		assertFalse(upload.findViewById(R.id.btnBrowseClientCert).isShown());
		type(upload.getWindow().getDecorView(), R.id.editTextCARoot, "/nowhere/ca.der");
		click(upload, "Upload");
		press(waitForDialog("Certificates Upload Failed"), AlertDialog.BUTTON_POSITIVE);
		// The failure sets RESULT_FAILED while the screen stays open, so the same screen can retry
		// below.
		assertEquals(EapCertUploadActivity.RESULT_FAILED, shadowOf(upload).getResultCode());
		pick(upload, R.id.btnBrowseCaRootCert, "ca.der");
		click(upload, "Upload");
		waitForDialog("Certificates Uploaded");
		// After a successful retry, the device holds the root certificate alone.
		assertEquals(Map.of("TLS_CA", "ca.der"), device.getUploadedCerts());
	}

	@Test
	public void aSecondUploadTimesOutToItsOwnCaller() throws Exception {
		// A module that takes the connection and never answers.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			GSNodeProvisioning node = new GSNodeProvisioning(RuntimeEnvironment.getApplication());
			node.bindToAddress("127.0.0.1", String.valueOf(silent.getLocalPort()));
			List<String> heard = new ArrayList<>();
			node.submitEapCerts(new EapCertificates(), new Heard("first", heard), 1);
			// The expected list shows that the first caller hears nothing at all and only the
			// second caller is told of the timeout.
			node.submitEapCerts(new EapCertificates(), new Heard("second", heard), 1);
			// Advances the main looper's clock by 30 seconds, running any delayed tasks due in
			// that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(List.of("second timed out"), heard);
		}
	}

	/**
	 * Appends "name outcome" to a shared list, so a test can see both which caller was answered
	 * and how.
	 */
	private static class Heard extends PostResponseCallback {
		private final String name;
		private final List<String> heard;

		Heard(String name, List<String> heard) {
			this.name = name;
			this.heard = heard;
		}

		@Override
		public void onPostSuccess() {
			heard.add(name + " succeeded");
		}

		@Override
		public void onPostFailure(int statusCode) {
			heard.add(name + " failed " + statusCode);
		}

		@Override
		public void onPostFailure(Throwable e) {
			// A TimeoutException is recorded as "timed out"; any other throwable is recorded with
			// its string form.
			heard.add(name + (e instanceof TimeoutException ? " timed out" : " failed " + e));
		}
	}
}
