/*
 * Collects the wireless settings for a limited access point, checks them and passes them on to the
 * next wizard step as a LimitedAp argument. When the view is created, init looks up the widgets
 * and wires the band, security and show-password listeners, then fills the fields from the
 * module's NetworkConfig. That config comes from ApplicationGlobals when cached, otherwise from a
 * request through mGsNodeProvisioning. The band listener rebuilds the channel list from
 * mRegDomain, which prepopulation sets. The security listener and prepopulation share
 * mPassphraseFilledIn, so a WPA passphrase read from the module is not wiped when the spinner
 * reports its selection.
 */
package com.selneren.app.provisioning.individual.ap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.CredentialsCallback;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.Utils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.IndividualProvisioningBaseWizardFragment;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.LimitedAp;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.RegulatoryDomain;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.List;

/**
 * First step of the limited AP wizard: wireless settings (SSID, security,
 * band, channel and beacon interval).
 */
public class ApWizardStartFragment extends
		IndividualProvisioningBaseWizardFragment implements
		OnItemSelectedListener {

	private static int sTab1AddOnCount = 0;

	private Spinner spSecurity, spChannel, spinnerKeyIndex, spinnerbandAp;
    private TextView tvKeyIndex, tvBandAp, tvWepKey;
	private EditText edSsid, edBeacon;
	private EditText valWepKey, edDomain;
	private CheckBox showPassword;
	/**
	 * mFetchingProgress is replaced each time prepopulation starts and again when a fetch begins;
	 * it is dismissed once data arrives or the request fails.
	 */
	private ProgressDialog mFetchingProgress, mSubmittingProgress;
	private AlertDialog mDialogConnect;
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private int mCurrentAddOnCount = 0;

	/**
	 * Stays UNKNOWN until prepopulation stores the module's domain, so a band change before then
	 * builds the channel list for UNKNOWN.
	 */
	private RegulatoryDomain mRegDomain = RegulatoryDomain.UNKNOWN;
	// Set when the passphrase is filled in from the module. The security listener runs at the
	// spinner's next layouts, and keeps the passphrase until another security type is chosen.
	private boolean mPassphraseFilledIn;

	/**
	 * Moves forward only when every input check passes; otherwise the failing field shows its
	 * error and the wizard stays on this step.
	 */
	@Override
	public void onNext() {
		callApWizardDetail();
	}

	/**
	 * The Wireless built from the form is paired with an empty IpSettings and passed under the key
	 * "Limited AP Config".
	 */
	private void callApWizardDetail() {
		ApWizardDetailsFragment apWizardDetails = new ApWizardDetailsFragment();

		// The checks stop at the first failure, so at most one field gets an error per press of
		// Next.
		if(validateLimitedApWifiInputs()){

			Wireless wl = constructWireless();
			LimitedAp limitedAp = new LimitedAp(wl, new IpSettings());

			Bundle bundle = new Bundle();
			bundle.putParcelable("Limited AP Config", limitedAp);

			apWizardDetails.setArguments(bundle);

			showNextWizardStep(apWizardDetails);

		}

	}

	/**
	 * Spinner positions 0, 1 and 2 map to None, WEP and WPA Personal, the same order the security
	 * listener and prepopulation use. Any other position falls back to NONE with an empty
	 * password.
	 */
	private Wireless constructWireless() {
		String ssid = edSsid.getText().toString();

		SecurityMode sm = SecurityMode.NONE;
		String channel = (String) spChannel.getSelectedItem();
		String password = "";
		switch (spSecurity.getSelectedItemPosition()) {
		case 0: // None
			sm = SecurityMode.NONE;
			break;
		case 1: // WEP
			sm = SecurityMode.WEP;
			// A WEP password is stored as key index, colon, key: index item "1" and key
			// "A1B2C3D4E5" give "1:A1B2C3D4E5", which prepopulation splits back apart.
			password = spinnerKeyIndex.getSelectedItem() + ":"
					+ valWepKey.getText().toString();
			break;
		case 2: // WPA Personal
			sm = SecurityMode.WPA_PERSONAL;
			password = valWepKey.getText().toString();
			break;
		default:
			sm = SecurityMode.NONE;
		}

		// The WEP authentication value is always the open one, whatever security mode was chosen.
		Wireless wireless = new Wireless(ssid, Integer.parseInt(channel), sm,
				password, XmlConstants.VAL_WEPAUTH_OPEN);

		// set beacon interval from the input field
		String beaconInterval = edBeacon.getText().toString();
		// When reached from callApWizardDetail, validateBeaconInterval has already parsed this
		// same text within 50 to 1500.
		wireless.setBeaconInterval(Integer.parseInt(beaconInterval));

		return wireless;
	}

	private boolean validateLimitedApWifiInputs() {
		// Order of checks: SSID, WPA passphrase, WEP key, beacon interval. The passphrase and WEP
		// checks pass at once unless their security mode is selected.
		return validateSsid() && validatePassPhrase() && validateWepKey() && validateBeaconInterval();
	}

	private boolean validateSsid() {
		String ssid = edSsid.getText().toString();
		
		// Only an empty SSID is rejected; an SSID made of spaces passes.
		if(ssid == null || "".equals(ssid)){
			edSsid.setError("SSID cannot be empty");
			return false;
		}

		return true;
	}
	
	private boolean validatePassPhrase() {
			if(spSecurity.getSelectedItemPosition() == 2){ // WPA Personal
			String wpaPassphrase = valWepKey.getText().toString();
			// Bounds are inclusive: a 7-character passphrase is rejected, while 8 and 63 are
			// accepted.
			if (wpaPassphrase.length() < 8 || wpaPassphrase.length() > 63) {
				valWepKey.setError("WPA Passphrases must be between 8 and 63 characters long.");
				return false;
			}
		}
		return true;
	}

	private boolean validateWepKey() {

		boolean result = true;

		// If WEP key, check for format.
		if (spSecurity.getSelectedItemPosition() == 1) { // WEP
			String wepKey = valWepKey.getText().toString();

			// The whole text must be exactly 10 hex digits: "0a1B2c3D4e" passes, while 9 digits or
			// any letter past F fails.
			if (!wepKey.matches("^[A-Fa-f0-9]{10}$")) {
				valWepKey
						.setError("WEP Key must be a 10 digit value using numbers 0-9 and/or characters A-F.");
				result = false;
			}
		}

		return result;
	}
	
	private boolean validateBeaconInterval() {
		try{
			// Empty or non-numeric text throws NumberFormatException and gets the same message as
			// an out-of-range value; 50 and 1500 themselves are accepted.
			int beaconInterval = Integer.parseInt(edBeacon.getText().toString());
			if (beaconInterval < 50 || beaconInterval > 1500){
				edBeacon.setError(String.format("Beacon Interval must be an integer between %d and %d", 50, 1500));
				return false;
			}
		}catch (NumberFormatException ex){
			edBeacon.setError(String.format("Beacon Interval must be an integer between %d and %d", 50, 1500));
			return false;
		}

		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.limited_ap_wifi, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs here because init reads every widget through getView(), which is set only after
		// onCreateView returns.
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		// This is the wizard's first step, so there is nothing to go back to.
		setPreviousButtonEnabled(false);
		revertNextButtonToDefault();
	}

	/**
	 * The spinner listeners are registered before edSsid, spChannel and edBeacon are looked up;
	 * they only fire at a later layout, by which time those fields are set.
	 */
	private void init() {
		
		spinnerKeyIndex = (Spinner) getView().findViewById(R.id.key_index_spinner);
		tvKeyIndex = (TextView) getView().findViewById(R.id.key_index);
		tvWepKey = (TextView) getView().findViewById(R.id.wep_hex_key_tv);
		valWepKey = (EditText) getView().findViewById(R.id.wep_hex_key_value);
		valWepKey.setTransformationMethod(new PasswordTransformationMethod());
		showPassword = (CheckBox) getView().findViewById(R.id.show_pwd);
		spSecurity = (Spinner) getView().findViewById(R.id.security_spinner);
		spinnerbandAp = (Spinner) getView().findViewById(R.id.band_spinnerAp);
		tvBandAp = (TextView) getView().findViewById(R.id.tvBandAp);
		mSubmittingProgress = new ProgressDialog(getActivity());
		mSubmittingProgress.setTitle("Submitting");
		mSubmittingProgress.setIndeterminate(true);
		mSubmittingProgress
				.setMessage("Your configuration settings are being submitted ... ");
		spinnerbandAp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 means 2.4GHz and 1 means 5GHz; any other position falls back to
				// 2.4GHz.
				String band = "2.4GHz";
				switch (pos) {
				case 0:
					band = "2.4GHz";
					break;
				case 1:
					band = "5GHz";
					break;
				default:
					band = "2.4GHz";
				}

				// Update channels list
				ArrayAdapter<String> channelsAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,
						Utils.getValidChannelsList(band, mRegDomain,
								"limited-ap", getActivity()));
				// Replacing the adapter discards the current channel choice and lists only the
				// channels valid for this band and mRegDomain.
				spChannel.setAdapter(channelsAdapter);
				channelsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spSecurity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Any choice other than WPA clears the flag, so a later return to WPA empties the
				// field.
				if (pos != 2)
					mPassphraseFilledIn = false;
				switch (pos) {
				case 2:
					// WPA Personal
					UIHelper.hide(spinnerKeyIndex, tvKeyIndex);
					UIHelper.show(tvWepKey, valWepKey, showPassword);	
					tvWepKey.setText("Passphrase");
					// Switching to WPA clears the field so that a leftover value is not taken as
					// the passphrase; switching to WEP keeps it. A passphrase filled in from the module stays.
					if (!mPassphraseFilledIn)
						valWepKey.setText(""); // Explicitly set the valueWepKey empty to clear previous Passphrase value if any
					break;
				case 1:
					// WEP
					UIHelper.show(spinnerKeyIndex, tvKeyIndex, tvWepKey, valWepKey, showPassword);
					tvWepKey.setText("Wep Key (0-9, A-F)");
					break;
				case 0:
				default:
					// None
					UIHelper.hide(spinnerKeyIndex, tvKeyIndex, tvWepKey, valWepKey, showPassword);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		edSsid = (EditText) getView().findViewById(R.id.network_ssid_value);
		spChannel = (Spinner) getView().findViewById(R.id.channel_edit);

		edBeacon = (EditText) getView().findViewById(R.id.beacon_value);

		CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView == showPassword) {
					if (isChecked) {
						// A null transformation shows the text as typed; unchecking puts the
						// masking back.
						valWepKey.setTransformationMethod(null);
					} else {
						valWepKey.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
			}
		};
		showPassword.setOnCheckedChangeListener(checkboxListener);

		// Runs last because it writes into the widgets looked up above.
		initiatePrePopulation();
	}

	private void initiatePrePopulation() {
		// Dismisses any dialog left from an earlier call, since a credentials retry re-enters this
		// method.
		UIHelper.dismissProgressDialog(mFetchingProgress);
		// This dialog is not shown here; onPreGet dismisses it and shows a new one while the
		// request runs.
		mFetchingProgress = new ProgressDialog(getActivity());
		mFetchingProgress.setTitle("Please Wait");
		mFetchingProgress
				.setMessage(getString(R.string.fetching_current_configuration));
		mFetchingProgress.setIndeterminate(true);

		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE
				.getNetworkConfig();

		// A cached config fills the screen at once with no request.
		if (nwConfig == null) {
			mGsNodeProvisioning
					.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>() {
						@Override
						public void onPreGet() {
							mFetchingProgress.dismiss();
							mFetchingProgress = ProgressDialog
									.show(getActivity(),
											"Please Wait",
											getString(R.string.fetching_current_configuration),
											true);
						}

						@Override
						public void onFailure(int responseCode) {
							super.onFailure(responseCode);
							// On 401 the user is asked for credentials. Obtaining them re-runs
							// this method, which checks the cache again and re-requests; going
							// back pops this fragment off the back stack.
							if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
								UIHelper.showCredentialsDialog(getActivity(),
										new CredentialsCallback() {
											@Override
											public void onCredentialsObtained() {
												initiatePrePopulation();
											}

											@Override
											public void onBackKeyPressed() {
												UIHelper.dismissProgressDialog(mFetchingProgress);
												getFragmentManager()
														.popBackStack();
											}
										});
							} else {
								super.onFailure(responseCode);
								UIHelper.dismissProgressDialog(mFetchingProgress);
								StringBuilder displayMessage = new StringBuilder(
										getString(R.string.communication_problem));
								displayMessage
										.append(getString(R.string.try_again_later));
								UIHelper.showFailureDialog(getActivity(),
										displayMessage.toString(), false);
							}
						}

						@Override
						public void onFailure(Throwable t) {
							super.onFailure(t);
							UIHelper.dismissProgressDialog(mFetchingProgress);
							StringBuilder displayMessage = new StringBuilder(
									getString(R.string.communication_problem));
							// For a dropped socket, the connection-terminated text is inserted
							// between the general problem text and the try-again text.
							if (t instanceof SocketException) {
								displayMessage
										.append(getString(R.string.connection_terminated));
							}
							displayMessage
									.append(getString(R.string.try_again_later));
							UIHelper.showFailureDialog(getActivity(),
									displayMessage.toString(), false);
						}

						@Override
						public void onDataReceived(NetworkConfig data) {
							UIHelper.dismissProgressDialog(mFetchingProgress);
							// The result is cached even when null, so a null result makes the next
							// call request it again.
							ApplicationGlobals.INSTANCE.setNetworkConfig(data);

							if (data != null) {
								prepopulateLimitedApScreen(data);
							}

						}
					});
		} else {
			prepopulateLimitedApScreen(nwConfig);
		}

	}

	private void prepopulateLimitedApScreen(NetworkConfig networkConfig) {

		// The form is filled only when the limited AP, its wireless and its IP settings are all
		// present. The IP settings are required here but not read.
		LimitedAp limitedAp = networkConfig.getLimitedAp();

		if (limitedAp != null) {
			Wireless wireless = limitedAp.getWireless();

			if (wireless != null) {
				IpSettings ipSettings = limitedAp.getIp();

				if (ipSettings != null) {

					edSsid.setText(wireless.getSsid());

					SecurityMode securityMode = wireless.getSecurity();
					String password = wireless.getPassword();

					switch (securityMode) {
					case NONE:
						spSecurity.setSelection(0);
						break;
					case WEP:
						spSecurity.setSelection(1);
						// The key index is 1-based and the spinner 0-based: "2:ABCDEF0123" selects
						// position 1 and puts "ABCDEF0123" in the key field.
						String[] splits = password.split(":");
						if (splits.length > 0) {
							spinnerKeyIndex
									.setSelection(Integer.parseInt(splits[0]) - 1);
						}
						if (splits.length > 1) {
							valWepKey.setText(splits[1]);
						}

						break;
					case WPA_PERSONAL:
						// Set before setSelection because the security listener runs at a later
						// layout and must see the flag to keep the passphrase.
						mPassphraseFilledIn = true;
						spSecurity.setSelection(2);
						valWepKey.setText(password);
						break;
					default:
						break;
					}

					int channel = wireless.getChannel();
					// The band comes from the stored channel and picks the channel list below,
					// whether or not the band spinner is shown.
					String bandStr = Utils.getBandForChannel(channel);

					// Only for a chip name containing "gs1550" is the band spinner shown and set;
					// otherwise the band is not offered.
					if (ApplicationGlobals.INSTANCE.getFirmwareInfo().getChip()
							.contains("gs1550")) { // GS1550
						// Show BAND field
						UIHelper.show(tvBandAp, spinnerbandAp);

						if ("2.4GHz".equals(bandStr)) {
							spinnerbandAp.setSelection(0, true);
						} else {
							spinnerbandAp.setSelection(1, true);
						}
					} else {
						// Hide BAND field
						UIHelper.hide(tvBandAp, spinnerbandAp);
					}

					mRegDomain = networkConfig.getRegDomain();
					List<String> channelsLst = Utils.getValidChannelsList(
							bandStr, mRegDomain, "limited-ap",
							getActivity());

					ArrayAdapter<String> channelsAdapter = new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_spinner_item,
							channelsLst);
					channelsAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spChannel.setAdapter(channelsAdapter);

					// The device's channel is matched by its string form, so channel 6 selects the
					// item "6".
					spChannel.setSelection(
							channelsAdapter.getPosition(String.valueOf(channel)),
							true);
					
					// Clamp the device's beacon interval to the allowed minimum
					int beaconIntervalValue = wireless.getBeaconInterval();
					// For example 20 becomes 50, 2000 becomes 1500 and 100 stays 100, so the shown
					// value passes validateBeaconInterval.
					beaconIntervalValue = beaconIntervalValue < 50 ? 50 : beaconIntervalValue;
					// and to the allowed maximum
					beaconIntervalValue = beaconIntervalValue > 1500 ? 1500 : beaconIntervalValue;
					
					edBeacon.setText(String.valueOf(beaconIntervalValue));

				} // ipSettings != null
			} // limitedAp.getWireless() != null
		} // networkConfig.getLimitedAp() != null
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		setNextButtonEnabled(mListView.getCheckedItemCount() > 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public static ApWizardStartFragment newInstance() {
		return new ApWizardStartFragment();
	}

	@SuppressWarnings("unused")
	private void invalidateNetworkConfig() {
		ApplicationGlobals.INSTANCE.setNetworkConfig(null);
	}

}
