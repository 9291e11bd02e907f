/*
 * Hosts the node launcher list and starts a provisioning session when a node is picked.
 * onNodeSelected resets app-wide state, builds a GSNodeProvisioning bound to the chosen service
 * and stores it on the application, where the wizard and summary fragments read it through
 * getNode. It then opens ProvisioningTabsActivity. On destroy, discovery cleanup runs on a new
 * thread if a session was created.
 */
package com.selneren.app.provisioning.individual;

import android.content.Intent;
import android.os.Bundle;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.lib.common.core.GSService;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.ui.common.BaseSelneRenLauncherActivity;
import com.selneren.lib.ui.common.BaseSelneRenLauncherFragment;

public class IndividualLauncherActivity extends BaseSelneRenLauncherActivity implements
		BaseSelneRenLauncherFragment.LauncherFragmentCallbacks {

	private ProvisioningApplication mApplication;
	private GSNodeProvisioning mGSNodeProvisioning;
	private Runnable cleanupRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individual_launcher_fragment);
		mApplication = (ProvisioningApplication) getApplication();
	}

	@Override
	protected int provideAboutTemplateResource() {
		return R.string.about_body;
	}

	@Override
	public void onNodeSelected(String name) {

		// Start new session for provisioning the node
		mApplication.clearChipVersion();
		// Earlier session state is cleared before the service lookup, so nothing from a previously
		// provisioned node carries over.
		ApplicationGlobals.INSTANCE.clearAllAppGlobalState();

		GSService selectedService = mApplication.getService(name);

		mGSNodeProvisioning = GSNodeProvisioning.newProvisioningInstance(this);
		mGSNodeProvisioning.bindToService(selectedService);
		// The node must be stored before ProvisioningTabsActivity starts, because its fragments
		// fetch it in their onCreate.
		mApplication.setNode(mGSNodeProvisioning);
		showProvisioningMainActivity();
	}

	/* Show the main mode selection activity for provisioning */
	private void showProvisioningMainActivity() {
		startActivity(new Intent(this, ProvisioningTabsActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGSNodeProvisioning != null) {
			// Runs only if a node was selected during this activity's life. Cleanup runs on a new
			// thread, so onDestroy does not wait for cleanupDiscovery.
			cleanupRunnable = new Runnable() {

				@Override
				public void run() {
					mGSNodeProvisioning.cleanupDiscovery();
				}
			};
			new Thread(cleanupRunnable).start();
		}
	}
}
