package com.selneren.app.provisioning.individual.client;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selneren.app.provisioning.R;

/** The Client tab's AP scan and manual steps and the summary lists they lead to. */
abstract class ClientSummaryCase extends ClientTabCase {

	protected static final String SCAN = "Choose from the access points the module sees";
	protected static final String MANUAL = "Enter the network manually";

	/** Presses the wizard's Next (Finish on the summary). */
	protected void next(View tab) throws InterruptedException {
		click(tab.findViewById(R.id.btnNext));
	}

	/** The rows of the summary list shown in root, one "label=value" line each. */
	protected static String rows(View root) {
		ListView list = (ListView) root.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			text.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append('=')
					.append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('\n');
		}
		return text.toString();
	}
}
