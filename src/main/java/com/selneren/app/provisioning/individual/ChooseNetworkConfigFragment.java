/*
 * Shows a dialog that collects the settings for joining a Wi-Fi network and hands the result to
 * the parent's NetworkConfigCallback as a WifiConfiguration. When built with a ScanResult, it
 * titles the dialog with that network's SSID, shows its security read-only and asks only for a
 * password. When built with no arguments, it treats the network as hidden and asks for SSID,
 * security and, unless the first security choice is picked, a password. Button clicks are wired in
 * onResume to the positive and negative actions, which validate the input and build the
 * configuration through WifiUtils.
 */
package com.selneren.app.provisioning.individual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.FragmentUtils;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.ui.common.UiHelper;

public class ChooseNetworkConfigFragment extends DialogFragment {

	/**
	 * Bundle key under which newInstance(ScanResult) stores the scanned network; when no arguments
	 * are set at all, the dialog switches to hidden-network mode.
	 */
	private static final String SCAN_RESULT = "SCAN_RESULT";

	private ScanResult mScanResult;
	private EditText mEdSsid;
	private TextView mTvLabelSsid;
	private EditText mEdPassword;
	private TextView mTvLabelPassword;
	private TextView mTvLabelSecurity;
	private TextView mTvValueSecurity;
	private CheckBox mCbShowPassword;
	private Spinner mSpinnerSecurity;
	private NetworkConfigCallback mNetworkConfigCallback;
	/**
	 * True when the dialog was created without arguments; set at the start of onCreateDialog and
	 * read later by validation and the positive action.
	 */
	private boolean mAddingHiddenNetwork;

	public static ChooseNetworkConfigFragment newInstance(ScanResult scanResult) {
		ChooseNetworkConfigFragment frag = new ChooseNetworkConfigFragment();
		Bundle args = new Bundle();
		args.putParcelable(SCAN_RESULT, scanResult);
		frag.setArguments(args);
		return frag;
	}

	public static ChooseNetworkConfigFragment newInstance() {
		return new ChooseNetworkConfigFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Resolved once on attach; both button actions call it without a null check, so the
		// hosting parent is expected to implement NetworkConfigCallback.
		mNetworkConfigCallback = FragmentUtils.getParent(this,
				NetworkConfigCallback.class);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mAddingHiddenNetwork = (getArguments() == null);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.choose_network_config, null, false);

		mTvValueSecurity = (TextView) dialogView
				.findViewById(R.id.tvValueSecurity);
		mTvLabelSecurity = (TextView) dialogView
				.findViewById(R.id.tvLabelSecurity);

		mTvLabelSsid = (TextView) dialogView.findViewById(R.id.tvLabelSsid);
		mTvLabelPassword = (TextView) dialogView
				.findViewById(R.id.tvLabelPassword);

		mSpinnerSecurity = (Spinner) dialogView
				.findViewById(R.id.spinnerSecurity);
		mEdSsid = (EditText) dialogView.findViewById(R.id.edSsid);
		mEdPassword = (EditText) dialogView.findViewById(R.id.edPassword);
		mCbShowPassword = (CheckBox) dialogView
				.findViewById(R.id.cbShowPassword);

		mCbShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// A null transformation shows the password as plain text; unchecking
							// restores masking with a fresh PasswordTransformationMethod.
							mEdPassword.setTransformationMethod(null);
						} else {
							mEdPassword
									.setTransformationMethod(new PasswordTransformationMethod());
						}
					}
				});

		if (mAddingHiddenNetwork) {
			UiHelper.hide(mTvValueSecurity);
			UiHelper.show(mTvLabelSsid, mEdSsid, mTvLabelSecurity,
					mSpinnerSecurity);

			mSpinnerSecurity
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapter,
								View selectedView, int position, long id) {
							// Position 0 is the open-network choice (mapped to SecurityMode.NONE
							// in performPositiveButtonAction), so no password is asked for; hiding
							// the field also makes validateConfiguration skip the password check.
							if (position == 0) {
								UiHelper.hide(mEdPassword, mCbShowPassword,
										mTvLabelPassword);
							} else {
								UiHelper.show(mEdPassword, mCbShowPassword,
										mTvLabelPassword);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapter) {
						}
					});
		} else {
			mScanResult = getArguments().getParcelable(
					SCAN_RESULT);
			mTvValueSecurity.setText(WifiUtils.getDisplayStringForSecurityMode(
					getActivity(),
					WifiUtils.getSecurity(mScanResult)));
		}

		// Both buttons get null listeners here; their real click handlers are attached in
		// onResume, once the dialog's buttons exist.
		return new AlertDialog.Builder(getActivity())
				.setTitle(
						mAddingHiddenNetwork ? getString(R.string.hidden)
								: mScanResult.SSID)
				.setView(dialogView)
				.setPositiveButton(R.string.individual_connect, null)
				.setNegativeButton(R.string.cancel, null).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		AlertDialog dialog = (AlertDialog) getDialog();
		// Setting a View.OnClickListener on the button itself replaces the dialog's own click
		// handling, so a click does not close the dialog; it closes only through dismiss() in
		// validateConfiguration or performNegativeButtonAction, which keeps it open while input is
		// invalid.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performPositiveButtonAction();
					}
				});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performNegativeButtonAction();
					}
				});
	}

	protected void performNegativeButtonAction() {
		mNetworkConfigCallback.onCancelled();
		dismiss();
	}

	protected void performPositiveButtonAction() {
		if (validateConfiguration()) {
			WifiConfiguration wifiConfig;
			SecurityMode security = SecurityMode.NONE;
			if (mAddingHiddenNetwork) {

				// Spinner position maps to security: 0 to NONE, 1 to WEP, 2 to WPA_PERSONAL; any
				// other position leaves the initial NONE.
				switch (mSpinnerSecurity.getSelectedItemPosition()) {
				case 0:
					security = SecurityMode.NONE;
					break;
				case 1:
					security = SecurityMode.WEP;
					break;
				case 2:
					security = SecurityMode.WPA_PERSONAL;
					break;
				default:
					break;
				}
				wifiConfig = WifiUtils.createManualWifiConfig(mEdSsid.getText()
						.toString(), security, mEdPassword.getText().toString());
			} else {
				// For a scanned network the security is taken from the scan result inside
				// WifiUtils, so only the typed password is passed.
				wifiConfig = WifiUtils.scanResultToWifiConfig(mScanResult,
						mEdPassword.getText().toString());
			}
			mNetworkConfigCallback.onConnectSelected(wifiConfig);
		}
	}

	/**
	 * Returns false and flags the first empty required field with an error, leaving the dialog
	 * open. The SSID is required only for a hidden network, and the password only while its field
	 * is visible. On success it dismisses the dialog before returning true.
	 */
	protected boolean validateConfiguration() {
		String ssid, password;

		if (mAddingHiddenNetwork) {
			ssid = mEdSsid.getText().toString();
			if (TextUtils.isEmpty(ssid)) {
				mEdSsid.setError(getString(R.string.validation_empty));
				return false;
			}
		}

		if (mEdPassword.getVisibility() == View.VISIBLE) {
			password = mEdPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				mEdPassword.setError(getString(R.string.validation_empty));
				return false;
			}
		}
		dismiss();
		return true;
	}

	/**
	 * Implemented by the parent found in onAttach; onConnectSelected receives the built
	 * configuration, and onCancelled is called when the negative button is pressed.
	 */
	interface NetworkConfigCallback {
		void onConnectSelected(WifiConfiguration configuration);

		void onCancelled();

	}
}
