package com.selneren.app.provisioning.individual;

import android.os.Bundle;

import com.selneren.app.provisioning.BaseActivity;
import com.selneren.app.provisioning.R;

/**
 * Only sets the layout; the screen's content comes from choose_network_activity.
 */
public class IndividualChooseNetworkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_network_activity);
	}
}
