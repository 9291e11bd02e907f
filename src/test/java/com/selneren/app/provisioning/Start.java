package com.selneren.app.provisioning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selneren.standin.ShadowWifiRadio;
import com.selneren.standin.StandInAp;
import com.selneren.standin.StandInDevice;
import com.selneren.standin.StandInSettings;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: the host's part of a phone, and no more. It starts the stand-in device(s), puts the
 * stand-in Wi-Fi radio in their range, launches the manifest's launcher activity as a tap on the
 * icon does, runs the main looper while the app does its first work, then prints the texts the
 * screen shows and saves a screenshot under target/. Run with `mvn -q test -Pstart`
 * (`-Dbatch=true` for the batch entry); it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		boolean batch = Boolean.parseBoolean(System.getProperty("batch", "false"));
		StandInDevice first = null;
		for (int i = 1; i <= (batch ? 2 : 1); i++) {
			StandInDevice device = startDevice(new StandInSettings()
					.mac("00:1d:c9:00:00:0" + i).https(batch)
					.ap(new StandInAp("Home", 6, 60, "wpa-personal", "secret123", false, null)));
			if (first == null)
				first = device;
		}
		ShadowWifiRadio.addAccessPoint("Home", "02:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", -60, 2437);
		if (!batch)
			ShadowWifiRadio.connectTo(first.getSsid(), first.getSettings().getMac());
		Activity activity = launch(batch ? BATCH : HOME);
		runLooper(Duration.ofSeconds(8));
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		printTexts(activity.getWindow().getDecorView());
		screenshot(activity, new File("target/start-" + (batch ? "batch" : "home") + ".png"));
	}

	/** The app's background work runs on real threads; the main looper runs its results. */
	private static void runLooper(Duration duration) throws InterruptedException {
		long end = System.currentTimeMillis() + duration.toMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				System.out.println(text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}

	private static void screenshot(Activity activity, File file) {
		try {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getPath());
		} catch (Throwable e) {
			System.out.println("no screenshot: Robolectric cannot draw here (" + e + ")");
		}
	}
}
