/*
 * Drives the admin screen of a provisioning app: it fills the form from cached or freshly
 * requested Httpd and SystemIdentification data, then posts edits back through the node client.
 * Results are cached in ApplicationGlobals, and each successful post clears its own cache entry so
 * the next reader refetches. Both submit paths can finish by fetching the network config and
 * reposting only its mode through setMode, which ends in a dialog that closes the app. One
 * ProgressDialog field is shared by every request; handlers replace it before a submit, and each
 * callback dismisses whichever instance the field holds at that moment.
 */
package com.selneren.app.provisioning.individual.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.individual.IndividualChooseNetworkActivity;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;

import java.net.SocketException;

public class AdminSettingsFragment extends Fragment
{

	private static final String LOG_TAG = AdminSettingsFragment.class.getSimpleName();

	/**
	 * Taken from the application in onCreate; every request and post on this screen goes through
	 * it.
	 */
	private GSNodeProvisioning mGsNodeProvisioning;

	private int mCurrentAddOnCount = 0;

	private static int sTab1AddOnCount = 0;

	/**
	 * Keeps a reference to the most recent success dialog, whether from the credential save or
	 * from setMode.
	 */
	private AlertDialog mSaveDialog;

	private AlertDialog mDialogConnect;

	/**
	 * Shared by all requests on this screen and reassigned by the submit handlers, so callbacks
	 * always act on the latest instance.
	 */
	private ProgressDialog mAdminSettingsProgress;

	private CheckBox mCheckBoxSecurity;

	private CheckBox mCheckboxConfPwd;

	private EditText mEditUsername;

	private EditText mEditSystemName;

	private EditText mEditPwd;

	private TextView mTextViewUsername;

	private TextView mTextViewPwd;

	private Button mBtnSubmit;

	private Button mBtnSystemName;

	private TextView tvUniqueIdentifier;

	public static AdminSettingsFragment newInstance()
	{
		return new AdminSettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.admin_settings, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before onViewCreated, so the client is ready when init() starts issuing requests;
		// the cast requires the hosting application to be a ProvisioningApplication.
		mGsNodeProvisioning = ((ProvisioningApplication) getActivity().getApplication()).getNode();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// init() looks up widgets through getView(), so it can only run once the layout from
		// onCreateView exists.
		init();
	}

