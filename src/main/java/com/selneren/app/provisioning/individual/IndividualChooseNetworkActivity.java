package com.selneren.app.provisioning.individual;

import android.content.Intent;
import android.os.Bundle;

import com.selneren.app.provisioning.BaseActivity;
import com.selneren.app.provisioning.R;

/**
 * Only sets the layout; the screen's content comes from choose_network_activity. Started with
 * the Exit extra (UIHelper.backToHomeScreen), it finishes, which closes the app.
 */
public class IndividualChooseNetworkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_network_activity);
		finishOnExit(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finishOnExit(intent);
	}

	private void finishOnExit(Intent intent) {
		if (intent.getBooleanExtra("com.selneren.app.provisioning.Exit", false))
			finish();
	}
}
