package com.selneren.app.provisioning.batch;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowViewAnimator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two places where Robolectric acts otherwise than a phone, in ways the batch screens and services
 * meet.
 */
public final class FaithfulShadows {

	private FaithfulShadows() {
	}

	/**
	 * A broadcast reaches a registered receiver once, even when it was registered twice, and not at
	 * all once it is unregistered. Robolectric queues one delivery per registration and runs it even
	 * after unregisterReceiver.
	 */
	@Implements(BroadcastReceiver.class)
	public static class Receiver extends ShadowBroadcastReceiver {

		@RealObject
		private BroadcastReceiver real;
		/** Robolectric hands every receiver of one broadcast the same flag. */
		private AtomicBoolean lastBroadcast;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			if (abort == lastBroadcast || !registered())
				return;
			lastBroadcast = abort;
			super.onReceive(context, intent, abort);
		}

		private boolean registered() {
			for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication())
					.getRegisteredReceivers())
				if (wrapper.getBroadcastReceiver() == real)
					return true;
			return false;
		}
	}

	/**
	 * The next view of a switcher is the one not shown. Robolectric's ViewAnimator keeps the shown
	 * child in its own field, so ViewSwitcher.getNextView always gave the second child and
	 * TextSwitcher.setText wrote every other text into the hidden one.
	 */
	@Implements(ViewSwitcher.class)
	public static class Switcher extends ShadowViewAnimator {

		@RealObject
		private ViewSwitcher real;

		@Implementation
		protected View getNextView() {
			return real.getChildAt(real.getDisplayedChild() == 0 ? 1 : 0);
		}
	}
}
