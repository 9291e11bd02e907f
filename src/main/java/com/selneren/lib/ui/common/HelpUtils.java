package com.selneren.lib.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.Html;
import android.widget.TextView;

public class HelpUtils {

	/**
	 * Shows the About dialog. The template string is HTML and may hold one %s, which receives
	 * the app's version name ("" when it cannot be read).
	 */
	public static void showAbout(Activity activity, int aboutTemplateRes) {
		String versionName = null;
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Leave the version name empty.
		}
		TextView tvAbout = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
		tvAbout.setText(Html.fromHtml(activity.getString(aboutTemplateRes, versionName != null ? versionName : "")));
		new AlertDialog.Builder(activity)
				.setTitle(R.string.title_about)
				.setView(tvAbout)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
