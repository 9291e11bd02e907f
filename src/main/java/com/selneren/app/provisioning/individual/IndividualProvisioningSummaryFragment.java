package com.selneren.app.provisioning.individual;

import android.os.Bundle;

import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.SummaryBaseFragment;
import com.selneren.lib.prov.GSNodeProvisioning;

/**
 * Base for individual-provisioning summary screens. onCreate fetches the session node from the
 * application, as set when a node was selected, into mGsNodeProvisioning.
 */
public abstract class IndividualProvisioningSummaryFragment extends SummaryBaseFragment {

	protected GSNodeProvisioning mGsNodeProvisioning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGsNodeProvisioning =  ((ProvisioningApplication) getActivity().getApplication()).getNode();
	}
}
