/*
 * Shows a read-only summary of the client Wi-Fi and IP settings passed in the fragment arguments,
 * then lets the user save them to the node or save and apply them. onNext opens a choice dialog
 * whose buttons lead to saveConfiguration or saveAndApplyConfiguration. Each of these may first
 * post the current UTC time, and then calls submitNetworkConfig. That method either hands the
 * config to RestService and waits for a local broadcast (verified provisioning while applying), or
 * posts it straight to the node and ends in a completion dialog. The steps share one progress
 * dialog and a flag that tracks whether the broadcast receiver is registered.
 */
package com.selneren.app.provisioning.individual.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.SummaryAdapter;
import com.selneren.app.provisioning.SummaryItem;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.IndividualChooseNetworkActivity;
import com.selneren.app.provisioning.individual.IndividualProvisioningSummaryFragment;
import com.selneren.app.provisioning.individual.ProvisioningSuccessful;
import com.selneren.app.provisioning.restserver.Actions;
import com.selneren.app.provisioning.restserver.Broadcasts;
import com.selneren.app.provisioning.restserver.Extras;
import com.selneren.app.provisioning.restserver.RestService;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wireless;
import com.selneren.lib.ui.common.UiHelper;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class ClientSummaryFragment extends IndividualProvisioningSummaryFragment {

	/**
	 * One progress dialog is shared by every request stage. Each stage dismisses the previous one
	 * before assigning a new one, so only one is on screen at a time.
	 */
	private ProgressDialog mProgDialog;
	
	private IpSettings mIpSettings;
	private Wireless mWireless;
	/**
	 * Built once in onCreate, holding only the client section. Its mode is set only on the
	 * save-and-apply path.
	 */
	private NetworkConfig networkConfig;
	
	private LocalBroadcastManager mLocalBroadcastManager;	
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;	
	
	/**
	 * Lets safeRegisterReceiver and safeUnRegisterReceiver be called repeatedly from onResume,
	 * onPause, submitNetworkConfig and onReceive without registering twice or unregistering when
	 * not registered.
	 */
	private boolean mRegisteredReceiverFlag;
	
	private AlertDialog mDialogConnect;
	private AlertDialog mSaveDialog;
	private SecurityMode securityMode;
	private UtcTime utcTime;
    private String password;
    /**
     * Comes from the "SECURITY_VAL" argument. It is passed as the securityMode string through the
     * submit chain and is resolved with SecurityMode.getByMode only when connecting to the target
     * AP.
     */
    private String securityVal;
    private Client mClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGsNodeProvisioning = ((ProvisioningApplication) getActivity()
				.getApplication()).getNode();

		// getArguments() must be non-null here. If the key is absent, securityVal is null.
		securityVal = getArguments().getString("SECURITY_VAL");
		// mWireless and mIpSettings are assigned only in buildSummaryAdapter and
		// createAlertDialogForPost, so this line relies on buildSummaryAdapter having run before
		// onCreate reaches it.
		securityMode=mWireless.getSecurity();
		
		// Kept so the connection to the target AP after apply can use the same password.
		password = mWireless.getPassword();
		
		utcTime = new UtcTime();
		networkConfig = new NetworkConfig();
		// The client is built from the same wireless and IP objects the summary rows display.
		networkConfig.setClient(new Client(mWireless, mIpSettings));
		// Only client settings are sent, so the limited-AP section is cleared.
		networkConfig.setLimitedAp(null);
		if(mLocalBroadcastManager == null){
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		}
		
		/** Receive response from REST Service */
		mIntentFilter=new IntentFilter(Broadcasts.DATA_RECEIVED);
		mIntentFilter.addAction(Broadcasts.REQUEST_FAILED);
		
		/** Handler on to received data from REST Service */
		mBroadcastReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast ends the wait. The receiver dismisses the progress dialog and
				// unregisters itself, so further broadcasts are ignored until safeRegisterReceiver
				// runs again.
				UIHelper.dismissProgressDialog(mProgDialog);
				safeUnRegisterReceiver();
				String action=intent.getAction();
				String errorCodeDescription = null;
				if(Broadcasts.DATA_RECEIVED.equals(action)){					
					
					Verification verification = intent.getParcelableExtra(Extras.RESPONSE_DATA);
					Log.d("VERIFICATION _DATA VALUES",verification.toString());
					String status = verification.getStatus();
					// Only the exact string "success" counts as success. Any other status leads to
					// the failure dialog.
					if (status.equals("success")) {
						// NEW_TASK together with CLEAR_TASK makes the success screen the root of a
						// fresh task with an empty back stack. The host activity is finished as
						// well.
						Intent verifyScreenIntent = new Intent(getActivity(),
								ProvisioningSuccessful.class)
								.putExtra("verification", verification)
								.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(verifyScreenIntent);
						getActivity().finish();

					} else {
						errorCodeDescription = verification.getErrorCodeDescription();
						String reason = verification.getReason();
						createDialogForFailure(errorCodeDescription, reason).show();
					}
					
				}else if(Broadcasts.REQUEST_FAILED.equals(action)){
					Throwable t = (Throwable) intent.getSerializableExtra(Extras.FAILURE_REASON);
					// For transport failures there is no error description, so the dialog shows an
					// empty "Error: " line followed by the throwable's message as the reason, if
					// it is non-empty.
					createDialogForFailure("", t.getMessage()).show();
				}
		}
	};

	}
	
	

	/**
	 * Idempotent: calling it again while registered does nothing.
	 */
	public void safeRegisterReceiver() {
		if (!mRegisteredReceiverFlag) {
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
					mIntentFilter);
			mRegisteredReceiverFlag = true;
		}
	}

	public void safeUnRegisterReceiver() {
		if (mRegisteredReceiverFlag) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
			mRegisteredReceiverFlag = false;
		}
	}
	
	@Override
	public void onNext() {
		// In dual-interface mode there is no Apply button, and the single OK button only saves. In
		// single-interface mode, Apply saves and applies while Later only saves.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
		builder.setTitle(R.string.individual_finish_dialog_title);
		builder.setMessage(ApplicationGlobals.INSTANCE.isDualInterfaceProvisioningDesired() ? R.string.individual_finish_dialog_message_dual_interface : R.string.individual_finish_dialog_message_single_interface);		
		if (!ApplicationGlobals.INSTANCE.isDualInterfaceProvisioningDesired()) {
			builder.setPositiveButton(R.string.apply,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							saveAndApplyConfiguration();
						}
					});
		}		
		builder.setNegativeButton(ApplicationGlobals.INSTANCE.isDualInterfaceProvisioningDesired() ? R.string.ok : R.string.later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						saveConfiguration();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Saves without applying: submitNetworkConfig gets apply=false. This method sets no mode, so
	 * networkConfig goes out with whatever mode it already holds.
	 */
	protected void saveConfiguration() {
		
		//set the time, using the boolean document in the app setting interface
		if (ApplicationGlobals.INSTANCE.doesSupportUtcTimeConfig() && ApplicationGlobals.INSTANCE.isSetUtcTimeChecked()) {
			//time is in milliseconds since 1970
			String strUtcTime = getEpochTime();
			utcTime.setUtcTime(strUtcTime);

			mGsNodeProvisioning.submitUTCTime(utcTime,
					new PostResponseCallback() {
						@Override
						public void onPrePost() {
							UIHelper.dismissProgressDialog(mProgDialog);
							mProgDialog = ProgressDialog
									.show(getActivity(),
											"Submitting",
											"Your configuration settings are being submitted ...",
											true);
						}

						@Override
						public void onPostFailure(int responseCode) {
							super.onPostFailure(responseCode);
						}

						@Override
						public void onPostFailure(Throwable throwable) {
							super.onPostFailure(throwable);
							UIHelper.dismissProgressDialog(mProgDialog);

							StringBuilder displayMessage = new StringBuilder(
									getString(R.string.communication_problem));
							// A SocketException adds the connection-terminated text between the
							// communication-problem text and the try-again text.
							if (throwable instanceof SocketException) {
								displayMessage
										.append(getString(R.string.connection_terminated));
							}

							displayMessage
									.append(getString(R.string.try_again_later));
							UIHelper.showFailureDialog(getActivity(),
									displayMessage.toString(), false);
						}

						@Override
						public void onPostSuccess() {
							// Time has been successfully set, can continue with
							// Network configuration
							submitNetworkConfig(networkConfig,securityVal,password,false);
						}
					});
		} else {
			//Time is not set. Can continue with Network configuration
			submitNetworkConfig(networkConfig,securityVal,password,false);
		}
	}

	protected void saveAndApplyConfiguration() {
		// Verified provisioning selects the verify client mode; otherwise the plain client mode is
		// used.
		if (ApplicationGlobals.INSTANCE.shouldPerformVerifiedProvisioning()) {
			networkConfig.setMode(XmlConstants.VAL_MODE_CLIENT_VERIFY);
		}
		else {
			networkConfig.setMode(XmlConstants.VAL_MODE_CLIENT);
		}
		

		//set the time, using the boolean document in the app setting interface
		if (ApplicationGlobals.INSTANCE.doesSupportUtcTimeConfig()
				&& ApplicationGlobals.INSTANCE.isSetUtcTimeChecked()) {
			//time is in milliseconds since 1970
			String strUtcTime = getEpochTime();
			utcTime.setUtcTime(strUtcTime);
			
			mGsNodeProvisioning.submitUTCTime(utcTime,
					new PostResponseCallback() {
						@Override
						public void onPrePost() {
							UIHelper.dismissProgressDialog(mProgDialog);
							mProgDialog = ProgressDialog
									.show(getActivity(),
											"Submitting",
											"Your configuration settings are being submitted ...",
											true);
						}

						@Override
						public void onPostFailure(int responseCode) {
							super.onPostFailure(responseCode);
						}

						@Override
						public void onPostFailure(Throwable throwable) {
							super.onPostFailure(throwable);
							UIHelper.dismissProgressDialog(mProgDialog);

							StringBuilder displayMessage = new StringBuilder(
									getString(R.string.communication_problem));
							if (throwable instanceof SocketException) {
								displayMessage
										.append(getString(R.string.connection_terminated));
							}

							displayMessage
									.append(getString(R.string.try_again_later));
							UIHelper.showFailureDialog(getActivity(),
									displayMessage.toString(), false);
						}

						@Override
						public void onPostSuccess() {
							// Time has been successfully set, can continue with
							// Network configuration
							submitNetworkConfig(networkConfig,securityVal,password,true);
						}
					});
		} else {
			//Time is not set. Can continue with Network configuration
			submitNetworkConfig(networkConfig,securityVal,password,true);
		}
	}
	


	/**
	 * Reads System.currentTimeMillis() and returns it as a decimal string, for the UtcTime
	 * payload.
	 */
	private String getEpochTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected SummaryAdapter buildSummaryAdapter() {
		// Reads the Client parcelable stored under "Wireless Values" and keeps its wireless and IP
		// parts in fields that onCreate and submission use. Rows are added in a fixed order: SSID,
		// channel, security, any security-specific rows, a hidden password row, then the static IP
		// rows.
		List<SummaryItem> summaryItems = new ArrayList<SummaryItem>();
		mClient = getArguments().getParcelable("Wireless Values");
		mWireless = mClient.getWireless();
		SecurityMode security = mWireless.getSecurity();
		mIpSettings = mClient.getIpSettings();
		String ipType = mIpSettings.getIpType();
		mIpSettings.getIpAddress();

		summaryItems.add(new SummaryItem(
				getString(R.string.summary_ssid), mWireless.getSsid()));

		summaryItems
				.add(new SummaryItem(
						getString(R.string.summary_channel),
						String.valueOf(mWireless.getChannel())));

		summaryItems.add(new SummaryItem(
				getString(R.string.summary_security), WifiUtils
						.getDisplayStringForSecurityMode(getActivity(),
								security)));

		if (security == SecurityMode.WEP) {
			// The key index row shows the first character of the WEP password; for "2abcde" it
			// shows "2". The password must have at least one character.
			summaryItems.add(new SummaryItem(
					getString(R.string.summary_wep_key_index), mWireless.getPassword().substring(0,
									1)));
			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_wep_auth_mode),
							mWireless.getWepauth()));
		}

		if (security == SecurityMode.WPA_ENTERPRISE) {
			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_wpa_enterprise_eap_type),
							WifiUtils.getDisplayStringForEapType(
									getActivity(),
									mWireless.getEapType())));
			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_wpa_enterprise_eap_username),
							mWireless.getEapUsername()));
			// The EAP password is never shown, only the hidden placeholder.
			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_wpa_enterprise_eap_password),
							getString(R.string.summary_hidden)));
			// The CN/OU toggle is nested under anonymous-ID support. It appears only when the
			// anonymous ID is supported and the EAP type supports CN/OU.
			if (ApplicationGlobals.INSTANCE.doesSupportAnonymousId()) {
				String display = getString(ApplicationGlobals.INSTANCE.isAnonymousIdChecked() ? R.string.enable : R.string.disable);
				summaryItems
						.add(new SummaryItem(
								getString(R.string.summary_wpa_enterprise_annonymouseID), display));
				if (ApplicationGlobals.INSTANCE.doesSupportCnou(mWireless.getEapType())) {
					String cnouSelectedDisplay = getString(!ApplicationGlobals.INSTANCE.isCnouChecked() ? R.string.disable
							: R.string.enable);
					summaryItems.add(new SummaryItem(
							getString(R.string.summary_wpa_enterprise_configure_CNOU),
							cnouSelectedDisplay));
					// CN and OU values are listed only when the option is checked and both values
					// are non-empty.
					if (ApplicationGlobals.INSTANCE.isCnouChecked()
							&& mWireless.getEapCn().length() >= 1
							&& mWireless.getEapOu()
									.length() >= 1) {
						summaryItems.add(new SummaryItem(
								getString(R.string.eap_cn),
								mWireless.getEapCn()));
						summaryItems.add(new SummaryItem(
								getString(R.string.eap_ou),
								mWireless.getEapOu()));
					}
				}
			}
		}

		// With WEP, both the key index row and this hidden password row appear.
		if (security == SecurityMode.WPA_PERSONAL
				|| security == SecurityMode.WEP) {
			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_password),
							getString(R.string.summary_hidden)));
		}

		// Address, mask, gateway and DNS rows appear only for a static IP type. For any other
		// type, the list ends after the security rows.
		if (XmlConstants.VAL_IPTYPE_STATIC.equals(ipType)) {

			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary__ipaddress),
							mIpSettings.getIpAddress()));
			summaryItems.add(new SummaryItem(
					getString(R.string.summary_subnetmask),
					mIpSettings.getSubnetMask()));

			summaryItems.add(new SummaryItem(
					getString(R.string.summary_gateway),
					mIpSettings.getGateway()));

			summaryItems
					.add(new SummaryItem(
							getString(R.string.summary_dnsserver),
							mIpSettings.getDnsAddress()));

		}
		return new SummaryAdapter(getActivity(), summaryItems);
	}	

	/**
	 * Unregistering here means a RestService response that arrives while paused is not received.
	 * onResume registers the receiver again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		UIHelper.dismissProgressDialog(mProgDialog);
		safeUnRegisterReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		safeRegisterReceiver();		
	}
	
	
	/**
	 * The securityMode parameter is a string and shadows the SecurityMode field of the same name.
	 * The REST service path is taken only when verified provisioning is on and apply is true.
	 * Saving without applying always posts directly to the node.
	 */
	protected void submitNetworkConfig(final NetworkConfig nwConfig,final String securityMode,final String password,final boolean apply) {
		
		if(ApplicationGlobals.INSTANCE.shouldPerformVerifiedProvisioning() && apply){
			
			UIHelper.dismissProgressDialog(mProgDialog);
			mProgDialog = ProgressDialog.show(getActivity(),
					"Submitting", "Your configuration settings are being submitted ...", true);

			// Registering before the service starts ensures the response broadcast is caught even
			// if it arrives quickly.
			safeRegisterReceiver();
			Intent intentService = new Intent(getActivity(),RestService.class).setAction(Actions.ISSUE_REQUEST_DATA);
			intentService.putExtra(Extras.REQUEST_DATA, nwConfig);
			getActivity().startService(intentService);
			
		}else{
			mGsNodeProvisioning.submitNetworkConfig(nwConfig, new PostResponseCallback() {
				@Override
				public void onPrePost() {
					UIHelper.dismissProgressDialog(mProgDialog);
					mProgDialog = ProgressDialog.show(getActivity(), 
							"Submitting", "Your configuration settings are being submitted ...", true);
				}

				@Override
				public void onPostFailure(int responseCode) {
					super.onPostFailure(responseCode);
				}

				@Override
				public void onPostFailure(Throwable throwable) {
					super.onPostFailure(throwable);
					UIHelper.dismissProgressDialog(mProgDialog);

					StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
					if (throwable instanceof SocketException) {
						displayMessage.append(getString(R.string.connection_terminated));
					}

					displayMessage.append(getString(R.string.try_again_later));
					UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
				}

				@Override
				public void onPostSuccess() {
					UIHelper.dismissProgressDialog(mProgDialog);
					// Post-Processing
					invalidateNetworkConfig();
					// When applying, the connect dialog shows at once. When only saving, the
					// config is fetched again from the node first, and the dialog shows after
					// that.
					if (apply) {
						createAlertDialogForPost(apply, securityMode, password).show();
					} else {
						refreshNetworkConfigData(apply,securityMode,password);
					}
				}

				
			});
		}
		
	}
	
	/**
	 * Fetches the node's network config under a non-cancelable, indeterminate progress dialog. On
	 * success it stores the config in ApplicationGlobals, replacing the null left by
	 * invalidateNetworkConfig, and then shows the completion dialog stored in mDialogConnect.
	 */
	private void refreshNetworkConfigData(final boolean apply,final String securityMode,final String password) {
		mGsNodeProvisioning.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>() {
			@Override
			public void onPreGet() {
				super.onPreGet();
				UIHelper.dismissProgressDialog(mProgDialog);
				mProgDialog = new ProgressDialog(getActivity());
				mProgDialog.setMessage("Refreshing configuration ...");
				mProgDialog.setCancelable(false);
				mProgDialog.setIndeterminate(true);
				mProgDialog.show();
			}

			@Override
			public void onDataReceived(NetworkConfig data) {
				UiHelper.dismissProgressDialog(mProgDialog);
				ApplicationGlobals.INSTANCE.setNetworkConfig(data);
				mDialogConnect = createAlertDialogForPost(apply,securityMode,password);
				mDialogConnect.show();
			}

			@Override
			public void onFailure(Throwable throwable) {
				// On failure, the progress dialog is dismissed and the same composed
				// communication-problem message is shown, so the completion dialog never appears.
				super.onFailure(throwable);
				UIHelper.dismissProgressDialog(mProgDialog);

				StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
				if (throwable instanceof SocketException) {
					displayMessage.append(getString(R.string.connection_terminated));
				}
				displayMessage.append(getString(R.string.try_again_later));
				UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
			}
		});
	}

	/**
	 * Sets the global NetworkConfig to null so later reads do not see the config from before the
	 * submit.
	 */
	private void invalidateNetworkConfig() {
		ApplicationGlobals.INSTANCE.setNetworkConfig(null);		
	}
	
	/**
	 * Reads the client from the arguments again, reassigning mClient and mWireless, so the target
	 * SSID matches what the summary showed.
	 */
	private AlertDialog createAlertDialogForPost(final boolean apply,
			final String securityMode,final String password) {
		
		mClient = getArguments().getParcelable("Wireless Values");
		mWireless = mClient.getWireless();
		
		final String targetAp = mWireless.getSsid();

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		String message;

		// With apply, the message names the target SSID. Without it, the message depends on
		// whether dual-interface provisioning is desired.
		if (apply) {
			message = "The configuration is complete. This mobile device will now connect to "
					+ targetAp;
		} else {
			message = getString(ApplicationGlobals.INSTANCE
					.isDualInterfaceProvisioningDesired() ? R.string.individual_save_complete_message_dual_interface
					: R.string.individual_save_complete_message_single_interface);
		}

		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After apply, OK brings IndividualChooseNetworkActivity to the top with
						// CLEAR_TOP. It then asks UIHelper to connect this device to the target AP
						// with the "END_SCREEN" tag, the resolved SecurityMode and the cached
						// password. After a save, OK only dismisses the dialog.
						if (apply) {
							Intent callWelcomeScreen = new Intent(
									getActivity(),
									IndividualChooseNetworkActivity.class);
							callWelcomeScreen
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(callWelcomeScreen);

							
							UIHelper.connectToAp(getActivity(), targetAp,
									"END_SCREEN",SecurityMode.getByMode(securityMode),password);
			
						} else {
							dialog.dismiss();
						}
					}
				});
		return dialog;
	}
	/**
	 * Builds the message as "Error: <description>" plus a newline, then adds "Reason: <reason>"
	 * only when the reason is non-empty. For example, "Auth" with an empty reason gives "Error:
	 * Auth" and a trailing newline.
	 */
	private AlertDialog createDialogForFailure(String errorCodeDescription,String reason) {
	

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		
		dialog.setTitle("Verification failed");
		StringBuilder sb = new StringBuilder();
		sb.append("Error: ").append(errorCodeDescription).append("\n");
		if(!TextUtils.isEmpty(reason)){
			sb.append("Reason: ").append(reason);
		}
		dialog.setMessage(sb.toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return dialog;
	}}