	private void init()
	{
		mEditUsername = (EditText) getView().findViewById(R.id.edUsername);
		mEditSystemName = (EditText) getView().findViewById(R.id.edSystemName);
		tvUniqueIdentifier = (TextView) getView().findViewById(R.id.tvUniqueIndentifier);
		mEditPwd = (EditText) getView().findViewById(R.id.edPassword);
		mCheckboxConfPwd = (CheckBox) getView().findViewById(R.id.cbConfPwd);
		mBtnSubmit = (Button) getView().findViewById(R.id.btnSbmt);
		mBtnSystemName = (Button) getView().findViewById(R.id.buttonSubmit);

		mTextViewUsername = (TextView) getView().findViewById(R.id.tvUsername);
		mTextViewPwd = (TextView) getView().findViewById(R.id.tvPassword);

		mCheckBoxSecurity = (CheckBox) getView().findViewById(R.id.cbSecurity);

		// A single listener serves both check boxes; it tells them apart by comparing the button
		// reference against the two fields.
		CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
			{
				if (checkBox == mCheckboxConfPwd)
				{
					if (isChecked)
					{
						// A null transformation shows the password as plain text; unchecking puts
						// the masking transformation back.
						mEditPwd.setTransformationMethod(null);
					}
					else
					{
						mEditPwd.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
				else if (checkBox == mCheckBoxSecurity)
				{
					if (isChecked)
					{
						// Unchecking security hides the username, password, show-password box and
						// submit button rather than disabling them.
						enableAllInputs();
					}
					else
					{
						disableAllInputs();
					}
				}
			}

		};

		mCheckboxConfPwd.setOnCheckedChangeListener(checkBoxListener);
		mCheckBoxSecurity.setOnCheckedChangeListener(checkBoxListener);

		mAdminSettingsProgress = new ProgressDialog(getActivity());
		mAdminSettingsProgress.setTitle("Please Wait");
		mAdminSettingsProgress.setMessage(getString(R.string.fetching_current_configuration));
		mAdminSettingsProgress.setIndeterminate(true);

		// A cached Httpd fills the form at once; otherwise it is requested and cached, so a later
		// visit skips the network call.
		Httpd httpd = ApplicationGlobals.INSTANCE.getHttpd();
		if (httpd == null)
		{
			mGsNodeProvisioning.requestHttpd(new GetResponseDataCallback<Httpd>(){

				@Override
				public void onPreGet()
				{
					// Dismissing first keeps a second show() from stacking on an already visible
					// dialog.
					UIHelper.dismissProgressDialog(mAdminSettingsProgress);
					mAdminSettingsProgress.show();
				}
	
				@Override
				public void onDataReceived(Httpd data)
				{
					UIHelper.dismissProgressDialog(mAdminSettingsProgress);
					ApplicationGlobals.INSTANCE.setHttpd(data);
					// The cache is filled before the form, so a later visit takes the cached
					// branch and skips this request.
					prepopulateAdminScreen(data);
					
				}
				
			});
		}
		else
		{
			prepopulateAdminScreen(httpd);
		}

		// Same cache-or-request pattern as the Httpd block; both requests share the progress
		// dialog, and the first to finish dismisses it.
		SystemIdentification sysInfo = ApplicationGlobals.INSTANCE.getSysInfo();
		if (sysInfo == null)
		{
			mGsNodeProvisioning.requestSystemIdentification(new GetResponseDataCallback<SystemIdentification>()
			{
				@Override
				public void onFailure(Throwable throwable)
				{
					// Both failure overloads dismiss the dialog before handing off to the
					// superclass handling.
					UIHelper.dismissProgressDialog(mAdminSettingsProgress);
					super.onFailure(throwable);
				}

				@Override
				public void onPreGet()
				{
					super.onPreGet();
				}

				@Override
				public void onFailure(int responseCode)
				{
					UIHelper.dismissProgressDialog(mAdminSettingsProgress);
					super.onFailure(responseCode);
				}

				@Override
				public void onDataReceived(SystemIdentification data)
				{
					UIHelper.dismissProgressDialog(mAdminSettingsProgress);
					ApplicationGlobals.INSTANCE.setSysInfo(data);
					prepopulateSystemName(data);
				}
			});
		}
		else
		{
			prepopulateSystemName(sysInfo);
		}

		// Submits only the system name; on success it clears the cached identity and then reposts
		// the network mode.
		mBtnSystemName.setOnClickListener(new View.OnClickListener() {
			
			String strSystemName;
			
			@Override
			public void onClick(View v) {
				strSystemName = mEditSystemName.getText().toString();
				// Only submit when the system name field is not empty.
				if (!strSystemName.equals(""))
				{
					// A new dialog replaces the fetching one so the callbacks below dismiss the
					// submitting dialog.
					mAdminSettingsProgress = new ProgressDialog(getActivity());
				mAdminSettingsProgress.setTitle("Submitting");
				mAdminSettingsProgress.setIndeterminate(true);
				mAdminSettingsProgress.setMessage("The administrator settings are being submitted ... ");

				mAdminSettingsProgress.show();
				  SystemIdentification systemInfo = constructSystemIdentification(strSystemName);
				
				
				 // Despite its name, this posts straight away; no confirmation dialog is shown on
				 // this path.
				 showConfirmationForSystemName(systemInfo);
				}
				else 
				{
					UIHelper.showToast(v.getContext(), "Please Enter the System Name");
				}
				
		}
			
			private void showConfirmationForSystemName(SystemIdentification sysInfo) {
				mGsNodeProvisioning.submitSystemIdentification(sysInfo, new PostResponseCallback()
				{

					@Override
					public void onPostFailure(Throwable throwable)
					{
						super.onPostFailure(throwable);

						UIHelper.dismissProgressDialog(mAdminSettingsProgress);

						StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
						if (throwable instanceof SocketException)
						{
							displayMessage.append(getString(R.string.connection_terminated));
						}
						displayMessage.append(getString(R.string.try_again_later));
						UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);

					}

					@Override
					public void onPostSuccess()
					{
						UIHelper.dismissProgressDialog(mAdminSettingsProgress);

						// Clearing the cached identity forces the next screen to re-request the
						// name it just changed.
						invalidateSystemName();

						// setMode needs the current mode; if none is cached it is fetched and
						// cached first, and setMode then runs with the fetched value.
						NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
						if (nwConfig == null)
						{

							mGsNodeProvisioning.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>()
							{
								@Override
								public void onPreGet()
								{
								}

								@Override
								public void onDataReceived(NetworkConfig data)
								{
									ApplicationGlobals.INSTANCE.setNetworkConfig(data);
									setMode(data.getMode());
								}

								@Override
								public void onFailure(Throwable throwable)
								{
									super.onFailure(throwable);
									UIHelper.dismissProgressDialog(mAdminSettingsProgress);

									StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
									if (throwable instanceof SocketException)
									{
										displayMessage.append(getString(R.string.connection_terminated));
									}
									displayMessage.append(getString(R.string.try_again_later));
									UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);

								}
							});
						}
						else
						{
							setMode(nwConfig.getMode());
						}
					}
				});
			}
		});
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			
			// These fields live on the listener, so they persist between clicks and are read by
			// the helper methods below.
			String username;

			String password;

			// Gates whether the confirmation dialog is shown; only constructHttpd and
			// validatePasswords write it.
			boolean isValid = false;

			@Override
			public void onClick(View v)
			{
				username = mEditUsername.getText().toString();
				password = mEditPwd.getText().toString();
				boolean isSecurityEnabled = mCheckBoxSecurity.isChecked();

				// A length check only; emptiness with security enabled is caught later by
				// validatePasswords.
				if (validateCredsAdminSettings(username, password))
				{
					final Httpd httpd = constructHttpd(isSecurityEnabled);

					showConfirmation(httpd, isSecurityEnabled);

				}
				else
				{
					UIHelper.showAlertDialog(getActivity(), "Error", "Username and Password must contain at least 4 and at most 16 characters");
				}

			}

			private boolean validateCredsAdminSettings(String username, String password)
			{
				// Each of username and password must be either empty or
				// between 4 and 16 characters long.
				int usernameLength = username.length();
				int passwordLength = password.length();
				// Each value may be empty or 4 to 16 characters long. For example, username "abc"
				// (3) fails, username "" with password "secret12" (8) passes, and a 17-character
				// password fails.
				return (0 < usernameLength && usernameLength < 4) || (usernameLength > 16) || (0 < passwordLength && passwordLength < 4)
						|| (passwordLength > 16) ? false : true;
			}

			private void showConfirmation(final Httpd httpd, boolean isSecurityEnabled)
			{
				AlertDialog confirmationDialog = new AlertDialog.Builder(getActivity()).create();
				confirmationDialog.setTitle("Confirm Admin Settings");

				View confView = getActivity().getLayoutInflater().inflate(R.layout.admin_confirmation, null);
				TextView tvDisabled = (TextView) confView.findViewById(R.id.cnfNoSecurity);

				TableLayout tbl = (TableLayout) confView.findViewById(R.id.tblAdminConf);

				TextView tvUsernameVal = (TextView) confView.findViewById(R.id.cnfUsername_value);

				TextView tvPwdVal = (TextView) confView.findViewById(R.id.cnfPwd_value);

				// With security on, the dialog lists the username and password in clear text; with
				// it off, only the no-security notice is shown.
				if (isSecurityEnabled)
				{
					UIHelper.hide(tvDisabled);
					UIHelper.show(tbl);
					tvUsernameVal.setText(username);
					tvPwdVal.setText(password);
				}
				else
				{
					UIHelper.hide(tbl);
					UIHelper.show(tvDisabled);
				}

				// Prepared here but only shown from onPrePost, once the user has picked a button.
				mAdminSettingsProgress = new ProgressDialog(getActivity());
				mAdminSettingsProgress.setTitle("Submitting");
				mAdminSettingsProgress.setIndeterminate(true);
				mAdminSettingsProgress.setMessage("The administrator settings are being submitted ... ");
				confirmationDialog.setView(confView);

				// The positive button, labelled Later, posts the credentials only, then shows a
				// saved message and clears the cached Httpd; the network mode is not reposted.
				confirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Later", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mGsNodeProvisioning.submitHttpd(httpd, new PostResponseCallback(){

							@Override
							public void onPostFailure(int responseCode)
							{
								super.onPostFailure(responseCode);
								UIHelper.dismissProgressDialog(mAdminSettingsProgress);
								UIHelper.showCommunicationFailure(getActivity(), null);
							}
							@Override
							public void onPostFailure(Throwable throwable)
							{
								super.onPostFailure(throwable);

								UIHelper.dismissProgressDialog(mAdminSettingsProgress);

								StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
								if(throwable instanceof SocketException)
								{
									displayMessage.append(getString(R.string.connection_terminated));
								}
								displayMessage.append(getString(R.string.try_again_later));
								UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
								
								
							}

							@Override
							public void onPrePost()
							{
								UIHelper.dismissProgressDialog(mAdminSettingsProgress);
								mAdminSettingsProgress.show();
							}

							@Override
							public void onPostSuccess()
							{
								UIHelper.dismissProgressDialog(mAdminSettingsProgress);
								mSaveDialog = UIHelper.createAlertDialogForPost(getActivity(),
										"Settings saved successfully.", false);
								mSaveDialog.show();
								invalidateHttpd();
							}

						});
					}
				});

				// The negative button, labelled Apply, posts the same credentials and on success
				// continues to setMode, whose dialog closes the app.
				confirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Apply", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mGsNodeProvisioning.submitHttpd(httpd, new PostResponseCallback()
						{

							@Override
							public void onPrePost()
							{
								UIHelper.dismissProgressDialog(mAdminSettingsProgress);
								mAdminSettingsProgress.show();
							}

							@Override
							public void onPostFailure(int responseCode)
							{
								super.onPostFailure(responseCode);
								UIHelper.dismissProgressDialog(mAdminSettingsProgress);
								UIHelper.showCommunicationFailure(getActivity(), null);
							}
							@Override
							public void onPostFailure(Throwable throwable)
							{
								
								
									super.onPostFailure(throwable);

									UIHelper.dismissProgressDialog(mAdminSettingsProgress);

									StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
									if(throwable instanceof SocketException)
									{
										displayMessage.append(getString(R.string.connection_terminated));
									}
									displayMessage.append(getString(R.string.try_again_later));
									UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
									
									
								
							}

							@Override
							public void onPostSuccess()
							{
								// Clears the cache before the mode step so a stale Httpd is not
								// reused even if that step fails.
								invalidateHttpd();
								NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
								if(nwConfig == null)
								{
									
									mGsNodeProvisioning.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>(){
	
	
										@Override
										public void onPreGet()
										{}
	
										@Override
										public void onFailure(Throwable throwable)
										{
											
											super.onFailure(throwable);
											UIHelper.dismissProgressDialog(mAdminSettingsProgress);
												
												StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
												if(throwable instanceof SocketException)
												{
													displayMessage.append(getString(R.string.connection_terminated));
												}
												displayMessage.append(getString(R.string.try_again_later));
											UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
											
										}
	
	
										@Override
										public void onDataReceived(NetworkConfig data)
										{
											ApplicationGlobals.INSTANCE.setNetworkConfig(data);
											setMode(data.getMode());
										}});
								}
								else
								{
									setMode(nwConfig.getMode());
								}
							}
						});
					}
				});
				// isValid is still false when security is on and a field was empty; an alert has
				// already been shown, so the dialog is suppressed.
				if (isValid) {
					confirmationDialog.show();
				}
			}

			private Httpd constructHttpd(boolean isSecurityEnabled)
			{
				// This default object is returned only when validation fails, and it is never
				// posted then because isValid stays false.
				Httpd httpd = new Httpd();
				if (isSecurityEnabled)
				{
					if (validatePasswords())
					{
						httpd = new Httpd(username, password);
					}
				}
				else
				{
					// With security off the credentials are posted as two empty strings, whatever
					// the fields contain.
					isValid = true;
					httpd = new Httpd("", "");
				}
				return httpd;

			}

			private boolean validatePasswords()
			{
				boolean isValidConf = true;
				// Check that the password and username have not been left empty
				boolean isleftEmpty = "".equals(username) || "".equals(password);

				// A username of "admin" with an empty password counts as empty: it sets both flags
				// false and shows the alert.
				if (isleftEmpty)
				{
					showAlert("Fields cannot be empty. Please try again. If you want to disable security, uncheck the \"Enable Security\" check-box at the top of this screen.");
					isValid = false;
					isValidConf = false;
				}
				else
				{
					isValid = true;
				}

				return isValidConf;
			}

			// Show an alert with the message provided as an argument.
			private void showAlert(String message)
			{
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setMessage(message);
				alert.setTitle("Error!");
				alert.setButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing the password forces it to be retyped after an empty-field
						// error.
						mEditPwd.setText("");
						mEditPwd.requestFocus();
						dialog.dismiss();
					}
				});
				alert.show();
			}

		});
	}

	

	protected void enableAllInputs()
	{
		// Shows and hides the same six views that the security check box controls.
		UIHelper.show(mTextViewUsername, mEditUsername, mTextViewPwd, mEditPwd, mCheckboxConfPwd,
				mBtnSubmit);
	}

	protected void disableAllInputs()
	{
		UIHelper.hide(mTextViewUsername, mEditUsername, mTextViewPwd, mEditPwd, mCheckboxConfPwd,
				mBtnSubmit);
	}

	/**
	 * Prepopulate admin screen.
	 * 
	 * @param admin
	 *            the admin
	 */
	private void prepopulateAdminScreen(Httpd admin)
	{
		// A blank or whitespace-only username, such as "   ", means security is off.
		String currentUsername = admin.getUsername();

		// If the username is not null or empty, then enable security; populate the username field
		if (currentUsername != null && !"".equals(currentUsername.trim()))
		{
			// The check-box listener then shows or hides the inputs, but CompoundButton only
			// notifies it when the state actually changes.
			mCheckBoxSecurity.setChecked(true);
			mEditUsername.setText(currentUsername);
		}
		else
		{
			mCheckBoxSecurity.setChecked(false);
		}
	}

	private void prepopulateSystemName(SystemIdentification data)
	{
		String strSystemName = data.getName();
		String strUid = data.getUid();
		// An empty name or uid leaves the matching field as the layout set it.
		if (!"".equals(strSystemName))
		{
			mEditSystemName.setText(strSystemName);
		}
		if (!"".equals(strUid))
		{
			tvUniqueIdentifier.setText(strUid);
		}
	}

	public SystemIdentification constructSystemIdentification(String strSystemName)
	{
		// Only the name is set; any other SystemIdentification fields keep their defaults when
		// posted.
		SystemIdentification sysInfo = new SystemIdentification();
		sysInfo.setName(strSystemName);
		return sysInfo;

	}

	/**
	 * Called after a successful mode post so the next reader requests the network config again.
	 */
	private void invalidateNetworkConfig()
	{
		ApplicationGlobals.INSTANCE.setNetworkConfig(null);
	}
	private void invalidateHttpd()
	{
		ApplicationGlobals.INSTANCE.setHttpd(null);
	}
	private void invalidateSystemName()
	{
		ApplicationGlobals.INSTANCE.setSysInfo(null);
	}

	private void setMode(String mode)
	{
		// The posted config carries only the mode, taken unchanged from the cached or fetched
		// NetworkConfig.
		NetworkConfig reboot = new NetworkConfig();
		reboot.setMode(mode);
		mGsNodeProvisioning.submitNetworkConfig(reboot, new PostResponseCallback()
		{
			@Override
			public void onPostSuccess()
			{

				invalidateNetworkConfig();
				// This is the last step of both full submit paths, so it is what dismisses their
				// progress dialog.
				UIHelper.dismissProgressDialog(mAdminSettingsProgress);
				mSaveDialog = createConfigurationCompleteDialog();

				mSaveDialog.show();

			}

			@Override
			public void onPostFailure(Throwable throwable)
			{
				super.onPostFailure(throwable);
				UIHelper.dismissProgressDialog(mAdminSettingsProgress);

				StringBuilder displayMessage = new StringBuilder(getString(R.string.communication_problem));
				if (throwable instanceof SocketException)
				{
					displayMessage.append(getString(R.string.connection_terminated));
				}
				displayMessage.append(getString(R.string.try_again_later));
				UIHelper.showFailureDialog(getActivity(), displayMessage.toString(), false);
			}
		});
	}

	private AlertDialog createConfigurationCompleteDialog()
	{
		// OK restarts the network-choice activity with the exit extra; the dialog itself does not
		// close the app.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setMessage("The configuration is complete. This application will now close.");
		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				Intent callWelcomeScreen = new Intent(getActivity(), IndividualChooseNetworkActivity.class);
				// If IndividualChooseNetworkActivity is already on the back stack, the activities
				// above it are finished; the Exit extra then finishes it too, closing the app.
				callWelcomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				callWelcomeScreen.putExtra("com.selneren.app.provisioning.Exit", true);
				startActivity(callWelcomeScreen);

			}
		});
		return dialog;
	}

}
