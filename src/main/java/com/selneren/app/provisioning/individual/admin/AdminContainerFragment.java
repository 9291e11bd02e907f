/*
 * Plugs the admin settings screen into BaseContainerFragment by returning a fresh
 * AdminSettingsFragment as the first nested fragment, and uses its own simple class name as the
 * saved-state key.
 */
package com.selneren.app.provisioning.individual.admin;

import android.support.v4.app.Fragment;

import com.selneren.app.provisioning.BaseContainerFragment;

public class AdminContainerFragment extends BaseContainerFragment {

	private static final String SAVED_STATE_KEY = AdminContainerFragment.class.getSimpleName();

	@Override
	protected String getSavedStateKey() {
		return SAVED_STATE_KEY;
	}

	@Override
	protected Fragment getFirstNestedFragment() {
		return AdminSettingsFragment.newInstance();
	}

	public static AdminContainerFragment newInstance() {
		return new AdminContainerFragment();
	}

}
