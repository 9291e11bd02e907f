/*
 * Fills the base launcher list with the service names known to the application and sets the prompt
 * and header text. Names are added only on first creation and only into an empty adapter, so
 * restored or repeated views never duplicate entries.
 */
package com.selneren.app.provisioning.individual;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.lib.ui.common.BaseSelneRenLauncherFragment;

import java.util.List;

public class IndividualLauncherFragment extends BaseSelneRenLauncherFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<String> knownServices =  ((ProvisioningApplication) getActivity().getApplication()).getKnownServiceNames();
		// On recreation savedInstanceState is non-null and the adds are skipped, leaving the
		// adapter's existing rows as they are.
		if (savedInstanceState == null) {
			if (mServicesAdapter.isEmpty()) {
				for (String service : knownServices) {
					mServicesAdapter.add(service);
				}
			}
		}
		TextView tvSelectOneMessage =  (TextView) getView().findViewById(R.id.tvSelectOne);
		TextView tvListHeader =  (TextView) getView().findViewById(R.id.tvHeader);
		tvSelectOneMessage.setText(getString(R.string.selectDeviceToProvision));
		tvListHeader.setText(getString(R.string.provListHeader));



	}

	@Override
	protected List<String> getKnownServiceNames() {
		return ((ProvisioningApplication) getActivity().getApplication()).getKnownServiceNames();
	}
}
