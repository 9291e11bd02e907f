/*
 * Hosts the client provisioning wizard by giving its base container a saved-state key, the simple
 * class name, and the start step as the first nested fragment, and forwards activity results to
 * the child fragment in the wizard content area.
 */
package com.selneren.app.provisioning.individual.client;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selneren.app.provisioning.BaseWizardContainerFragment;
import com.selneren.app.provisioning.R;

public class ClientContainerFragment extends BaseWizardContainerFragment {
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

	/**
	 * Passes results of activities started through this container (the EAP certificate upload)
	 * on to the current step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The container's own handling runs first, then the child found in wizard_content receives
		// the same request code, result code and data.
		getChildFragmentManager().findFragmentById(R.id.wizard_content)
				.onActivityResult(requestCode, resultCode, data);
	}

	public static ClientContainerFragment newInstance() {
		return new ClientContainerFragment();
	}
}
