package com.selneren.app.provisioning.individual.client;

import android.view.View;

import com.selneren.app.provisioning.R;

/** The Client tab's AP scan and manual steps and the summary lists they lead to. */
abstract class ClientSummaryCase extends ClientTabCase {

	protected static final String SCAN = "Choose from the access points the module sees";
	protected static final String MANUAL = "Enter the network manually";

	/** Presses the wizard's Next (Finish on the summary). */
	protected void next(View tab) throws InterruptedException {
		click(tab.findViewById(R.id.btnNext));
	}
}
