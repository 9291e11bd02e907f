package com.selneren.lib.ui.common;

import android.os.Build;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.github.curioustechizen.android.apppause.AbstractAppPauseActivity;

/**
 * 
 * All activities in a SelneRen App will inherit from this activity.
 * In order to provide SelneRen style "Action Bar" and allow to navigate 
 * between activities in the App easily.
 * 
 */
 public abstract class BaseSelneRenActivity extends AbstractAppPauseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The About item is handled here for every subclass, using the template resource the
		// subclass provides.
		if (item.getItemId() == R.id.itemAbout)
			showAboutDialog();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& item.getItemId() == android.R.id.home) {
			// Up navigation is handled only from Honeycomb on; earlier versions fall through to
			// super. NavUtils needs a parent activity declared for this activity.
			NavUtils.navigateUpFromSameTask(this);
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	private void showAboutDialog() {
		HelpUtils.showAbout(this, provideAboutTemplateResource());
	}

	/**
	 * The resource id is passed to HelpUtils.showAbout.
	 */
	protected abstract int provideAboutTemplateResource();
}
