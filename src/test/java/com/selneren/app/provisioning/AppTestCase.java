package com.selneren.app.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;
import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person does: from the manifest's launcher activity, through the screens the
 * app starts, against the stand-in device(s) and the stand-in Wi-Fi radio.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String HOME = "IndividualChooseNetworkActivity";
	protected static final String BATCH = "BatchMainActivity";

	private final List<StandInDevice> devices = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final Map<String, Intent> started = new HashMap<>();
	private int startId;

	/**
	 * A spinner tells its listener of a selection as Android does, in layout and never for an empty
	 * list (Robolectric's own switch; its default calls the listener at once for any position).
	 */
	@Before
	public void likeAPhone() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Starts a device and puts its open GS_PROV_ network in the radio's range. */
	protected StandInDevice startDevice(StandInSettings settings) throws Exception {
		StandInDevice device = new StandInDevice(settings);
		device.start();
		devices.add(device);
		ShadowWifiRadio.addAccessPoint(device.getSsid(), settings.getMac(), "[ESS]", -45, 2437);
		return device;
	}

	/**
	 * support-v4 keeps one LocalBroadcastManager in a static field, with this test's receivers: the
	 * next test's application gets a new one, as a new process does.
	 */
	@After
	public void stopDevices() {
		for (String name : services.keySet().toArray(new String[0]))
			destroy(name);
		for (StandInDevice device : devices)
			device.stop();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Runs the app's started services as the system runs them: created once, onStartCommand for
	 * each start, onDestroy when stopped.
	 */
	@SuppressWarnings("unchecked")
	protected void runServices() throws Exception {
		// A service that stopped itself is gone before the services it started get far.
		for (String name : services.keySet().toArray(new String[0]))
			if (shadowOf(services.get(name).get()).isStoppedBySelf())
				destroy(name);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null)
			destroy(intent.getComponent().getClassName());
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			started.put(name, intent);
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private void destroy(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service != null)
			service.destroy();
	}

	/** The intent that last started the service. */
	protected Intent started(Class<? extends Service> service) {
		return started.get(service.getName());
	}

	/** Launches the manifest's MAIN/LAUNCHER activity of that name, as a tap on its icon does. */
	protected Activity launch(String name) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.endsWith("." + name)) {
				main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return start(main);
			}
		}
		throw new AssertionError("no launcher entry " + name);
	}

	/** Opens the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		return (T) start(intent);
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper for a moment; the app's background work runs on real threads. */
	protected void idle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			idle();
		}
	}

	/** The shown view whose text is exactly this, or null. */
	protected static TextView findText(View root, String text) {
		if (root == null || !root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The text of the TextView (or EditText) with this id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Picks the spinner's item with this text. */
	protected void select(View root, int spinnerId, String item) throws InterruptedException {
		Spinner spinner = (Spinner) root.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		assertEquals(item, spinner.getSelectedItem());
		idle();
	}

	/** The rows of the summary list under root, each "label=value" followed by end. */
	protected static String rows(View root, char end) {
		ListView list = (ListView) root.findViewById(android.R.id.list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append('=')
					.append(((TextView) row.findViewById(android.R.id.text2)).getText()).append(end);
		}
		return text.toString();
	}

	/** Selects the tab at this position of the loaded tabs; the fragment the pager shows there. */
	protected Fragment tab(ProvisioningTabsActivity tabs, int position) throws InterruptedException {
		tabs.getActionBar().setSelectedNavigationItem(position);
		idle();
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	protected static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Waits for a shown view with this text on the activity and clicks it. */
	protected void click(Activity activity, String text) throws InterruptedException {
		waitFor("\"" + text + "\"", () -> findText(root(activity), text) != null);
		click(findText(root(activity), text));
	}

	protected void click(View view) throws InterruptedException {
		view.performClick();
		idle();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for a shown dialog holding this text. */
	protected Dialog waitForDialog(String text) throws InterruptedException {
		waitFor("a dialog with \"" + text + "\"", () -> dialog() != null && dialog().isShowing()
				&& findText(dialog().getWindow().getDecorView(), text) != null);
		return dialog();
	}

	protected void press(Dialog dialog, int button) throws InterruptedException {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	/**
	 * Home screen on the device's network, Continue, "Add manually" with the device's address,
	 * and the tabs once the node's information is loaded.
	 */
	protected ProvisioningTabsActivity openTabs(StandInDevice device) throws Exception {
		ProvisioningTabsActivity tabs = addManually(device, device.getPort());
		waitFor("the tabs", () -> tabs.findViewById(R.id.pager) != null);
		return tabs;
	}

	/** Home, Continue, then "Add manually" with 127.0.0.1 and this port; the tabs activity it opens. */
	protected ProvisioningTabsActivity addManually(StandInDevice device, int port) throws Exception {
		Activity home = launch(HOME);
		ShadowWifiRadio.connectTo(device.getSsid(), device.getSettings().getMac());
		click(home, "Continue");
		Activity launcher = next(home);
		click(launcher, "Add manually");
		Dialog add = dialog();
		View form = add.getWindow().getDecorView();
		type(form, R.id.edName, device.getSsid());
		type(form, R.id.edIpAddress, "127.0.0.1");
		type(form, R.id.edPort, String.valueOf(port));
		press(add, AlertDialog.BUTTON_POSITIVE);
		return next(launcher);
	}

	/** Answers the app's credentials dialog. */
	protected void login(Dialog credentials, String username, String password) throws InterruptedException {
		View form = credentials.getWindow().getDecorView();
		type(form, R.id.edUsername, username);
		type(form, R.id.edPassword, password);
		press(credentials, AlertDialog.BUTTON_NEUTRAL);
	}

	/** Sets a resource on the device as its own web page would. */
	protected static void post(StandInDevice device, String resource, String xml) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + device.getPort()
				+ "/selneren/system/" + resource).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
	}

	/** The node's own page sets other credentials and restarts it: from now on it asks for them. */
	protected static void protect(StandInDevice device) throws Exception {
		post(device, "config/httpd", "<httpd><username>other</username><password>other123</password></httpd>");
		post(device, "config/network", "<network><mode>limited-ap</mode></network>");
	}
}
