/*
 * Static helpers that act on several views in one call, setting visibility, background, text
 * colour or a click listener. They also show a short toast, dismiss a progress dialog, and convert
 * between pixels and dp using the system display density. The visibility, background and listener
 * helpers skip null entries.
 */
package com.selneren.lib.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class UiHelper {

	public static void show(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void hide(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Safe with null, and calls dismiss only while the dialog is still showing.
	 */
	public static void dismissProgressDialog(ProgressDialog progress) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * Unlike the other helpers, this one does not skip null entries; a null view throws
	 * NullPointerException.
	 */
	public static void setTextColors(int color, TextView... views) {
		for (TextView aView : views) {
			aView.setTextColor(color);
		}
	}

	public static void showToast(Context context, String strMessage) {
		Toast mToast = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void clearBackground(View... views) {
		for (View v : views) {
			if (v != null) {
				// Resource id 0 removes the background entirely.
				v.setBackgroundResource(0);
			}
		}
	}

	public static void highlightBackground(int highlightResource,
			View... views) {
		for (View v : views) {
			if (v != null) {
				v.setBackgroundResource(highlightResource);
			}
		}
	}

	public static void setClickListenerOnMultipleViews(
			View.OnClickListener listener, View... views) {
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Divides by densityDpi/160. At 320 dpi the factor is 2, so 100 px gives 50 dp. The system
	 * resources are used, not any activity's.
	 */
	public static float pixelsToDp(float dimensionInPixels) {
		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float dp = dimensionInPixels / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * The inverse of pixelsToDp: at 480 dpi the factor is 3, so 10 dp gives 30 px. The result is
	 * not rounded.
	 */
	public static float dpToPixels(float dimensionInDp) {
		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float px = dimensionInDp * (metrics.densityDpi / 160f);
		return px;
	}
}
