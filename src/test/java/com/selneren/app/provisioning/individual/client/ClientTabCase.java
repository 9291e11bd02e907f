package com.selneren.app.provisioning.individual.client;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.selneren.app.provisioning.AppTestCase;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.individual.ProvisioningTabsActivity;

/** The Client tab of the loaded tabs, for the WPS and certificate upload tests. */
abstract class ClientTabCase extends AppTestCase {

	/** The Client tab's wizard; its first step lists the ways to configure. */
	protected View clientTab(ProvisioningTabsActivity tabs) throws InterruptedException {
		return tab(tabs, 0).getView();
	}

	/** Checks the row with this text in the first step and presses Next. */
	protected void choose(View tab, String row) throws InterruptedException {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		int position = 0;
		while (!row.equals(list.getItemAtPosition(position)))
			position++;
		shadowOf(list).performItemClick(position);
		click(tab.findViewById(R.id.btnNext));
	}
}
