/*
 * Stand-in for IntentIntegratorSupportV4 of the zxing "android-integration" extras, which no
 * Maven repository serves. Written from its one caller here (IndividualChooseNetworkFragment):
 * an IntentIntegrator for a support-v4 Fragment, so the scanner's result comes back to that
 * fragment's onActivityResult.
 */
package com.google.zxing.integration.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * IntentIntegrator that starts the scanner from a support-library Fragment.
 */
public final class IntentIntegratorSupportV4 extends IntentIntegrator {

	private final Fragment fragment;

	/**
	 * @param fragment the fragment whose onActivityResult receives the scan result
	 */
	public IntentIntegratorSupportV4(Fragment fragment) {
		super(fragment.getActivity());
		this.fragment = fragment;
	}

	@Override
	protected void startActivityForResult(Intent intent, int code) {
		fragment.startActivityForResult(intent, code);
	}
}
