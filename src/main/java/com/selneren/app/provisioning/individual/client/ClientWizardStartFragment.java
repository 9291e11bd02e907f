/*
 * Runs the first step of the client-mode wizard. It fills a single-choice list from a common
 * string array, and adds a WPS array only when the global settings report WPS support. Pressing
 * Next branches on the checked row: two rows open the client configuration fragment in scan or
 * manual mode as the next wizard step, and two open dialogs that submit a WPS request through the
 * node object taken from the application. Each WPS request goes either through a verified call,
 * whose answer carries a Verification status, or through a plain call that ends in a completion
 * dialog and clears the global WPS value. One progress dialog field is shared by the dialog
 * builders and the request callbacks that close it.
 */
package com.selneren.app.provisioning.individual.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.app.provisioning.individual.IndividualProvisioningBaseWizardFragment;
import com.selneren.app.provisioning.individual.ProvisioningSuccessful;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.enhanced.DetailedPostResponseCallback;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;

import java.util.Arrays;

public class ClientWizardStartFragment extends IndividualProvisioningBaseWizardFragment implements AdapterView.OnItemClickListener {

    /**
     * Single-choice list whose checked position alone decides the branch taken in onNext.
     */
    private ListView mListView;

    /**
     * Created in onViewCreated and refilled on every resume, so onResume relies on the view having
     * been created first.
     */
    private ArrayAdapter<String> mAdapter;
    
    /**
     * Fetched once in onCreate from the application object; every WPS submission in this class
     * goes through it.
     */
    private GSNodeProvisioning mGsNodeProvisioning;

    /**
     * Replaced each time a WPS dialog is built; callbacks read the field when they finish, so they
     * close whichever progress dialog was built most recently.
     */
    private ProgressDialog mProgDialog;
    /**
     * Holds the completion dialog shown after a plain (unverified) WPS submit succeeds.
     */
    private AlertDialog mDialogConnect;
    
