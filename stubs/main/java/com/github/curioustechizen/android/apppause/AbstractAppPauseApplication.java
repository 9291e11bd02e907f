/*
 * Stand-in for AbstractAppPauseApplication of the "android-app-pause" library (curioustechizen),
 * which no Maven repository serves. Written from its callers here (BaseSelneRenApplication,
 * ProvisioningApplication, AbstractAppPauseActivity): the app "resumes" when its first activity
 * starts and "pauses" when its last started activity stops.
 */
package com.github.curioustechizen.android.apppause;

import android.app.Application;

/**
 * Application that tells subclasses when the app as a whole goes to the background and comes
 * back. Its activities must extend AbstractAppPauseActivity.
 */
public abstract class AbstractAppPauseApplication extends Application {

	private int mStartedActivities;

	/**
	 * Called once when the last started activity of the app stops.
	 */
	protected void onAppPause() {
	}

	/**
	 * Called once when the first activity of the app starts.
	 */
	protected void onAppResume() {
	}

	void onActivityStart() {
		if (mStartedActivities++ == 0)
			onAppResume();
	}

	void onActivityStop() {
		if (mStartedActivities > 0 && --mStartedActivities == 0)
			onAppPause();
	}
}
