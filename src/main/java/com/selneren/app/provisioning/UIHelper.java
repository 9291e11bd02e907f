package com.selneren.app.provisioning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selneren.app.provisioning.individual.IndividualChooseNetworkActivity;
import com.selneren.lib.prov.model.SecurityMode;

import java.net.SocketException;
import java.util.List;

public class UIHelper {

	/**
	 * Returns to the home screen, clearing the activities above it and
	 * flagging the exit extra.
	 */
	public static void backToHomeScreen(Context packageContext) {
		// FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
		// IndividualChooseNetworkActivity so the user lands on it rather than on a new copy
		// stacked on top. The Exit extra lets that screen tell this return apart from a normal
		// launch.
		Intent intent = new Intent(packageContext, IndividualChooseNetworkActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.selneren.app.provisioning.Exit", true);
		packageContext.startActivity(intent);
	}

	/**
	 * Dismiss the given dialog, if not null;
	 */
	public static void dismissDialog(Dialog dialog) {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismiss the given progress dialog, if not null.
	 */
	public static void dismissProgressDialog(ProgressDialog progress) {
		if ((progress != null) && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * Case-insensitive; any value other than "client" or "limited-ap" yields an empty string, and
	 * a null mode throws.
	 */
	public static String getDisplayTextForXmlValue(String mode) {
		String returnValue = "";
		if (mode.equalsIgnoreCase(XmlConstants.VAL_MODE_CLIENT)) {
			returnValue = "Client";
		} else if (mode.equalsIgnoreCase(XmlConstants.VAL_MODE_LIMITEDAP)) {
			returnValue = "Limited AP";
		}

		return returnValue;
	}

	/**
	 * Hide any of the given views, if not null.
	 */
	public static void hide(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	
	
	/**
	 * Hides the soft keyboard if an editText is in focus.
	 * @param applicationActivity
	 */
	public static void hideSoftKeyboard(Activity applicationActivity) {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (applicationActivity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) applicationActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(applicationActivity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * With apply true, pressing OK also returns to the home screen; the dialog is returned
	 * unshown.
	 */
	public static AlertDialog createAlertDialogForPost(final Context ctx, String message, final boolean apply) {
		AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (apply) {
					UIHelper.backToHomeScreen(ctx);
				}
			}
		});
		return dialog;
	}

	/**
	 * Connect to the given {@code targetApSsid} using the given
	 * {@code mode} and {@code cred} values, unless the device is already
	 * connected to it. If the {@code mode} is "WPA-PERSONAL" and
	 * {@code cred} consists of exactly 64 hexadecimal digits, then the value
	 * of {@code cred} will be passed to the Wifi Manager directly as a
	 * "raw PSK".
	 * <p/>
	 * An indeterminate progress dialog is displayed while the connection
	 * attempt is pending. If the network could not be enabled, a failure
	 * dialog is shown.
	 * 
	 * @param activity
	 *            and instance of {@link Activity} to use as the parent
	 *            context for dialogs
	 * @param targetApSsid
	 *            the SSID to connect to
	 * @param postConnectAction
	 *            the action requested after a successful connect
	 * @param mode
	 *            the security mode
	 * @param cred
	 *            the secret value (pre-shared passphrase, PSK and WEP key()
	 */
	public static void connectToAp(final Activity activity, final String targetApSsid, final String postConnectAction,
			SecurityMode mode, String cred) {
		// Everything below runs synchronously on the calling thread, so the progress dialog is
		// dismissed as soon as the configuration calls return. Being dismissed does not mean the
		// device has joined the network.
		final ProgressDialog prog = new ProgressDialog(activity);
		prog.setMessage("Connecting ... ");
		prog.setIndeterminate(true);
		prog.show();
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String currentlyConnectedSsid = wifiInfo.getSSID();
		// When the target already equals what getSSID() reports, without the quotes it puts around
		// a plain-text SSID, nothing is configured and enabled stays true.
		boolean attemptConnection = !targetApSsid.equals(WifiUtils.removeDoubleQuotes(currentlyConnectedSsid));
		boolean enabled = true;
		if (attemptConnection) {
			WifiConfiguration conf = new WifiConfiguration();
			// WifiConfiguration expects a plain-text SSID wrapped in double quotes; the same
			// quoted form is used to match saved networks below.
			conf.SSID = "\"" + targetApSsid + "\"";
			conf.status = WifiConfiguration.Status.ENABLED;
			switch (mode) {
				case NONE:
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					break;
				case WPA_PERSONAL:
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					conf.preSharedKey = WifiUtils.toPreSharedKey(cred);
					break;
				case WEP:
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					// cred is "<key index 1-4>" + one separator character + key
					conf.wepTxKeyIndex = Integer.parseInt(cred.substring(0, 1)) - 1;
					conf.wepKeys[conf.wepTxKeyIndex] = WifiUtils.toWepKey(cred.substring(2));
					break;
			}
			// A saved network with the same quoted SSID is reused and overwritten with the new
			// credentials; otherwise a new one is added.
			List<WifiConfiguration> wifiList = wifiMgr.getConfiguredNetworks();
			int newNetId = -1;
			for (WifiConfiguration aWifi : wifiList) {
				if (conf.SSID.equals(aWifi.SSID)) {
					newNetId = aWifi.networkId;
					break;
				}
			}
			if (newNetId == -1) {
				newNetId = wifiMgr.addNetwork(conf);
			}
			conf.networkId = newNetId;
			wifiMgr.updateNetwork(conf);
			wifiMgr.saveConfiguration();
			// Passing true disables all other configured networks so the device prefers this one;
			// the result only reports whether enabling succeeded.
			enabled = wifiMgr.enableNetwork(newNetId, true);
			wifiMgr.reconnect();
		}
		dismissProgressDialog(prog);
		if (enabled) {
			// no post-connect action is currently performed
			if ("END_SCREEN".equals(postConnectAction)) {
			} else if ("DO_NOTHING".equals(postConnectAction)) {
			}
		}
		if (!enabled) {
			AlertDialog failureDialog = new AlertDialog.Builder(activity).create();
			failureDialog.setMessage("Could not connect your Android device "
					+ "to the configured Access Point "
					+ targetApSsid);

			failureDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			failureDialog.show();
		}
	}

	/**
	 * Show any of the given views, if they are not null.
	 */
	public static void show(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows an alert dialog with the given title and message; titles
	 * containing "Error!" get the error icon.
	 */
	public static void showAlertDialog(Activity currentActivity, String strTitleMessage, String strStatusMessage) {
		AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
		alertDialog.setTitle(strTitleMessage);
		alertDialog.setMessage(strStatusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The match is case-sensitive and can occur anywhere in the title.
		if (strTitleMessage.contains("Error!")) {
			alertDialog.setIcon(R.drawable.error_image);
		} else
			alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}

	/**
	 * Displays a toast with the message given.
	 * 
	 * @param context
	 * @param strMessage
	 */
	public static void showToast(Context context, String strMessage) {
		Toast mToast = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * Focusable and clickable are toggled as well so that disabled views also stop taking focus
	 * and touches.
	 */
	public static void setInputsEnabled(boolean enabled, View... views) {
		for (View v : views) {
			if (v != null) {
				v.setEnabled(enabled);
				v.setFocusable(enabled);
				v.setClickable(enabled);
			}
		}
	}

	/**
	 * OK either returns home, if exitApp is true, or finishes the given activity.
	 */
	public static void showFailureDialog(final Activity activity, String message, final boolean exitApp) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (exitApp) {
					UIHelper.backToHomeScreen(activity);
				} else {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows the failure dialog with the "communication problem" text, which finishes the activity
	 * on OK. A dropped socket adds the "connection terminated" sentence before "try again later";
	 * an error answer from the module passes a null cause.
	 */
	public static void showCommunicationFailure(Activity activity, Throwable cause) {
		StringBuilder displayMessage = new StringBuilder(activity.getString(R.string.communication_problem));
		if (cause instanceof SocketException) {
			displayMessage.append(activity.getString(R.string.connection_terminated));
		}
		displayMessage.append(activity.getString(R.string.try_again_later));
		showFailureDialog(activity, displayMessage.toString(), false);
	}
	
	
	public static void showCredentialsDialog(Context context, final CredentialsCallback callback){
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View credView = li.inflate(R.layout.cred, null);
		// Subclassed so the back key notifies the callback before the default cancel runs.
		AlertDialog credDialog = new AlertDialog(context){
			@Override
			public void onBackPressed() {
				callback.onBackKeyPressed();
				super.onBackPressed();
			}
		};
		credDialog.setView(credView);
		final EditText editUsername = (EditText)credView.findViewById(R.id.edUsername);
		final EditText editPwd = (EditText)credView.findViewById(R.id.edPassword);
		credDialog.setMessage(context.getString(R.string.credDialogMsg));
		// The credentials are stored in the globals and the provisioning object before the
		// callback runs, so the callback can rely on them. Empty fields are stored as empty
		// strings.
		credDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Login", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			String username = editUsername.getText().toString();
			String pwd = editPwd.getText().toString();
			ApplicationGlobals.INSTANCE.setUsername(username);
			ApplicationGlobals.INSTANCE.setPassword(pwd);
			ApplicationGlobals.INSTANCE.getGsNodeProvisioning().setCredentials(username, pwd);
			dialog.dismiss();
			callback.onCredentialsObtained();
			}
		});
		credDialog.show();
	}
}
