/*
 * Hosts a nested fragment stack whose saved state is stored under this class's simple name and
 * whose first entry is the mode-selection fragment.
 */
package com.selneren.app.provisioning.individual.mode;

import android.support.v4.app.Fragment;

import com.selneren.app.provisioning.BaseContainerFragment;

public class ModeContainerFragment extends BaseContainerFragment {

	// Identifier associated with this fragment stack.
	private static final String SAVED_STATE_KEY = ModeContainerFragment.class
			.getSimpleName();

	@Override
	protected String getSavedStateKey() {
		return SAVED_STATE_KEY;
	}

	@Override
	protected Fragment getFirstNestedFragment() {
        // A new instance is returned on every call.
        return SetModeOfOperationFragment.newInstance();
	}

	public static ModeContainerFragment newInstance() {
		return new ModeContainerFragment();
	}
}
