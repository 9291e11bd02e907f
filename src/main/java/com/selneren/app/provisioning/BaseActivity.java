package com.selneren.app.provisioning;

import com.selneren.lib.ui.common.BaseSelneRenActivity;

/**
 * Base of the app's own activities; gives them the app's About text.
 */
public abstract class BaseActivity extends BaseSelneRenActivity {

	@Override
	protected int provideAboutTemplateResource() {
		return R.string.about_body;
	}
}
