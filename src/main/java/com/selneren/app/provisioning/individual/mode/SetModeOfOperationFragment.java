/*
 * Lets the user choose the device's mode of operation and submit it. The list shows a single
 * concurrent entry when ApplicationGlobals asks for dual-interface provisioning, otherwise the
 * mode_of_operation array, and checks the row for the cached NetworkConfig mode, fetching the
 * config first if none is cached. Pressing the set button maps the checked row to a mode string
 * and passes it to setSelectedMode, which either sends it through RestService and waits for a
 * local broadcast, or confirms with the user and posts it through the provisioning object. All
 * paths share mProgDialog and replace it only after dismissing the previous one.
 */
package com.selneren.app.provisioning.individual.mode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.ProvisioningSuccessful;
import com.selneren.app.provisioning.restserver.Actions;
import com.selneren.app.provisioning.restserver.Broadcasts;
import com.selneren.app.provisioning.restserver.Extras;
import com.selneren.app.provisioning.restserver.RestService;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.ui.common.UiHelper;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetModeOfOperationFragment extends Fragment {

	public static SetModeOfOperationFragment newInstance() {
		return new SetModeOfOperationFragment();
	}

	/**
	 * Matches both outcomes of a RestService request, returned data and failure; it is built in
	 * onCreate.
	 */
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Tracks whether mBroadcastReceiver is registered, so repeated onResume or submit calls don't
	 * register the same receiver twice and onPause doesn't unregister one that is not registered.
	 */
	private boolean mRegisteredReceiverFlag;

	private LocalBroadcastManager mLocalBroadcastManager;
	private ArrayAdapter<String> mAdapter;

	private Button mBtnSet;
	private ListView mModesList;
	/**
	 * Shared by the fetch, verify and post paths; each path dismisses the old dialog before making
	 * a new one, so only one spinner stays on screen.
	 */
	private ProgressDialog mProgDialog;
	private AlertDialog mDialogConnect;

	private AlertDialog.Builder mSetModeAlertBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
		}

		mIntentFilter = new IntentFilter(Broadcasts.DATA_RECEIVED);
		mIntentFilter.addAction(Broadcasts.REQUEST_FAILED);

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver handles one response: it closes the spinner and unregisters itself
				// before reading the action, so further broadcasts are ignored until it is
				// registered again.
				UiHelper.dismissProgressDialog(mProgDialog);
				safeUnRegisterReceiver();

				String action = intent.getAction();
				if (Broadcasts.DATA_RECEIVED.equals(action)) {
					Verification verification = intent
							.getParcelableExtra(Extras.RESPONSE_DATA);
					Log.d("VERIFICATION _DATA VALUES", verification.toString());
					// Only a status of exactly "success" counts; any other status shows the error
					// description and reason carried in the response.
					if (verification.getStatus().equals("success")) {
						// NEW_TASK together with CLEAR_TASK replaces the whole task with the
						// success screen, and finishing the activity removes this screen as well.
						Intent verifyScreenIntent = new Intent(getActivity(),
								ProvisioningSuccessful.class)
								.putExtra("verification", verification)
								.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(verifyScreenIntent);
						getActivity().finish();
					} else {
						String errorCodeDescription = verification
								.getErrorCodeDescription();
						String reason = verification.getReason();
						createDialogForFailure(errorCodeDescription, reason)
								.show();
					}
				} else if (Broadcasts.REQUEST_FAILED.equals(action)) {
					Throwable t = (Throwable) intent
							.getSerializableExtra(Extras.FAILURE_REASON);
					// A transport failure carries no error code, so the description is empty and
					// the dialog reads "Error: " followed by the throwable's message as the
					// reason.
					createDialogForFailure("", t.getMessage()).show();
				}
			}
		};
	}

	/**
	 * Builds the dialog without showing it; callers call show(). The message always starts with an
	 * "Error: " line, e.g. ("E12", "timeout") gives "Error: E12\nReason: timeout", and the reason
	 * line is left out when the reason is null or empty.
	 */
	private AlertDialog createDialogForFailure(String errorCodeDescription,
			String reason) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle("Verification failed");
		StringBuilder sb = new StringBuilder();
		String message = "Error: " + errorCodeDescription + "\n" ;
		sb.append(message);
		
		if (!TextUtils.isEmpty(reason)) {
			sb.append("Reason: " + reason);
		}
		dialog.setMessage(sb.toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen drops the spinner and stops listening, so a response that arrives
		// while paused is not delivered to this fragment.
		UIHelper.dismissProgressDialog(mProgDialog);
		safeUnRegisterReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts again on every resume, pairing with the unregister in onPause.
		safeRegisterReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragView = inflater
				.inflate(R.layout.set_mode, container, false);

		mBtnSet = (Button) fragView.findViewById(R.id.btnSetMode);
		// The listener reads mModesList only when clicked, by which time it has been assigned
		// below.
		mBtnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 means concurrent mode when dual-interface provisioning is on, since the
				// list then holds only that entry, and client mode otherwise; row 1 is limited AP.
				// With no row checked the position is -1 and nothing is sent.
				switch (mModesList.getCheckedItemPosition()) {
				case 0:
					if (ApplicationGlobals.INSTANCE
							.isDualInterfaceProvisioningDesired()) {
						setConcurrentMode();
					} else {
						setClientMode();
					}
					break;
				case 1:
					setLimitedApMode();
					break;
				}
			}
		});
		mModesList = (ListView) fragView.findViewById(android.R.id.list);
		return fragView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Resources resources = getResources();
		String[] modesArray = resources.getStringArray(R.array.mode_of_operation);
		List<String> modesOfOperation = new ArrayList<String>();
		
		// In dual-interface mode the list holds just the concurrent entry; otherwise the rows
		// follow the mode_of_operation array order, which the click switch maps as client at 0 and
		// limited AP at 1.
		if (ApplicationGlobals.INSTANCE
				.isDualInterfaceProvisioningDesired()) {
			modesOfOperation.add(resources.getString(R.string.mode_concurrent));
		} else {
			modesOfOperation.addAll(Arrays.asList(modesArray));
		}

		mAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.client_wizard_start_row_item, android.R.id.text1,
				modesOfOperation);
		mModesList.setAdapter(mAdapter);
		
		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
		// With no cached config the device is asked for it; the reply is cached for later views
		// and its mode row is checked when it arrives.
		if (nwConfig == null) {
			ApplicationGlobals.INSTANCE.getGsNodeProvisioning()
			.requestNetworkConfig(
					new GetResponseDataCallback<NetworkConfig>() {
						@Override
						public void onPreGet() {
							super.onPreGet();
							UIHelper.dismissProgressDialog(mProgDialog);
							mProgDialog = new ProgressDialog(
									getActivity());
							mProgDialog.setMessage(
									"Refreshing Network Configuration");
							mProgDialog.setIndeterminate(true);
							mProgDialog.show();
						}
						@Override
						public void onDataReceived(NetworkConfig data) {
							UIHelper.dismissDialog(mProgDialog);
							ApplicationGlobals.INSTANCE.setNetworkConfig(data);
							mModesList.setItemChecked(
									getPositionForMode(data.getMode()), true);
						}
						// A status-code failure only closes the spinner; the user gets no message.
						@Override
						public void onFailure(int responseCode) {
							super.onFailure(responseCode);
							UIHelper.dismissProgressDialog(mProgDialog);
						}
						@Override
						public void onFailure(Throwable throwable) {
							UIHelper.dismissProgressDialog(mProgDialog);
							StringBuilder displayMessage = 
									new StringBuilder(
										getString(R.string.communication_problem));
							// A SocketException adds the connection-terminated text between the
							// general problem text and the try-again text.
							if (throwable instanceof SocketException) {
								displayMessage.append(
										getString(R.string.connection_terminated));
							}
							displayMessage.append(
									getString(R.string.try_again_later));
							
							UIHelper.showFailureDialog(
									getActivity(), displayMessage.toString(), false);
						}
					});
		} else {
			mModesList.setItemChecked(getPositionForMode(nwConfig.getMode()), true);
		}
	}
	
	/**
	 * Maps a mode string to its list row. Only limited AP outside dual-interface mode gives 1; any
	 * other mode, null, or any mode in dual-interface mode gives 0, e.g. dual off and mode
	 * VAL_MODE_LIMITEDAP checks row 1, dual on checks row 0.
	 */
	private int getPositionForMode(String mode) {
		if (!ApplicationGlobals.INSTANCE.isDualInterfaceProvisioningDesired()
				&& XmlConstants.VAL_MODE_LIMITEDAP.equals(mode)) {
				return 1;
			}
		return 0;
	}

	protected void setLimitedApMode() {
		setSelectedMode(XmlConstants.VAL_MODE_LIMITEDAP);
	}

	protected void setClientMode() {
		setSelectedMode(XmlConstants.VAL_MODE_CLIENT);
	}
	
	protected void setConcurrentMode() {
		setSelectedMode(XmlConstants.VAL_MODE_CONCURRENT);
	}
	
	/**
	 * Called from onResume and again before each RestService request.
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

	/**
	 * A mode equal to the verify constant, ignoring case, goes through RestService and its answer
	 * comes back as a broadcast to mBroadcastReceiver; any other mode asks for confirmation first
	 * and then posts through postMode.
	 */
	private void setSelectedMode(final String mode) {
		if (shouldVerify(mode)) {
			UIHelper.dismissProgressDialog(mProgDialog);
			NetworkConfig nwConfig = new NetworkConfig();
			nwConfig.setMode(mode);

			mProgDialog = ProgressDialog
					.show(getActivity(),
							"Submitting",
							"Your configuration settings are being submitted ...",
							true);
			// Registered before the service starts, so a quick reply cannot arrive while nothing
			// is listening.
			safeRegisterReceiver();
			Intent intentService = new Intent(getActivity(), RestService.class)
					.setAction(Actions.ISSUE_REQUEST_DATA);
			intentService.putExtra(Extras.REQUEST_DATA, nwConfig);
			getActivity().startService(intentService);
		} else {

			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only closes the dialog; nothing is sent.
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();
					} else if (which == DialogInterface.BUTTON_POSITIVE) {
						dialog.dismiss();
						postMode(mode);
					}
				}
			};
			String msg = "This will apply the settings. Click \"OK\" and then re-conect to the device.";
			mSetModeAlertBuilder = new AlertDialog.Builder(getActivity())
					.setTitle("Confirmation")
					.setMessage(msg)
					.setNegativeButton("Cancel", dialogListener)
					.setPositiveButton("OK", dialogListener);
			mSetModeAlertBuilder.create().show();
		}
	}

	/**
	 * Sends a config with only the mode set; the callback drives the spinner and the result
	 * dialogs.
	 */
	private void postMode(String mode) {
		NetworkConfig networkConfig = new NetworkConfig();
		networkConfig.setMode(mode);
		
        ApplicationGlobals.INSTANCE.getGsNodeProvisioning()
        .submitNetworkConfig(networkConfig,
				new PostResponseCallback() {
					@Override
					public void onPrePost() {
						UIHelper.dismissProgressDialog(mProgDialog);
						mProgDialog = new ProgressDialog(getActivity());
						mProgDialog.setMessage("Setting the mode of operation ...");
						mProgDialog.setIndeterminate(true);
						mProgDialog.show();
					}
					
					@Override
					public void onPostFailure(int responseCode) {
						super.onPostFailure(responseCode);
						UIHelper.dismissProgressDialog(mProgDialog);
						UIHelper.showCommunicationFailure(getActivity(), null);
					}
					
					@Override
					public void onPostFailure(Throwable throwable) {
						super.onPostFailure(throwable);
						UIHelper.dismissProgressDialog(mProgDialog);
						StringBuilder displayMessage = 
								new StringBuilder(
									getString(R.string.communication_problem));
						if (throwable instanceof SocketException) {
							displayMessage.append(
									getString(R.string.connection_terminated));
						}
						displayMessage.append(
								getString(R.string.try_again_later));
						
						UIHelper.showFailureDialog(
								getActivity(), displayMessage.toString(), false);
					}

					@Override
					public void onPostSuccess() {
						UIHelper.dismissProgressDialog(mProgDialog);
						mDialogConnect = new AlertDialog.Builder(getActivity())
								.create();
						String message = "The mode has been set. Please re-connect to the device using your new wireless settings.";
						mDialogConnect.setMessage(message);
						mDialogConnect.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// OK leaves for the home screen, since the device must now be
								// reached with the new wireless settings.
								UIHelper.backToHomeScreen(getActivity());
							}
						});
						mDialogConnect.show();
						// Clearing the cache makes the next onViewCreated fetch the config again
						// instead of checking the old mode.
						invalidateNetworkConfig();
					}
				});
	}

	private void invalidateNetworkConfig() {
		ApplicationGlobals.INSTANCE.setNetworkConfig(null);
	}

	/**
	 * A null mode returns false and so takes the confirmation path.
	 */
	private boolean shouldVerify(String mode) {
		return (mode != null && mode
				.equalsIgnoreCase(XmlConstants.VAL_MODE_CLIENT_VERIFY));

	}
}
