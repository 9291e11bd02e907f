/*
 * Wizard step fragment whose onNext override has an empty body.
 */
package com.selneren.app.provisioning.individual.client;

import com.selneren.app.provisioning.WizardBaseFragment;

public class WpsPushButtonFragment extends WizardBaseFragment
{
	@Override
	public void onNext()
	{
	}
}
