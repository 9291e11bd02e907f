package com.selneren.app.provisioning.individual.client;

import android.support.v4.app.Fragment;

import com.selneren.app.provisioning.BaseWizardContainerFragment;

/**
 * Wizard container for client provisioning. Its first nested fragment is
 * ClientWizardStartFragment.
 */
public class ClientContainerFragment extends BaseWizardContainerFragment {
	/**
	 * The simple class name is the key this container's saved state is stored under.
	 */
	private static final String SAVED_STATE_KEY = ClientContainerFragment.class
			.getSimpleName();

	@Override
	protected String getSavedStateKey() {
		return SAVED_STATE_KEY;
	}

	@Override
	protected Fragment getFirstNestedFragment() {
		return ClientWizardStartFragment.newInstance();
	}

	public static ClientContainerFragment newInstance() {
		ClientContainerFragment frag = new ClientContainerFragment();
		return frag;
	}
}
