/*
 * Collects the settings a device needs to join a network as a client (SSID, band, channel,
 * security with WEP key, passphrase or EAP credentials, and DHCP or static IP), checks them, and
 * passes them to ClientSummaryFragment as the next wizard step. The SSID comes either from a typed
 * field or from a spinner of scanned access points, chosen by the method string stored through
 * newInstance. The scan variant fills the AP spinner through fetchApList and displayScanResults,
 * and picking an AP calls populateFromScanResults; the manual variant fills the form from the
 * stored network config through initiatePrepopulation and prepopulateManualConfigScreen. The
 * security spinner positions (0 none, 1 WEP, 2 WPA Personal, 3 WPA Enterprise) and the EAP spinner
 * positions are decoded by several methods, which must agree. Network config, firmware info and
 * checkbox states are shared through ApplicationGlobals.INSTANCE.
 */
package com.selneren.app.provisioning.individual.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.AccessPointAdapter;
import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.Constants;
import com.selneren.app.provisioning.CredentialsCallback;
import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.Utils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.IndividualProvisioningBaseWizardFragment;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.prov.model.AccessPoint;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.EapType;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.NetworkType;
import com.selneren.lib.prov.model.RegulatoryDomain;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;
import com.selneren.lib.ui.common.UiHelper;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ClientConfigFragment extends IndividualProvisioningBaseWizardFragment
		implements ScanParamsFragment.ScanParamsCallback {

	/**
	 * Request code for the certificate upload activity; onActivityResult reacts only to results
	 * carrying this code.
	 */
	private static final int REQUEST_CODE_EAP_CERTS_UPLOAD = 200;
	/**
	 * Different methods of client network configuration.
	 */
	public static final String CLIENT_CONFIG_METHOD_MANUAL = "manual";
	/**
	 * Compared against the method argument by the menu, view setup and SSID lookup; validateSsid
	 * checks only for the manual value, so any other string skips the SSID check.
	 */
	public static final String CLIENT_CONFIG_METHOD_SCAN = "scan";

	private Context mContext;
	private Activity mActivity;
	/**
	 * Shared by the network config fetch and the scan filter post; each onPreGet or onPrePost
	 * dismisses the previous dialog before making a new one.
	 */
	private ProgressDialog mProgDialog;
	/**
	 * Progress dialog of the access point scan only, replaced on every fetchApList call.
	 */
	private ProgressDialog aplistProgressDialog;

	private Button btnUploadFiles;
	// Checkboxes
	private CheckBox checkBoxSetTime;
	private CheckBox checkBoxConfigureCNOU;
	private CheckBox checkBoxAnonymous;
	private CheckBox showPassword;

	private Spinner spinnerBandType;
	private Spinner spinnerChannel;
	private Spinner spinnerSecurity;
	private Spinner spinnerKeyIndex;
	private Spinner spinnerAuthMode;
	private Spinner spinnerEapType;
	private Spinner spinnerApList;

	private TextView tvKeyIndex;
	private TextView tvWepKey;
	private TextView tvAuthMode;
	private TextView tvWpaType;
	private TextView tvWpaUserName;
	private TextView tvWPAPassword;
	private TextView tvSsid;
	private TextView tvBand;

	private EditText edIpAddress;
	private EditText edSubnetMask;
	private EditText edGateway;
	private EditText edDnsServer;
	private EditText valWepKey;
	private EditText enteredSsid;
	private EditText wpaPassword;
	private EditText wpaUsername;
	private EditText edCN;
	private EditText edOU;

	// Layouts
	private LinearLayout layoutStaticIp;
	private LinearLayout layoutAnonymousID_CN_OU;
	private LinearLayout llAnonymousCNOU;

	private RadioGroup rgIpType;

	/**
	 * Overwritten from the stored network config whenever prepopulateStaticIP runs.
	 */
	private IpSettings ipSettings;

	private Client clientSettings;

	private String mClientConfigMethod;
	private AccessPointAdapter apAdapter;
	/**
	 * Security mode read from the stored config; the WEP auth step at the end of
	 * prepopulateManualConfigScreen reads it again.
	 */
	private SecurityMode securityMode;
	/**
	 * Last EAP spinner position picked by the user; sendValuesToSummaryFragment reads the spinner
	 * directly instead.
	 */
	protected int eapTypePosition;
	private String band;

	private Wireless wireless;
	/**
	 * Regulatory domain used by the band listener to build channel lists; null until
	 * populateFromScanResults or prepopulateManualConfigScreen sets it from the network config.
	 */
	private RegulatoryDomain mRegDomain;

	// Set when returning from the certificate upload activity, so that the
	// view is not pre-populated again.
	private boolean mAfterCertUpload = false;

	// Set when the passphrase is filled in from the module. The security listener runs at the
	// spinner's next layouts, and keeps the passphrase until another security type is chosen.
	private boolean mPassphraseFilledIn;

	/**
	 * The method string goes into the arguments bundle so onCreate can read it back after the
	 * fragment is recreated; menu participation is declared here rather than in onCreate.
	 */
	public static ClientConfigFragment newInstance(String clientConfigMethod) {
		ClientConfigFragment frag = new ClientConfigFragment();

		Bundle args = new Bundle();
		args.putString(Extras.CLIENT_CONFIG_METHOD, clientConfigMethod);
		frag.setArguments(args);

		// Declare that this Fragment is interested in adding menu items
		frag.setHasOptionsMenu(true);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();

		// getArguments() is dereferenced directly, so an instance made without newInstance has no
		// bundle to read from.
		mClientConfigMethod = getArguments().getString(Extras.CLIENT_CONFIG_METHOD);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		/*
		 * We display the menu differently depending on the fragment variant.
		 */
		if (CLIENT_CONFIG_METHOD_SCAN.equals(mClientConfigMethod)) {
			// Only the scan variant gets the filter and rescan actions; the manual variant adds no
			// items.
			inflater.inflate(R.menu.menu_scan_results, menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Empty defaults let the contains and equals checks below run when the globals hold no
		// firmware info or network config yet, in which case both actions stay visible.
		String currentMode = "";
		String nodeType = "";

		NetworkConfig networkInfo = ApplicationGlobals.INSTANCE.getNetworkConfig();
		FirmwareInfo firmwareInfo = ApplicationGlobals.INSTANCE.getFirmwareInfo();

		if(firmwareInfo != null){
			nodeType = firmwareInfo.getChip();
		}

		if(networkInfo != null) {
			currentMode = networkInfo.getMode();
		}

		boolean showFilterAction = true;
		boolean showRefreshAction = true;

		// The gs1500 branch matches the mode as a substring, while the gs1550 branch needs the
		// whole mode to equal the limited-AP value ignoring case. Example: a gs1550 node in any
		// other mode hides the filter action but keeps rescan visible; a gs1500 node outside
		// limited-AP shows both.
		if (nodeType.contains("gs1500")) {
			if (currentMode.contains(XmlConstants.VAL_MODE_LIMITEDAP)) {

				//Scan options are not available in limited-ap mode for GS1500
				showFilterAction = false;
				showRefreshAction = false;

			} else {

				showFilterAction = true;
				showRefreshAction = true;
			}
		} else if (nodeType.contains("gs1550")) {


			if (XmlConstants.VAL_MODE_LIMITEDAP.equalsIgnoreCase(currentMode)) {

				//Scan options are not available in limited-ap mode for GS1550
				showFilterAction = false;
				showRefreshAction = false;

			} else {

				showFilterAction = false;
				showRefreshAction = true;
			}


		}

		// findItem returns null when the scan menu was not inflated, which is always the case in
		// the manual variant, hence the null checks.
		MenuItem actionFilter = menu.findItem(R.id.action_filter);
		if (actionFilter != null) {
			actionFilter.setVisible(showFilterAction);
		}

		MenuItem actionRefresh = menu.findItem(R.id.action_rescan);
		if (actionRefresh != null) {
			actionRefresh.setVisible(showRefreshAction);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		if (item.getItemId() == R.id.action_filter) {
			showFilterScanParams();
			handled = true;
		} else if (item.getItemId() == R.id.action_rescan) {
			fetchApList();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * Any of the result codes 0, 100 and -1 from the certificate upload
		 * activity marks the return from the upload.
		 */
		if (requestCode == REQUEST_CODE_EAP_CERTS_UPLOAD) {

			// Whatever the upload outcome, the flag makes onViewCreated skip both the scan and the
			// pre-population, so entries already typed into the form are not overwritten.
			if (resultCode == Activity.RESULT_CANCELED || resultCode == EapCertUploadActivity.RESULT_FAILED || resultCode == Activity.RESULT_OK) {
				mAfterCertUpload = true;
			}
		}
	}

	@Override
	public void onResume() {
		// Runs each time the step becomes visible, so the wizard's back button is enabled and the
		// next button returns to its default state.
		super.onResume();
		setPreviousButtonEnabled(true);
		revertNextButtonToDefault();
	}

	private void showFilterScanParams() {
		// This fragment implements ScanParamsCallback, and onScanParamsSet or onCancelled receive
		// the outcome of this dialog.
		new ScanParamsFragment().show(getChildFragmentManager(), "filter_scan_params");
	}

	@SuppressWarnings("serial")
	private void fetchApList() {

		GetResponseDataCallback<ApList> apListCb = new GetResponseDataCallback<ApList>() {

			@Override
			public void onPreGet() {

			    // A 401 leaves this dialog open, so the retried request's onPreGet closes it here
			    // before a new one appears; a rescan is handled the same way.
			    UIHelper.dismissProgressDialog(aplistProgressDialog); // just in case ...

	            aplistProgressDialog = ProgressDialog.show(mContext, "Scanning ... ",
	                getString(R.string.fetching_ap_list), true);
			}

			@Override
			public void onFailure(final int statusCode) {
                super.onFailure(statusCode);

				// On 401 the user is asked for credentials and fetchApList is called again; any
				// other status closes the dialog and shows a failure message.
				if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {

					// Get the credentials from the user and try again.
					CredentialsCallback cb = new CredentialsCallback() {

						@Override
						public void onCredentialsObtained() {
							fetchApList();
						}

                        @Override
                        public void onBackKeyPressed() {
                            UIHelper.dismissProgressDialog(aplistProgressDialog);

                            // Backing out of the credentials prompt finishes the whole activity,
                            // not just this step.
                            getActivity().finish();
                        }
					};

					UIHelper.showCredentialsDialog(mContext, cb);
				} else {

	                super.onFailure(statusCode);

	                UIHelper.dismissProgressDialog(aplistProgressDialog);

					StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));

					displayMessage.append(getString(R.string.try_again_later));

					UIHelper.showFailureDialog(mActivity, displayMessage.toString(), false);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

				super.onFailure(throwable);

				UIHelper.dismissProgressDialog(aplistProgressDialog);

				StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));

				// A dropped socket adds a connection-terminated sentence between the general
				// problem text and the try-again text.
				if (throwable instanceof SocketException) {
					displayMessage.append(getString(R.string.connection_terminated));
				}

				displayMessage.append(getString(R.string.try_again_later));

				UIHelper.showFailureDialog(mActivity, displayMessage.toString(), false);
			}

			@Override
			public void onDataReceived(ApList data) {

				UIHelper.dismissProgressDialog(aplistProgressDialog);

				displayScanResults(data);
			}
		};

		// The request object comes from the base wizard fragment; each callback hook above runs
		// when the request reaches that stage.
		mGsNodeProvisioning.requestApList(apListCb);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// One layout serves both variants; adjustUiForApList later hides the SSID field for the
		// scan variant.
		return inflater.inflate(R.layout.add_network_manually, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Views and listeners must exist before either path below fills them.
		initView();

		/*
		 * If we return here after loading certificates, we don't need to
		 * repeat the pre-population.
		 */
		if (!mAfterCertUpload) {
			if (CLIENT_CONFIG_METHOD_SCAN.equals(mClientConfigMethod)) {
				adjustUiForApList();
				fetchApList();
			} else {
				initiatePrepopulation();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Stored here, before onCreate, because dialogs and adapters across the fragment use this
		// context.
		mContext = activity;
	}

	private void initView() {

		// Every lookup goes through getView(), so this must run after onCreateView has returned
		// the inflated layout.
		tvSsid = (TextView) getView().findViewById(R.id.network_ssid);
		spinnerSecurity = (Spinner) getView().findViewById(R.id.security_spinner);
		spinnerKeyIndex = (Spinner) getView().findViewById(R.id.key_index_spinner);
		tvKeyIndex = (TextView) getView().findViewById(R.id.key_index);
		tvWepKey = (TextView) getView().findViewById(R.id.wep_hex_key_tv);
		valWepKey = (EditText) getView().findViewById(R.id.wep_hex_key_value);
		// Both key fields start masked; the show-password checkbox clears and restores the masking
		// on both together.
		valWepKey.setTransformationMethod(new PasswordTransformationMethod());
		wpaPassword = (EditText) getView().findViewById(R.id.wpa_Password);
		wpaPassword.setTransformationMethod(new PasswordTransformationMethod());
		wpaUsername = (EditText) getView().findViewById(R.id.WpaUserName);
		tvWpaUserName = (TextView) getView().findViewById(R.id.tvWpaUserName);
		tvWPAPassword = (TextView) getView().findViewById(R.id.tvWpaPassword);

		showPassword = (CheckBox) getView().findViewById(R.id.show_pwd);
		checkBoxSetTime = (CheckBox) getView().findViewById(R.id.checkBoxSetTime);

		enteredSsid = (EditText) getView().findViewById(R.id.network_ssid_value);
		spinnerChannel = (Spinner) getView().findViewById(R.id.channel_edit);
		spinnerAuthMode = (Spinner) getView().findViewById(R.id.wep_authmode_spinner);
		spinnerBandType = (Spinner) getView().findViewById(R.id.band_spinner);
		spinnerEapType = (Spinner) getView().findViewById(R.id.WPA_EapType_spinner);

		tvAuthMode = (TextView) getView().findViewById(R.id.wep_authmode_tv);
		tvWpaType = (TextView) getView().findViewById(R.id.tvWpaEapType);

		btnUploadFiles = (Button) getView().findViewById(R.id.btnFileUpload);

		layoutStaticIp = (LinearLayout) getView().findViewById(R.id.layoutStaticIp);
		rgIpType = (RadioGroup) getView().findViewById(R.id.rgIpType);

		edIpAddress = (EditText) getView().findViewById(R.id.edClientIp);
		edSubnetMask = (EditText) getView().findViewById(R.id.edClientSnmask);
		edGateway = (EditText) getView().findViewById(R.id.edClientGateway);
		edDnsServer = (EditText) getView().findViewById(R.id.edClientDnsAddress);

		tvBand = (TextView) getView().findViewById(R.id.tvBand);

		// Starts empty; displayScanResults fills it after each scan.
		apAdapter = new AccessPointAdapter(getActivity(), new ArrayList<AccessPoint>());

		spinnerApList = (Spinner) getView().findViewById(R.id.spinnerAccessPoints);

		layoutAnonymousID_CN_OU = (LinearLayout) getView().findViewById(R.id.anonymous_ID_CN_OU);
		llAnonymousCNOU = (LinearLayout) getView().findViewById(R.id.llAnonymousCNOU);

		checkBoxAnonymous = (CheckBox) getView().findViewById(R.id.checkBoxAnonymous);
		checkBoxConfigureCNOU = (CheckBox) getView().findViewById(R.id.checkBoxConfigureCNOU);

		edCN = (EditText) getView().findViewById(R.id.edCN);
		edOU = (EditText) getView().findViewById(R.id.edOU);

		// Position 1 means 5GHz and any other position 2.4GHz; the channel spinner gets a new
		// adapter for that band and the current regulatory domain, which replaces the previous
		// channel list and its selection.
		spinnerBandType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String band;

				switch (position) {

				case 1:
					band = "5GHz";
					break;

				default:
					band = "2.4GHz";
					break;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
						Utils.getValidChannelsList(band, mRegDomain, "client", mContext));

				spinnerChannel.setAdapter(adapter);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String[] eapTypeList;

		// Firmware with major version below 1 gets the shorter EAP list, and the meaning of each
		// position changes with it. Example: position 2 is PEAP on the old list and TTLS on the
		// new one, as decoded by prepopulateManualConfigScreen and sendValuesToSummaryFragment.
		if (ApplicationGlobals.INSTANCE.getMajorVersion() < 1) {
			eapTypeList = getResources().getStringArray(R.array.spinner_Enterprise);

		} else {
			eapTypeList = getResources().getStringArray(R.array.spinner_Enterprise_split);

		}

		ArrayAdapter<String> eapTypeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
				eapTypeList);

		eapTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEapType.setAdapter(eapTypeAdapter);

		spinnerSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				// Any choice other than WPA Personal clears the flag, so returning to WPA Personal
				// later empties the shared key field.
				if (position != 2)
					mPassphraseFilledIn = false;
				switch (position) {

				case 1: /* WEP */
					// Views that appear in both lists (key field, its label, show-password) end up
					// visible because the hide runs first and the show runs second.
					UIHelper.hide(tvWpaType, spinnerEapType, tvWpaUserName, wpaUsername, tvWPAPassword, wpaPassword,
							showPassword, btnUploadFiles, tvWepKey, valWepKey, showPassword, checkBoxSetTime,
							layoutAnonymousID_CN_OU);

					UIHelper.show(spinnerKeyIndex, tvKeyIndex, tvWepKey, valWepKey, showPassword, spinnerAuthMode,
							tvAuthMode);
					tvWepKey.setText("Wep Key (0-9, A-F)");
					break;

				case 2: /* WPA Personal */
					UIHelper.hide(spinnerKeyIndex, tvKeyIndex, spinnerAuthMode, tvAuthMode, tvWpaType, spinnerEapType,
							tvWpaUserName, wpaUsername, showPassword, btnUploadFiles, wpaPassword, tvWPAPassword,
							checkBoxSetTime, layoutAnonymousID_CN_OU);

					// The shared key field is cleared when switching to WPA Personal, so a WEP key
					// is not carried over as a passphrase; a passphrase filled in from the module stays.
					UIHelper.show(tvWepKey, valWepKey, showPassword);
					tvWepKey.setText("Passphrase");
					if (!mPassphraseFilledIn)
						valWepKey.setText("");
					break;

				case 3: /* WPA Enterprise */
					// WPA Enterprise uses the separate password field, so the shared key field and
					// its label are hidden.
					UIHelper.hide(spinnerKeyIndex, tvKeyIndex, spinnerAuthMode, tvAuthMode, tvWepKey, tvAuthMode,
							valWepKey);

					UIHelper.show(tvWpaType, spinnerEapType, tvWpaUserName, wpaUsername, tvWPAPassword, wpaPassword,
							showPassword, btnUploadFiles);

					// The UTC time option appears only when the node's firmware reports support
					// for it; otherwise it keeps whatever visibility it had.
					if (ApplicationGlobals.INSTANCE.doesSupportUtcTimeConfig()) {
						UIHelper.show(checkBoxSetTime);
					}

					if (ApplicationGlobals.INSTANCE.doesSupportAnonymousId()) {

						UIHelper.show(layoutAnonymousID_CN_OU);
					} else {

						UIHelper.hide(layoutAnonymousID_CN_OU);
					}
					break;

				// Also covers position 0 (None), hiding every security-specific input.
				default: /* None */

					UIHelper.hide(spinnerKeyIndex, tvKeyIndex, spinnerAuthMode, tvAuthMode, tvWepKey, valWepKey,
							showPassword, tvWpaType, spinnerEapType, tvWpaUserName, wpaUsername, tvWPAPassword,
							showPassword, wpaPassword, btnUploadFiles, checkBoxSetTime, layoutAnonymousID_CN_OU);

					break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		checkBoxSetTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checkbox states are mirrored into ApplicationGlobals, where
				// sendValuesToSummaryFragment and validWpaEnterprise read them, so they outlive
				// this view.
				ApplicationGlobals.INSTANCE.setUtcTimeChecked(isChecked);
			}
		});

		checkBoxAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ApplicationGlobals.INSTANCE.setAnonymousIdChecked(isChecked);
			}
		});

		checkBoxConfigureCNOU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				ApplicationGlobals.INSTANCE.setCnouChecked(isChecked);

				if (isChecked) {
					// Setting the box to the state it already has does not fire this listener
					// again, so these calls do not recurse.
					checkBoxConfigureCNOU.setChecked(true);
					UIHelper.show(llAnonymousCNOU);
				} else {
					checkBoxConfigureCNOU.setChecked(false);
					UIHelper.hide(llAnonymousCNOU);
				}
			}
		});

		spinnerEapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				eapTypePosition = position;

				// The CN/OU checkbox shows only for EAP types the firmware supports it on; the CN
				// and OU fields reappear only if that option was already checked.
				if (ApplicationGlobals.INSTANCE.doesSupportCnou(position)) {
					UIHelper.show(checkBoxConfigureCNOU);

					if (ApplicationGlobals.INSTANCE.isCnouChecked()) {
						UIHelper.show(llAnonymousCNOU);
					}

				} else {
					UIHelper.hide(checkBoxConfigureCNOU, llAnonymousCNOU);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// A null transformation shows both key fields as plain text; unchecking masks
					// them again.
					valWepKey.setTransformationMethod(null);
					wpaPassword.setTransformationMethod(null);
				} else {
					wpaPassword.setTransformationMethod(new PasswordTransformationMethod());
					valWepKey.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});

		rgIpType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Static IP fields show only for the static button; DHCP and no selection (-1)
				// both hide them.
				switch (checkedId) {

				case R.id.rbDhcp:
					UIHelper.hide(layoutStaticIp);
					break;

				case R.id.rbStatic:
					UIHelper.show(layoutStaticIp);
					break;

				default:
					UIHelper.hide(layoutStaticIp);
					break;
				}

			}
		});

		btnUploadFiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The upload screen gets the displayed EAP name, not its position. Started through
				// the container, which passes the result on to onActivityResult here.
				String strEapTypeSelected = spinnerEapType.getSelectedItem().toString();

				Intent intent = new Intent(getActivity(), EapCertUploadActivity.class);
				intent.putExtra(Constants.EAP_TYPE, strEapTypeSelected);
				getParentFragment().startActivityForResult(intent, REQUEST_CODE_EAP_CERTS_UPLOAD);
			}
		});

	}


	private void adjustUiForApList() {

		// In the scan variant the SSID comes from the chosen access point, so the typed SSID field
		// is hidden and the AP spinner shown; channel and security are filled from the AP and
		// locked.
		UIHelper.hide(enteredSsid, tvSsid);

		UiHelper.show(spinnerApList);

		spinnerApList.setAdapter(apAdapter);

		spinnerApList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				populateFromScanResults(apAdapter.getItem(position));
			}
		});

		// spinnerChannel and spinnerSecurity should be disabled
		UIHelper.setInputsEnabled(false, spinnerChannel, spinnerSecurity);
	}

	/**
	 * Pre-populates the static IP address and other details for client mode.
	 */
	private void prepopulateStaticIP() {
		// Needs ApplicationGlobals to hold a network config whose client and IP settings are
		// non-null, since each is dereferenced without a check.
		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
		clientSettings = nwConfig.getClient();

		ipSettings = clientSettings.getIpSettings();
		edIpAddress.setText(ipSettings.getIpAddress());
		edSubnetMask.setText(ipSettings.getSubnetMask());
		edGateway.setText(ipSettings.getGateway());
		edDnsServer.setText(ipSettings.getDnsAddress());

	}

	private void initiatePrepopulation() {
		/*
		 * If the network configuration is null we should grab it from the node
		 */
		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
		// A cached config is used directly; otherwise the node is queried, and a successful reply
		// is stored globally before the form is filled.
		if (nwConfig == null) {

			GetResponseDataCallback<NetworkConfig> cb = new GetResponseDataCallback<NetworkConfig>() {

				@Override
				public void onPreGet() {

					UIHelper.dismissProgressDialog(mProgDialog);

					mProgDialog = new ProgressDialog(mContext);
					mProgDialog.setTitle("Please Wait");
					mProgDialog.setMessage(getString(R.string.fetching_current_configuration));
					mProgDialog.setIndeterminate(true);
					mProgDialog.show();
				}

				@Override
				public void onFailure(final int statusCode) {

					super.onFailure(statusCode);

					if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {

						CredentialsCallback cb = new CredentialsCallback() {

							@Override
							public void onCredentialsObtained() {
								initiatePrepopulation();
							}

							@Override
							public void onBackKeyPressed() {
								// Backing out of the credentials prompt pops this wizard step off
								// the back stack instead of finishing the activity.
								UIHelper.dismissProgressDialog(mProgDialog);
								getFragmentManager().popBackStack();
							}
						};

						UIHelper.showCredentialsDialog(mContext, cb);
					} else {
						super.onFailure(statusCode);
						UIHelper.dismissProgressDialog(mProgDialog);

						StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
						displayMessage.append(getString(R.string.try_again_later));

						UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					UIHelper.dismissProgressDialog(mProgDialog);
					super.onFailure(throwable);

					StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));

					if (throwable instanceof SocketException) {
						displayMessage.append(getString(R.string.connection_terminated));
					}
					displayMessage.append(getString(R.string.try_again_later));

					UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
				}

				@Override
				public void onDataReceived(NetworkConfig data) {
					UIHelper.dismissProgressDialog(mProgDialog);
					// The reply is stored even when null, and only a non-null config is used to
					// fill the form.
					ApplicationGlobals.INSTANCE.setNetworkConfig(data);

					if (data != null) {
						prepopulateManualConfigScreen(data);
					}
				}
			};

			mGsNodeProvisioning.requestNetworkConfig(cb);

		} else {
			prepopulateManualConfigScreen(nwConfig);
		}
	}

	private void displayScanResults(ApList apList) {
		apAdapter.clear();

		// The cast requires getApList to return an ArrayList. Entries are kept only if
		// isSupportedAp accepts them and their SSID is non-empty, so a hidden network with a blank
		// SSID never reaches the spinner.
		ArrayList<AccessPoint> scanResults = (ArrayList<AccessPoint>) apList.getApList();
		for (AccessPoint anAp : scanResults) {
			if (isSupportedAp(anAp)) {
				String currentSsid = anAp.getSsid();
				if (!TextUtils.isEmpty(currentSsid)) {
					apAdapter.add(anAp);
				}
			}
		}
		apAdapter.notifyDataSetChanged();

	}

	private boolean isSupportedAp(AccessPoint anAp) {

		/*
		 * Only infrastructure networks with a known security mode are
		 * supported.
		 */
		boolean isSupported = false;

		// Only infrastructure networks secured with none, WEP, WPA Personal or WPA Enterprise
		// pass; any other network type or security mode is dropped from the list.
		NetworkType nwType = anAp.getNetworkType();
		if (NetworkType.INFRA.equals(nwType)) {
			SecurityMode securityMode = anAp.getSecurity();
			if (SecurityMode.NONE.equals(securityMode) || SecurityMode.WEP.equals(securityMode)
					|| SecurityMode.WPA_PERSONAL.equals(securityMode)
					|| SecurityMode.WPA_ENTERPRISE.equals(securityMode)) {
				isSupported = true;
			}
		}

		return isSupported;
	}

	private void populateFromScanResults(AccessPoint selectedAp) {
		/*
		 * We need to set the security settings accordingly. We don't set the
		 * password.
		 */
		switch (selectedAp.getSecurity()) {
		// These positions match the security listener's cases, so each selection also shows the
		// matching inputs; the key or password itself is left for the user.
		case WPA_PERSONAL:
			spinnerSecurity.setSelection(2);
			break;
		case WPA_ENTERPRISE:
			spinnerSecurity.setSelection(3);
			break;
		case WEP:
			spinnerSecurity.setSelection(1);
			break;
		case NONE:
		default:
			spinnerSecurity.setSelection(0);
			break;
		}

		/*
		 * Display Band Dropdown based on Chip Version, i.e. For gs1550 only
		 */
		if (ApplicationGlobals.INSTANCE.getFirmwareInfo().getChip().contains("gs1550")) {
			UIHelper.show(tvBand, spinnerBandType);

			if ("2.4GHz".equals(selectedAp.getBandType())) {
				spinnerBandType.setSelection(0, true);

			} else {

				spinnerBandType.setSelection(1, true);
			}

		} else {
			UIHelper.hide(tvBand, spinnerBandType);
		}

		/*
		 * Fill the channel list for the band of the selected access point and
		 * select its channel.
		 */

		mRegDomain = ApplicationGlobals.INSTANCE.getNetworkConfig().getRegDomain();

		List<String> channelsList = Utils.getValidChannelsList(selectedAp.getBandType(), mRegDomain,
				"client", getActivity());

		ArrayAdapter<String> channelsAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, channelsList);

		channelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerChannel.setAdapter(channelsAdapter);

		// Channel 0 selects the first list item; any other number is looked up by its text, so
		// channel 6 selects the item "6".
		int selectedApChannel = selectedAp.getChannel();
		if (selectedApChannel == 0) {
			spinnerChannel.setSelection(0, true);
		} else {
			spinnerChannel.setSelection(channelsAdapter.getPosition(String.valueOf(selectedApChannel)), true);
		}

		/*
		 * IP address settings come from the current configuration
		 */
		prepopulateStaticIP();
	}

	private void prepopulateManualConfigScreen(NetworkConfig networkConfig) {

		// Each level of the stored config (client, wireless, IP settings) is checked for null
		// before use, so a partial config fills only what it has.
		clientSettings = networkConfig.getClient();
		if (clientSettings != null) {

			wireless = clientSettings.getWireless();

			if (wireless != null) {
				enteredSsid.setText(wireless.getSsid());

				securityMode = wireless.getSecurity();

				String password = wireless.getPassword();

				switch (securityMode) {
				case NONE:
					spinnerSecurity.setSelection(0);
					break;

				case WPA_PERSONAL:
					// The flag is set before the selection so the security listener, which runs
					// after this, keeps the passphrase written on the next line.
					mPassphraseFilledIn = true;
					spinnerSecurity.setSelection(2);
					valWepKey.setText(password);
					break;

				case WPA_ENTERPRISE:

					spinnerSecurity.setSelection(3);
					// A null or unmatched EAP type leaves the spinner at position 0.
					int selectedPosition = 0;

					EapType eapType = wireless.getEapType();

					if (eapType == null) {
						selectedPosition = 0;
					} else {
						switch (eapType) {

						case EAP_FAST_GTC:
							selectedPosition = 0;
							break;
						case EAP_FAST_MSCHAP:
							selectedPosition = 1;
							break;
						case EAP_FAST:
							selectedPosition = 0;
							break;
						case EAP_PEAP_V0:
							selectedPosition = 3;
							break;
						case EAP_PEAP_V1:
							selectedPosition = 4;
							break;
						case EAP_PEAP:
							selectedPosition = 2;
							break;
						case EAP_TLS:
							// The position of an EAP type depends on which list initView loaded.
							// Example: EAP_TLS is position 3 with major version 0 and position 5
							// otherwise, and sendValuesToSummaryFragment decodes positions the
							// same way.
							if (ApplicationGlobals.INSTANCE.getMajorVersion() < 1) {
								selectedPosition = 3;

							} else {
								selectedPosition = 5;
							}
							break;
						case EAP_TTLS:
							if (ApplicationGlobals.INSTANCE.getMajorVersion() < 1) {
								selectedPosition = 1;

							} else {
								selectedPosition = 2;
							}
							break;
						default:
							break;
						}
					}

					wpaUsername.setText(wireless.getEapUsername());

					spinnerEapType.setSelection(selectedPosition);
					break;

				case WEP:

					spinnerSecurity.setSelection(1);
					// The stored WEP value has the form index:key. Example: "2:0123456789" selects
					// key index position 1 and puts 0123456789 in the key field; a value without a
					// colon sets only the index, and a non-numeric index makes parseInt throw
					// NumberFormatException.
					String[] splits = password.split(":");
					spinnerKeyIndex.setSelection((Integer.parseInt(splits[0])) - 1);
					if (splits.length > 1) {

						valWepKey.setText(splits[1]);
					}
					break;

				default:
					break;
				}

				// The band is derived from the stored channel number, and the channel list is then
				// rebuilt for that band and the config's regulatory domain.
				int channel = wireless.getChannel();

				String band = Utils.getBandForChannel(channel);
				/*
				 * Display Band Dropdown based on Chip Version, i.e. For gs1550
				 * only
				 */
				if (ApplicationGlobals.INSTANCE.getFirmwareInfo().getChip().contains("gs1550")) {
					UIHelper.show(tvBand, spinnerBandType);
					if ("2.4GHz".equals(band)) {
						spinnerBandType.setSelection(0, true);

					} else {

						spinnerBandType.setSelection(1, true);
					}

				} else {
					UIHelper.hide(tvBand, spinnerBandType);
				}

				mRegDomain = networkConfig.getRegDomain();

				List<String> channelsList = Utils.getValidChannelsList(band, mRegDomain, "client",
						getActivity());

				ArrayAdapter<String> channelsAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, channelsList);

				channelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerChannel.setAdapter(channelsAdapter);

				if (channel == 0) {

					spinnerChannel.setSelection(0, true);

				} else {
					spinnerChannel.setSelection(channelsAdapter.getPosition(String.valueOf(channel)), true);
				}

				ipSettings = clientSettings.getIpSettings();

				if (ipSettings != null) {
					String ipType = ipSettings.getIpType();

					// A type that is neither DHCP nor static, compared ignoring case, leaves the
					// radio group as it was.
					if (XmlConstants.VAL_IPTYPE_DHCP.equalsIgnoreCase(ipType)) {
						rgIpType.check(R.id.rbDhcp);
					} else if (XmlConstants.VAL_IPTYPE_STATIC.equalsIgnoreCase(ipType)) {
						rgIpType.check(R.id.rbStatic);
					}

					// prepopulateStaticIP reads the globally stored config, which in this flow is
					// the same config passed in, because initiatePrepopulation either took it from
					// the globals or stored it there first.
					prepopulateStaticIP();

					if (SecurityMode.WEP.equals(securityMode)) {
						String wepAuth = wireless.getWepauth();

						// Any auth value other than open, including null, selects position 1
						// (shared), mirroring how sendValuesToSummaryFragment encodes positions 0
						// and 1.
						if (XmlConstants.VAL_WEPAUTH_OPEN.equalsIgnoreCase(wepAuth)) {
							spinnerAuthMode.setSelection(0);
						} else {
							spinnerAuthMode.setSelection(1);
						}
					}
				}
			}
		}
	}

	public static List<String> getValidChannelsList(String band, RegulatoryDomain regDomain, String currentScreen,
			Context ctx) {

		List<String> channels;
		// The 5GHz list is built from a common part plus domain-specific channels. Example: client
		// screen with FCC gives "Any channel", 36 to 64 in steps of 4 (8 channels) and 149 to 165
		// (5 channels), 14 items in all; with ETSI it gives "Any channel", the same 8 and 100 to
		// 140 (11 channels), 20 items.
		if (band.contains("5GHz")) {

			/*
			 * From 36 to 48, every channel have same specification as that of
			 * others
			 */

			int commonUpperLimit = 48;

			channels = new ArrayList<String>();

			// Only the client and scan-params screens get the "Any channel" entry and the common
			// range up to 64; other screens stop at 48.
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {
				channels.add(ctx.getResources().getString(R.string.any_channel));

				commonUpperLimit = 64;
			}

			for (int i = 36; i <= commonUpperLimit; i = i + 4) {
				channels.add(String.valueOf(i));
			}

			/*
			 * 100 to 140 Channels are available only in ETSI regulatory domain
			 */
			List<String> etsiSpecific = new ArrayList<String>();

			// The 100 to 140 range is collected only for the client and scan-params screens, so on
			// other screens ETSI gets just 36 to 48.
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {

				for (int i = 100; i <= 140; i = i + 4) {
					etsiSpecific.add(String.valueOf(i));
				}
			}

			/*
			 * 149 to 165 Channels are available only in FCC regulatory domain
			 */

			List<String> fccSpecific = new ArrayList<String>();

			for (int i = 149; i <= 165; i = i + 4) {
				fccSpecific.add(String.valueOf(i));
			}

			List<String> fcc = new ArrayList<String>(channels);
			List<String> etsi = new ArrayList<String>(channels);
			List<String> telec = new ArrayList<String>(channels);

			// TELEC, UNKNOWN and a null domain all keep only the common list.
			if (regDomain == RegulatoryDomain.FCC) {
				fcc.addAll(fccSpecific);
				channels = fcc;
			} else if (regDomain == RegulatoryDomain.ETSI) {
				etsi.addAll(etsiSpecific);
				channels = etsi;
			} else if (regDomain == RegulatoryDomain.TELEC) {
				channels = telec;
			} else if (regDomain == RegulatoryDomain.UNKNOWN) {
				channels = channels;
			}

		} else {

			// Client config or scan params config
			int maxChannels = getMaxChannelsForDomain(regDomain);

			int startingChannel;
			// Starting at 0 adds a first entry before channel 1. Example: client screen with FCC
			// gives "Any channel" then 1 to 11, 12 items; the scan-params screen gets "All
			// channels" instead; other screens list 1 to 11 only.
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {
				startingChannel = 0; /*
									 * As it includes First option is "Any
									 * channel"
									 */
			} else {
				startingChannel = 1;
			}

			channels = new ArrayList<String>();
			for (int i = startingChannel; i <= maxChannels; i++) {

				// On a screen other than client or scan-params the loop starts at 1, so this
				// branch never runs for it.
				if (0 == i) {
					// Special case to show "Any channel" or "All channels"
					if ("client".equals(currentScreen)) {
						channels.add(ctx.getString(R.string.any_channel));
					} else if ("scan-params".equals(currentScreen)) {
						channels.add(ctx.getString(R.string.all_channel));
					}
				} else {
					channels.add(String.valueOf(i));
				}
			}
		}
		return channels;
	}

	public static int getMaxChannelsForDomain(RegulatoryDomain regDomain) {

		// A null or unlisted domain also gets 14, as do TELEC and UNKNOWN; FCC gets 11 and ETSI
		// 13.
		int maxChannels = 14; /* same for TELEC and default */

		if (regDomain == RegulatoryDomain.FCC) {
			maxChannels = 11;
		} else if (regDomain == RegulatoryDomain.ETSI) {
			maxChannels = 13;
		} else if (regDomain == RegulatoryDomain.TELEC) {
			maxChannels = 14;
		} else if (regDomain == RegulatoryDomain.UNKNOWN) {
			maxChannels = 14;
		}

		return maxChannels;
	}

	public static String getBandForChannel(int channel) {
		String band = null;

		// Channels up to 14, including 0, count as 2.4GHz; 36 and higher give 5GHz.
		if (channel > 14) {
			band = "5GHz";
		} else {
			band = "2.4GHz";
		}
		return band;
	}

	@Override
	public void onNext() {
		// Nothing is sent when a check fails; the failing field shows its own error.
		if (validateInputs()) {
			sendValuesToSummaryFragment();
		}
	}

	private void sendValuesToSummaryFragment() {

		String ssidVal, channelText;

		// In the scan variant the SSID is that of the access point selected in the spinner;
		// otherwise it is the typed text.
		if (CLIENT_CONFIG_METHOD_SCAN.equals(mClientConfigMethod)) {
			ssidVal = ((AccessPoint) spinnerApList.getSelectedItem()).getSsid();
		} else {
			ssidVal = enteredSsid.getText().toString();
		}

		int channelVal = spinnerChannel.getSelectedItemPosition();

		// Position 0 is sent as channel 0; other positions send the item's text, e.g. "11", which
		// is parsed as an integer when the Wireless object is built.
		if (channelVal == 0) {
			channelText = "0";
		} else {
			channelText = (String) spinnerChannel.getItemAtPosition(channelVal);
		}

		String ipType;
		int selectedRadioButtonId = rgIpType.getCheckedRadioButtonId();

		if (selectedRadioButtonId == R.id.rbDhcp) {
			ipType = XmlConstants.VAL_IPTYPE_DHCP;
		} else {
			ipType = XmlConstants.VAL_IPTYPE_STATIC;
		}

		/*
		 * Wireless
		 */

		String strEapUserName = null;
		String strEapPassword = null;

		String password;
		String securityVal;
		String strEapCN = null;
		String strEapOU = null;

		SecurityMode securityMode = SecurityMode.NONE;

		EapType eapType = null;
		String wepAuth = "";

		// Positions follow the same 0 to 3 scheme as the security listener; any other position
		// falls to the None case.
		switch (spinnerSecurity.getSelectedItemPosition()) {

		/* WEP */
		case 1: {
			securityVal = XmlConstants.VAL_SECURITY_WEP;
			password = "";
			String pwdVal = valWepKey.getText().toString();
			String keyIndex = (String) spinnerKeyIndex.getSelectedItem();
			// Joined as key index text, a colon and the key, e.g. "1:0123456789", the form
			// prepopulateManualConfigScreen splits on the colon.
			password = keyIndex + ":" + pwdVal;
			securityMode = SecurityMode.WEP;

			int spinnerValue = spinnerAuthMode.getSelectedItemPosition();

			// Position 0 is open authentication, any other position shared.
			if (spinnerValue == 0) {
				wepAuth = XmlConstants.VAL_WEPAUTH_OPEN;
			} else {
				wepAuth = XmlConstants.VAL_WEPAUTH_SHARED;
			}

			break;
		}

		/* WPA Personal */
		case 2: {
			securityVal = XmlConstants.VAL_SECURITY_WPA;
			password = "";
			String pwdVal = valWepKey.getText().toString();
			password = pwdVal;
			securityMode = SecurityMode.WPA_PERSONAL;

			break;
		}

		/* WPA Enterprise */
		case 3: {
			securityVal = XmlConstants.VAL_SECURITY_WPA_ENTERPRISE;
			password = "";

			securityMode = SecurityMode.WPA_ENTERPRISE;

			strEapUserName = wpaUsername.getText().toString();
			strEapPassword = wpaPassword.getText().toString();
			strEapCN = edCN.getText().toString();
			strEapOU = edOU.getText().toString();

			int version = ApplicationGlobals.INSTANCE.getMajorVersion();

			int eapSpinnerPosition = spinnerEapType.getSelectedItemPosition();

			// Reverse of the mapping in prepopulateManualConfigScreen; both must follow the arrays
			// picked in initView. Example: position 3 gives EAP_TLS below major version 1 and
			// EAP_PEAP_V0 otherwise; positions 4 and 5 map the same for either version.
			switch (eapSpinnerPosition) {
			case 0:
				if (version < 1)
					eapType = EapType.EAP_FAST;
				else
					eapType = EapType.EAP_FAST_GTC;
				break;

			case 1:
				if (version < 1)
					eapType = EapType.EAP_TTLS;
				else
					eapType = EapType.EAP_FAST_MSCHAP;
				break;

			case 2:
				if (version < 1)
					eapType = EapType.EAP_PEAP;
				else
					eapType = EapType.EAP_TTLS;
				break;

			case 3:
				if (version < 1)
					eapType = EapType.EAP_TLS;
				else
					eapType = EapType.EAP_PEAP_V0;

				break;

			case 4:
				eapType = EapType.EAP_PEAP_V1;
				break;

			case 5:
				eapType = EapType.EAP_TLS;
				break;

			default:
				break;
			}

			break;

		}
		/* None */
		default: {
			securityVal = XmlConstants.VAL_SECURITY_NONE;
			password = "";
			securityMode = SecurityMode.NONE;
		}
		}

		// Static IP fields are read even when DHCP is chosen; the IP type string tells the
		// receiver which applies.
		String ipAddr = edIpAddress.getText().toString();
		String snmask = edSubnetMask.getText().toString();
		String dns = edDnsServer.getText().toString();
		String gw = edGateway.getText().toString();

		/*
		 * Creating objects according to their related parts
		 */
		Wireless wireless = new Wireless(ssidVal, Integer.parseInt(channelText), securityMode, password, wepAuth);
		IpSettings ipSettings = new IpSettings(ipType, ipAddr, snmask, dns, gw);
		Client client = new Client(wireless, ipSettings);

		NetworkConfig nwConfig = new NetworkConfig();

		if (securityMode == SecurityMode.WPA_ENTERPRISE) {

			if (eapType != null) {
				wireless.setEapType(eapType);

			}

			wireless.setEapUsername(strEapUserName);
			wireless.setEapPassword(strEapPassword);

			// Anonymous identity is added only when the firmware supports it, and CN and OU only
			// if the chosen EAP type also supports them; the flags come from ApplicationGlobals,
			// where the checkboxes store them.
			if (ApplicationGlobals.INSTANCE.doesSupportAnonymousId()) {
				wireless.setAnon(ApplicationGlobals.INSTANCE.isAnonymousIdChecked());

				if (ApplicationGlobals.INSTANCE.doesSupportCnou(eapType)) {

					wireless.setCnou(ApplicationGlobals.INSTANCE.isCnouChecked());
					wireless.setEapCn(strEapCN);
					wireless.setEapOu(strEapOU);
				}
			}
		}

		nwConfig.setClient(new Client(wireless, ipSettings));

		nwConfig.setLimitedAp(null);

		/*
		 * Preparing for result to be passed to summary screen
		 */
		Bundle bundle = new Bundle();
		// The summary step receives the security string and the Client built from the form, which
		// carries the same Wireless object configured in the enterprise branch above.
		bundle.putString("SECURITY_VAL", securityVal);

		bundle.putParcelable("Wireless Values", client);

		ClientSummaryFragment summaryScreen = new ClientSummaryFragment();
		summaryScreen.setArguments(bundle);

		showNextWizardStep(summaryScreen);

	}

	private boolean validateInputs() {

		// The checks run in order and stop at the first failure, so only one field shows an error
		// per attempt. Example: an empty SSID in manual mode is reported and the IP fields are not
		// checked yet.
		return validateSsid() && validateAllIpInputs() && validatePassPhrase() && validateWepKey()
				&& validWpaEnterprise();

	}

	private boolean validateSsid() {
		boolean result = false;
		// In the scan variant the SSID comes from the AP list, so this check always passes.
		if (CLIENT_CONFIG_METHOD_MANUAL.equals(mClientConfigMethod)) {
			String ssid = enteredSsid.getText().toString();
			if (ssid == null || "".equals(ssid)) {
				enteredSsid.setError(getString(R.string.validation_empty));
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	private boolean validatePassPhrase() {
		boolean result = true;
		int spinnerValue = spinnerSecurity.getSelectedItemPosition();

		if (spinnerValue == 2) {
			String wpaPassphrase = valWepKey.getText().toString();

			// A WPA passphrase must be 8 to 63 characters: 7 characters fail, 8 and 63 pass.
			if (wpaPassphrase.length() < 8 || wpaPassphrase.length() > 63) {
				valWepKey.setError(getString(R.string.validation_wpa_passphrase));
				result = false;
			}
		}
		return result;
	}

	private boolean validWpaEnterprise() {

		boolean status = false;

		// Only WPA Enterprise is checked: username, then password, then CN and OU when the stored
		// CN/OU flag is set; the first empty field gets the error.
		if (spinnerSecurity.getSelectedItemPosition() == 3) {
			if (wpaUsername.length() == 0) {
				wpaUsername.setError(getString(R.string.validation_empty));

			} else if (wpaPassword.length() == 0) {
				wpaPassword.setError(getString(R.string.validation_empty));

			} else if (ApplicationGlobals.INSTANCE.isCnouChecked()) {

				if (edCN.length() == 0) {
					edCN.setError(getString(R.string.validation_empty));

				} else if (edOU.length() == 0) {
					edOU.setError(getString(R.string.validation_empty));
				} else {
					status = true;
				}
			} else {
				status = true;
			}
		} else {
			status = true;
		}

		return status;

	}

	private boolean validateAllIpInputs() {
		boolean isIpValid = true;

		// DHCP needs no address checks; for static IP the four fields are checked in order until
		// one fails.
		if (rgIpType.getCheckedRadioButtonId() == R.id.rbStatic) {
			isIpValid = validateStaticIpAddress() && validateSubnetMask() && validateGateway() && validateDnsServer();
		}

		return isIpValid;
	}

	private boolean validateIpAddress(EditText textBox, String messagePrefix) {
		boolean isIpValid = true;

		// The whole text must match Constants.IP_ADDRESS; on a mismatch the field shows the prefix
		// followed by the fixed explanation.
		Matcher matcher = Constants.IP_ADDRESS.matcher(textBox.getText().toString());
		if (!matcher.matches()) {
			textBox.setError(messagePrefix + " is invalid. It must be four numbers "
					+ "between 0 and 255 (inclusive), separated by dots");

			isIpValid = false;
		}

		return isIpValid;
	}

	private boolean validateStaticIpAddress() {
		return validateIpAddress(edIpAddress, "IP Address");
	}

	private boolean validateSubnetMask() {
		return validateIpAddress(edSubnetMask, "Subnet Mask");
	}

	private boolean validateGateway() {
		return validateIpAddress(edGateway, "Gateway");
	}

	private boolean validateDnsServer() {
		return validateIpAddress(edDnsServer, "DNS Server");
	}

	private boolean validateWepKey() {
		boolean result = true;
		int spinnerValue = spinnerSecurity.getSelectedItemPosition();

		if (spinnerValue == 1) /* checking for WEP Security */ {
			String wepKey = valWepKey.getText().toString();
			// A WEP key must be exactly 10 or 26 hex digits, the hex forms of 5-byte and 13-byte
			// keys. Example: "0123456789" passes, while "01234" or a 10-character key containing
			// "G" fails.
			String patternFor5Bytes = "^[A-Fa-f0-9]{10}$";
			String patternFor13Bytes = "^[A-Fa-f0-9]{26}$";
			if (!(wepKey.matches(patternFor5Bytes)) && !(wepKey.matches(patternFor13Bytes))) {
				valWepKey.setError(getString(R.string.validation_wep_key));
				result = false;
			}
		}
		return result;
	}

	/**
	 * Dismissing the scan filter dialog without applying it needs no action here.
	 */
	@Override
	public void onCancelled() {

	}

	@Override
	public void onScanParamsSet(ScanParams params) {

		@SuppressWarnings("serial")
		PostResponseCallback cb = new PostResponseCallback() {

			@Override
			public void onPrePost() {
				// The filter is posted to the node first; only after a successful post does a new
				// scan run, so the AP list reflects the filter.
				super.onPrePost();
				UIHelper.dismissProgressDialog(mProgDialog);
				mProgDialog = new ProgressDialog(mContext);
				mProgDialog.setMessage(getString(R.string.applying_filter));
				mProgDialog.setIndeterminate(true);
				mProgDialog.show();
			}

			@Override
			public void onPostSuccess() {
				/*
				 * Just do a scan - even if filter is cancelled this will just
				 * be a scan.
				 */
				UIHelper.dismissDialog(mProgDialog);
				fetchApList();
			}

			@Override
			public void onPostFailure(Throwable throwable) {

				UIHelper.dismissProgressDialog(mProgDialog);

				super.onPostFailure(throwable);

				StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));

				if (throwable instanceof SocketException) {
					displayMessage.append(getString(R.string.connection_terminated));
				}

				displayMessage.append(getString(R.string.try_again_later));

				UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
			}
		};

		// Uses the shared progress dialog field, so a filter post and a config fetch replace each
		// other's dialog.
		mGsNodeProvisioning.submitScanParams(params, cb);
	}
}
