/*
 * Shows a read-only summary of a limited access point configuration taken from the fragment
 * arguments, and lets the user submit it to the node. buildSummaryAdapter reads the LimitedAp
 * parcel, wraps it in a NetworkConfig kept in nwConfig, and lists its wireless and IP settings as
 * label/value rows. onNext opens a dialog whose buttons either save only, then re-read the config
 * from the node and show a completion message, or, for single-interface provisioning only, switch
 * the mode to limited AP and save and apply. Both paths clear the globally cached network config
 * on success, and every callback dismisses one shared progress dialog field.
 */
package com.selneren.app.provisioning.individual.ap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.SummaryAdapter;
import com.selneren.app.provisioning.SummaryItem;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.IndividualProvisioningSummaryFragment;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.LimitedAp;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;
import com.selneren.lib.ui.common.UiHelper;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class ApWizardSummaryFragment extends IndividualProvisioningSummaryFragment {

	private AlertDialog mSaveDialog;

	private AlertDialog mDialogConnect;

	private Wireless mWireless;

	private IpSettings mIpSettings;

	/**
	 * Built in buildSummaryAdapter from the argument parcel and submitted by both save paths, so
	 * the summary must be built before onNext can submit anything.
	 */
	private NetworkConfig nwConfig;

	/**
	 * One progress dialog reference shared by all request callbacks; each callback dismisses
	 * whatever is current, and only the refresh request creates a new one.
	 */
	private ProgressDialog mProgDialog;

	public static ApWizardSummaryFragment newInstance(NetworkConfig nwconfig) {
		return new ApWizardSummaryFragment();
	}

	/**
	 * In dual-interface mode the dialog offers only an OK button that saves without applying;
	 * otherwise it offers Apply for save and apply and Later for save only, with a message chosen
	 * to match.
	 */
	@Override
	public void onNext() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.individual_finish_dialog_title);
		builder.setMessage(ApplicationGlobals.INSTANCE
				.isDualInterfaceProvisioningDesired() ? R.string.individual_finish_dialog_message_dual_interface
				: R.string.individual_finish_dialog_message_single_interface);

		if (!ApplicationGlobals.INSTANCE
				.isDualInterfaceProvisioningDesired()) {
			builder.setPositiveButton(R.string.apply,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							saveAndApplyConfiguration();
						}
					});
		}
		builder.setNegativeButton(ApplicationGlobals.INSTANCE
				.isDualInterfaceProvisioningDesired() ? R.string.ok
				: R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				saveConfiguration();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Submits nwConfig without changing its mode, then on success clears the cached global config
	 * and reads it back from the node; failures end in a retry-later dialog.
	 */
	protected void saveConfiguration() {
		mGsNodeProvisioning.submitNetworkConfig(nwConfig,
				new PostResponseCallback() {
					@Override
					public void onPrePost() {
						UIHelper.dismissProgressDialog(mProgDialog);
					}

					@Override
					public void onPostFailure(Throwable throwable) {
						super.onPostFailure(throwable);
						UIHelper.dismissProgressDialog(mProgDialog);
						// The message is built from the communication problem text, then the
						// connection terminated text when the cause is a SocketException, then the
						// try again later text.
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
						UiHelper.dismissProgressDialog(mProgDialog);
						// The cache is cleared before the refresh, so the global config stays null
						// until onDataReceived stores the fresh copy, and stays null if that read
						// fails.
						invalidateNetworkConfig();
						refreshNetworkConfigData();
					}
				});

	}

	protected void saveAndApplyConfiguration() {
		// set request model for server for save and apply
		nwConfig.setMode(XmlConstants.VAL_MODE_LIMITEDAP);
		mGsNodeProvisioning.submitNetworkConfig(nwConfig,
				new PostResponseCallback() {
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
						UIHelper.dismissProgressDialog(mProgDialog);
						mDialogConnect = UIHelper
								.createAlertDialogForPost(
										getActivity(),
										"The configuration is complete. This application will now close.",
										true);
						// Unlike the save-only path, success here shows a closing notice and
						// clears the cache without reading the config back.
						mDialogConnect.show();
						invalidateNetworkConfig();
					}
				});
	}

	private void refreshNetworkConfigData() {
		mGsNodeProvisioning
				.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>() {

					@Override
					public void onPreGet() {
						super.onPreGet();
						UIHelper.dismissProgressDialog(mProgDialog);
						// Any earlier progress dialog is dismissed before the field is replaced,
						// so at most one stays on screen.
						mProgDialog = new ProgressDialog(getActivity());
						mProgDialog
								.setMessage("Refreshing configuration ...");
						mProgDialog.setCancelable(false);
						mProgDialog.setIndeterminate(true);
						mProgDialog.show();
					}

					@Override
					public void onDataReceived(NetworkConfig data) {
						UIHelper.dismissProgressDialog(mProgDialog);
						// The received config refills the cache that saveConfiguration cleared,
						// before the completion message appears.
						ApplicationGlobals.INSTANCE.setNetworkConfig(data);

						mSaveDialog = createSaveCompleteDialog();
						mSaveDialog.show();
					}

					@Override
					public void onFailure(final Throwable throwable) {
						super.onFailure(throwable);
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
				});
	}

	/**
	 * The message text follows the dual or single interface setting, and the OK button only closes
	 * the dialog.
	 */
	private AlertDialog createSaveCompleteDialog() {
		AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
				.create();
		confirmDialog
				.setMessage(getString(ApplicationGlobals.INSTANCE
						.isDualInterfaceProvisioningDesired() ? R.string.individual_save_complete_message_dual_interface
						: R.string.individual_save_complete_message_single_interface));
		confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		return confirmDialog;
	}

	/**
	 * Drops the cached config; only the save-only path repopulates it, through
	 * refreshNetworkConfigData.
	 */
	private void invalidateNetworkConfig() {
		ApplicationGlobals.INSTANCE.setNetworkConfig(null);
	}

	@Override
	protected SummaryAdapter buildSummaryAdapter() {

		List<SummaryItem> summaryItems = new ArrayList<SummaryItem>();
		Bundle bData = getArguments();

		// The arguments must hold a LimitedAp under this key with non-null wireless and IP parts,
		// since the rows below dereference them.
		LimitedAp ap = bData.getParcelable("Limited AP Config");

		mWireless = ap.getWireless();
		SecurityMode security = mWireless.getSecurity();
		mIpSettings = ap.getIp();
		
		mIpSettings.getIpType();
		mIpSettings.getIpAddress();

		// A fresh NetworkConfig holding only the limited AP section, rebuilt each time the adapter
		// is built.
		nwConfig = new NetworkConfig();
		nwConfig.setLimitedAp(ap);
		
		
		summaryItems.add(new SummaryItem(getString(R.string.summary_ssid),
				mWireless.getSsid()));
		summaryItems.add(new SummaryItem(getString(R.string.summary_channel),
				String.valueOf(mWireless.getChannel())));
		summaryItems.add(new SummaryItem(
				getString(R.string.summary_beacon_interval), String
						.valueOf(mWireless.getBeaconInterval())));
		summaryItems.add(new SummaryItem(getString(R.string.summary_security),
				WifiUtils.getDisplayStringForSecurityMode(getActivity(),
						security)));

		// For WEP the key index row is the first character of the stored password, so the password
		// must be non-empty here.
		if (security == SecurityMode.WEP) {
			summaryItems.add(new SummaryItem(
					getString(R.string.summary_wep_key_index), mWireless
							.getPassword().substring(0, 1)));
			summaryItems.add(new SummaryItem(
					getString(R.string.summary_wep_auth_mode), mWireless
							.getWepauth()));
		}
		// The password itself is never listed; any mode other than NONE shows a hidden placeholder
		// instead.
		if (security != SecurityMode.NONE) {
			summaryItems.add(new SummaryItem(
					getString(R.string.summary_password),
					getString(R.string.summary_hidden)));
		}

		summaryItems.add(new SummaryItem(
				getString(R.string.summary__ipaddress), mIpSettings
						.getIpAddress()));
		summaryItems.add(new SummaryItem(
				getString(R.string.summary_subnetmask), mIpSettings
						.getSubnetMask()));
		summaryItems.add(new SummaryItem(getString(R.string.summary_gateway),
				mIpSettings.getGateway()));

		summaryItems.add(new SummaryItem(
				"DHCP Server",
				mIpSettings.isDhcpServerEnable() ? getString(R.string.enable)
						: getString(R.string.disable)));
		// DHCP range rows appear only when the DHCP server is enabled, and the domain row only
		// when DNS is enabled, so the row count varies with these flags.
		if (mIpSettings.isDhcpServerEnable()) {
			summaryItems
					.add(new SummaryItem(
							"DHCP Start Address",
							mIpSettings.getDhcpStartAddr()));
			summaryItems.add(new SummaryItem(
					"Number of Addresses", String
							.valueOf(mIpSettings.getDhcpNumAddresses())));
		}
		summaryItems.add(new SummaryItem(
				"DNS Server",
				mIpSettings.isDnsServerEnable() ? getString(R.string.enable)
						: getString(R.string.disable)));
		if (mIpSettings.isDnsServerEnable()) {
			summaryItems.add(new SummaryItem(
					"Domain Name", mIpSettings
							.getDnsDomain()));
		}
		return new SummaryAdapter(getActivity(), summaryItems);

	}
}