    @Override
    public void onNext() {
        // With nothing checked, getCheckedItemPosition returns -1, which matches no case, so Next
        // does nothing; each case ties a row position to a screen, so reordering the string arrays
        // changes which screen a row opens.
        int checkedPosition = mListView.getCheckedItemPosition();
        switch( checkedPosition ) {
            case 0: showApScanScreen(); break;
            case 1: showManualConfigScreen(); break;
            case 2: showWpsPushScreen(); break;
            case 3: showWpsPinScreen(); break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The cast requires the hosting activity's application to be a ProvisioningApplication;
        // any other type throws ClassCastException here.
        mGsNodeProvisioning = ((ProvisioningApplication) getActivity().getApplication()).getNode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checked state can outlast a pause, so the Next button is re-synced on every resume;
        // Previous stays off because this is the first step.
        setNextButtonEnabled( mListView.getCheckedItemCount() > 0 );
        setPreviousButtonEnabled( false );
        revertNextButtonToDefault();
        adjustWpsOptions();
    }

    private void adjustWpsOptions() {
        // Clearing first keeps repeated resumes from appending the rows again; without it, a
        // second resume would list the common choices twice.
        mAdapter.clear();
        mAdapter.addAll( Arrays.asList( (getResources().getStringArray( R.array.client_mode_choices_common ))) );
        // When WPS is unsupported, only the common rows are added.
        if(ApplicationGlobals.INSTANCE.isWpsSupported()) {
            mAdapter.addAll( Arrays.asList( (getResources().getStringArray( R.array.client_mode_choices_wps ))) );
        }
    }

    private void showWpsPinScreen() {
        AlertDialog.Builder wpsAlert = new AlertDialog.Builder(getActivity());
        wpsAlert.setTitle("WPS PIN");
        String message = "1. Enter the WPS PIN for your AP\n2. Click on \"Next\" to initiate provisioning\n";
        
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog attaches the view itself through setView.
        View wpsPinView = View.inflate(getActivity(), R.layout.wps_pin, null);
        final EditText edWpsPin = (EditText) wpsPinView.findViewById(R.id.edWpsPin);
        wpsAlert.setView(wpsPinView);;

        // Built here but shown only after an entered PIN passes validation.
        mProgDialog = new ProgressDialog(getActivity());
        mProgDialog.setTitle( "Please Wait" );
        mProgDialog.setMessage( "Initiating WPS Provisioning ... " );
        mProgDialog.setIndeterminate( true );
        
        DialogInterface.OnClickListener wpsPinListener = new DialogInterface.OnClickListener() {
        	
        	// One builder serves every validation error for this dialog; setMessage replaces the
        	// previous text before each create.
        	private AlertDialog.Builder validationBuilder = new AlertDialog.Builder(getActivity())
            .setTitle("Error!").setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
        	
        	
        	private void displayValidationError(String message) {
        		validationBuilder.setMessage(message).create().show();
        	}
        	
			private boolean validateWpsPin(String enteredPin) {
				// Exactly 8 digits pass; a 7-character entry or one with letters is rejected.
				boolean validWpsPin = (enteredPin == null || enteredPin.matches("[0-9]{8}"));
				
				// A failed check shows the error dialog and returns false, so no request is sent
				// and no progress dialog appears.
				if(!validWpsPin) {
					displayValidationError("WPS PIN must be an 8 digit value");
				}
				return validWpsPin;
			}

			public void onClick( DialogInterface dialog, int which ) {
                if( which == DialogInterface.BUTTON_POSITIVE ) {
                    String enteredPin = edWpsPin.getText().toString();
                    //when WPS PIN is entered manually
                    if(validateWpsPin(enteredPin)) {
                    	mProgDialog.show();
                    	// Verified mode sends the PIN-verify mode and expects a Verification
                    	// answer; otherwise the plain PIN mode is sent with a callback that
                    	// carries no result.
                    	if(ApplicationGlobals.INSTANCE.shouldPerformVerifiedProvisioning()) {
                    		Wps wpsPinObject = new Wps( true, XmlConstants.VAL_WPSMODE_PIN_VERIFY, enteredPin);
                    		mGsNodeProvisioning.enhancedSubmitWps( wpsPinObject, new DetailedPostResponseCallback<Verification>() {
                    			 @Override
                    	         public void onPostSuccess( final String location, final Verification verification) {
                    				UIHelper.dismissProgressDialog( mProgDialog );
                    				// The status must equal the literal "success"; any other value
                    				// leads to the failure dialog built from the answer's error
                    				// description and reason.
                    				if(verification.getStatus().equals("success")) {
                    					// The Verification travels as an intent extra, which the
                    					// putExtra overload allows only for Serializable or
                    					// Parcelable values.
                    					Intent intent = new Intent(getActivity(), ProvisioningSuccessful.class).putExtra("verification", verification);
                    					getActivity().startActivity(intent);
                    				} else {
                    					String errorCodeDescription = verification.getErrorCodeDescription();
                    					String reason = verification.getReason();
                    					createDialogForFailure(errorCodeDescription, reason).show();
                    				}
    	                            UIHelper.dismissProgressDialog( mProgDialog );
                    			 }

                    			 @Override
                    			 public void onPostFailure( final Throwable e ) {
                    				// Base handling runs first, then the progress dialog is closed
                    				// and a communication-failure message shows the cause.
                    				super.onPostFailure( e );
                    				showRequestFailure( e );
                    			 }

                    			 @Override
                    			 public void onPostFailure( final int statusCode ) {
                    				super.onPostFailure( statusCode );
                    				// The status code is not passed on; the failure message gets a
                    				// null cause.
                    				showRequestFailure( null );
                    			 }
                    		});
                    	} else {
                    		Wps wpsPinObject = new Wps( true, XmlConstants.VAL_WPSMODE_PIN, enteredPin);
                    		mGsNodeProvisioning.submitWps( wpsPinObject, new PostResponseCallback() {
                                @Override
                                public void onPrePost() {
                                    // Dismissing and then showing again leaves the progress dialog
                                    // on screen as the post begins.
                                    UIHelper.dismissProgressDialog( mProgDialog );
                                    mProgDialog.show();
                                }

                                @Override
                                public void onPostFailure( final int statusCode ) {
                                    super.onPostFailure( statusCode );
                                    showRequestFailure( null );
                                }

                                @Override
                                public void onPostFailure( final Throwable e ) {
                                    super.onPostFailure( e );
                                    showRequestFailure( e );
                                }

                                @Override
                                public void onPostSuccess() {
                                    UIHelper.dismissProgressDialog( mProgDialog );
                                    mDialogConnect = UIHelper.createAlertDialogForPost( getActivity(), "The configuration is complete. Your device will connect to the AP through " + "WPS. This application will now close.", true);
                                    mDialogConnect.show();
                                    // invalidate the existing wps value
                                    invalidateWps();
                                }
                            } );
                    	}
                        // The PIN dialog closes once the request is handed to the node object;
                        // results arrive later through the callbacks above.
                        dialog.dismiss();
                    }
                } else if( which == DialogInterface.BUTTON_NEGATIVE ){
                    dialog.dismiss();
                }
            }
        };

        wpsAlert.setMessage( message );
        // One listener handles both buttons and branches on the button id it receives.
        wpsAlert.setNegativeButton("Cancel", wpsPinListener );
        wpsAlert.setPositiveButton("Next", wpsPinListener );
        
        wpsAlert.create().show();
	}
    
    /**
     * Closes the progress dialog and tells that a WPS request failed; an error answer from the
     * module passes a null cause.
     */
    private void showRequestFailure(Throwable e) {
        UIHelper.dismissProgressDialog( mProgDialog );
        UIHelper.showCommunicationFailure( getActivity(), e );
    }

    private AlertDialog createDialogForFailure(String errorCodeDescription,
			String reason) {
		// Title and message are set on the created dialog rather than through the builder.
		AlertDialog dialog = new AlertDialog.Builder( getActivity()).create();
		dialog.setTitle("Verification failed");
		// Example: description "Timeout" with reason "No AP" yields "Error: Timeout\nReason: No
		// AP"; a null or empty reason leaves only the error line, and a null description is
		// appended as the text "null".
		StringBuilder sb = new StringBuilder().append("Error: ")
				.append(errorCodeDescription).append("\n");
		if (!TextUtils.isEmpty(reason)) {
			sb.append("Reason: ").append(reason);
		}

		dialog.setMessage(sb.toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE , "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return dialog;
	}

	private void showWpsPushScreen() {
        AlertDialog.Builder wpsAlert = new AlertDialog.Builder(getActivity());
        wpsAlert.setTitle("WPS Push Button");

        // Unlike the PIN dialog, this one takes no input, so nothing is validated before the
        // request is sent.
        String message = "1. Locate the WPS button on your AP\n2. Click on the \"Push\" button below\n3. Press the WPS button on your AP within 2 minutes.";
        mProgDialog = new ProgressDialog(getActivity());
        mProgDialog.setTitle( "Please Wait" );
        mProgDialog.setMessage( "Initiating WPS Provisioning" );
        mProgDialog.setIndeterminate( true );
        
        DialogInterface.OnClickListener wpsPushListener = new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int which ) {
                if( which == DialogInterface.BUTTON_POSITIVE ) {
                    // The progress dialog appears before either request is made, so it covers the
                    // whole wait.
                    mProgDialog.show();
                    if(ApplicationGlobals.INSTANCE.shouldPerformVerifiedProvisioning())  {
                    	// Push-button mode uses the verify variant when verified provisioning is
                    	// on and the plain push-button mode otherwise; neither carries a PIN.
                    	Wps wpspush = new Wps(true, XmlConstants.VAL_WPSMODE_PBC_VERIFY);
	                	mGsNodeProvisioning.enhancedSubmitWps( wpspush,new DetailedPostResponseCallback<Verification>() {
	                		
	                		@Override
	                         public void onPostSuccess( final String location, final Verification verification) {
	                			if(verification.getStatus().equals("success")) {
	                			   Intent intent = new Intent(getActivity(), ProvisioningSuccessful.class).putExtra("verification", verification);
	                			   getActivity().startActivity(intent);
	                			} else {
	                				String errorCodeDescription = verification.getErrorCodeDescription();
	            					String reason = verification.getReason();
	                				createDialogForFailure(errorCodeDescription, reason).show();
	                			}
	                			// Here the progress dialog closes only after the success activity
	                			// starts or the failure dialog shows.
	                			UIHelper.dismissProgressDialog( mProgDialog );
	                        }
	                		     
	                        @Override
	                        public void onPostFailure( final Throwable e ) {
	                            super.onPostFailure( e );
	                            showRequestFailure( e );
	                        }

	                        @Override
	                        public void onPostFailure( final int statusCode ) {
	                            super.onPostFailure( statusCode );
	                            showRequestFailure( null );
	                        }
	                	});
                    } else {
                    	Wps wpspush = new Wps(true, XmlConstants.VAL_WPSMODE_PUSHBUTTON);
	                	mGsNodeProvisioning.submitWps( wpspush,new PostResponseCallback() {
	                        @Override
	                        public void onPrePost() {
	                            UIHelper.dismissProgressDialog( mProgDialog );
	                            mProgDialog.show();
	                        }
	
	                        @Override
	                        public void onPostFailure( final int statusCode ) {
	                            super.onPostFailure( statusCode );
	                            showRequestFailure( null );
	                        }
	
	                        @Override
	                        public void onPostFailure( final Throwable e ) {
	                            super.onPostFailure( e );
	                            showRequestFailure( e );
	                        }
	
	                        @Override
	                        public void onPostSuccess() {
	                            UIHelper.dismissProgressDialog( mProgDialog );
	                            mDialogConnect = UIHelper.createAlertDialogForPost( getActivity(), "The configuration is complete. Your device will connect to the AP through " + "WPS. This application will now close.", true);
	                            mDialogConnect.show();
	                            // invalidate the existing wps value
	                            invalidateWps();
	                        }
	                    });
                    }
                    // After the request is handed off, the progress dialog is dismissed and shown
                    // again so it stays up while the callbacks are pending; they close it when the
                    // request ends.
                    UIHelper.dismissProgressDialog( mProgDialog );
                    mProgDialog.show();
                    dialog.dismiss();
                } else if( which == DialogInterface.BUTTON_NEGATIVE ){
                    dialog.dismiss();
                }
            }
        };

        wpsAlert.setMessage( message );
        wpsAlert.setNegativeButton("Cancel", wpsPushListener );
        wpsAlert.setPositiveButton("Push", wpsPushListener );
        
        wpsAlert.create().show();
    }

