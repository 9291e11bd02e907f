/*
 * Stand-in for AbstractAppPauseActivity of the "android-app-pause" library (curioustechizen),
 * which no Maven repository serves. Written from its callers here (BaseSelneRenActivity and the
 * activities below it, which use the support-v4 fragment manager): reports its start and stop to
 * the AbstractAppPauseApplication.
 */
package com.github.curioustechizen.android.apppause;

import android.support.v4.app.FragmentActivity;

/**
 * Activity that tells the application when it starts and stops, so the application can tell
 * when the whole app pauses and resumes.
 */
public abstract class AbstractAppPauseActivity extends FragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		((AbstractAppPauseApplication) getApplication()).onActivityStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((AbstractAppPauseApplication) getApplication()).onActivityStop();
	}
}
