package com.selneren.app.provisioning.batch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Batch jobs: stand-in devices (HTTPS, as batch mode needs), the target network, and the
 * app's started services run alongside the main looper.
 */
@Config(shadows = { FaithfulShadows.Receiver.class, FaithfulShadows.Switcher.class })
public abstract class BatchTestCase extends AppTestCase {

	protected static final String TARGET = "Lab6";
	protected static final String PASSWORD = "secret123";

	protected StandInDevice device(int k) throws Exception {
		return startDevice(new StandInSettings().mac("00:1d:c9:06:00:0" + k).https(true));
	}

	/** The WPA2 target network in range, and the phone on it. */
	protected static void addTarget() {
		ShadowWifiRadio.addAccessPoint(TARGET, "00:1d:c9:06:ff:01", "[WPA2-PSK-CCMP][ESS]", -60, 2437);
		ShadowWifiRadio.connectTo(TARGET, "00:1d:c9:06:ff:01");
	}

	/** The wizard with every listed device chosen and the target's password, Finish, and the progress screen. */
	protected ActivityController<BatchProgressActivity> finishWizard() throws Exception {
		Activity wizard = launch(BATCH);
		waitFor("the device list", () -> wizard.findViewById(R.id.listUnprovisioned).isShown());
		shadowOf(wizard).clickMenuItem(R.id.action_select_all);
		click(wizard, "Next");
		waitFor("the target", () -> findText(root(wizard), TARGET) != null);
		type(root(wizard), R.id.etPassword, PASSWORD);
		click(wizard, "Next");
		click(wizard, "Finish");
		// The system starts the service before the new screen is up.
		runServices();
		// A controller of our own, so that Retry can reach the singleTop screen through onNewIntent.
		ActivityController<BatchProgressActivity> progress = Robolectric.buildActivity(
				BatchProgressActivity.class, shadowOf(wizard).getNextStartedActivity()).setup();
		idle();
		return progress;
	}

	/** The status line of the device's row on the progress screen, or null when it has no row. */
	protected static String status(Activity progress, String ssid) {
		TextView name = findText(root(progress), ssid);
		if (name == null)
			return null;
		TextSwitcher status = ((View) name.getParent()).findViewById(R.id.switcherStatus);
		return ((TextView) status.getCurrentView()).getText().toString();
	}

	protected static String notificationText() {
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Runs the main looper and the started services until true. */
	protected void await(String what, int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			runServices();
			// The clock runs three times as fast as real time, so the app's timeouts come sooner.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(75));
			Thread.sleep(25);
		}
	}
}