    private void invalidateWps() {
        // Setting the global WPS value to null means later readers of ApplicationGlobals find no
        // stored WPS configuration.
        ApplicationGlobals.INSTANCE.setWps(null);
    }

    private void showManualConfigScreen() {
        // Scan and manual entry share one fragment type and differ only in the method constant
        // passed to newInstance.
        ClientConfigFragment clientConfigFragment = ClientConfigFragment.newInstance( ClientConfigFragment.CLIENT_CONFIG_METHOD_MANUAL );
        showNextWizardStep( clientConfigFragment );
    }

    private void showApScanScreen() {
        ClientConfigFragment clientConfigFragment = ClientConfigFragment.newInstance( ClientConfigFragment.CLIENT_CONFIG_METHOD_SCAN );
        showNextWizardStep( clientConfigFragment );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The layout must contain a view with android.R.id.list; if it does not, findViewById
        // returns null and the next line throws.
        View view = inflater.inflate( R.layout.wizard_single_choice, container, false );
        mListView = (ListView) view.findViewById( android.R.id.list );
        // Row clicks only refresh the Next button; navigation waits until Next is pressed.
        mListView.setOnItemClickListener( this );
        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        
        // The adapter starts empty; its rows are added in onResume, which runs after this method.
        mAdapter = new ArrayAdapter<String>( getActivity(), R.layout.client_wizard_start_row_item,  android.R.id.text1 );
        mListView.setAdapter( mAdapter );
        setNextButtonEnabled( mListView.getCheckedItemCount() > 0 );
    }

    /**
     * Takes no arguments, so the fragment carries no bundle state of its own.
     */
    public static ClientWizardStartFragment newInstance() {
        return new ClientWizardStartFragment();
    }

    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
        // The Next button is enabled once any row is checked and disabled again if the checked
        // count drops to zero.
        setNextButtonEnabled( mListView.getCheckedItemCount() > 0 );
    }
}
