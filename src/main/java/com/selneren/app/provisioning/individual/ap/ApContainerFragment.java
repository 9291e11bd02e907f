package com.selneren.app.provisioning.individual.ap;

import android.support.v4.app.Fragment;

import com.selneren.app.provisioning.BaseWizardContainerFragment;

/*
 * Container fragment that hosts the nested fragments of the AP wizard,
 * starting with ApWizardStartFragment.
 */
public class ApContainerFragment extends BaseWizardContainerFragment {

	/**
	 * Keyed by the simple class name, so this container's saved state is stored apart from that of
	 * other wizard containers.
	 */
	private static final String SAVED_STATE_KEY = ApContainerFragment.class.getSimpleName();

	@Override
	protected String getSavedStateKey() {
		return SAVED_STATE_KEY;
	}

	@Override
	protected Fragment getFirstNestedFragment() {
		// The wizard always opens on a fresh start screen.
		return ApWizardStartFragment.newInstance();
	}

	/**
	 * Factory method.
	 * 
	 * @return A new instance of fragment ApContainerFragment.
	 */
	public static ApContainerFragment newInstance() {
		return new ApContainerFragment();
	}
}
