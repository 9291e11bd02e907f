/*
 * Lets the user pick the EAP certificate files from device storage and upload them to the node.
 * Each browse button opens a file chooser with request code 1 (CA root), 2 (client cert) or 3
 * (client key); the returned path fills the matching text box and its folder becomes the chooser's
 * next starting point. The client cert and key rows are visible only for the TLS EAP type, and TLS
 * needs all three paths while other types need only the root. The upload button builds an
 * EapCertificates from the paths and submits it. The callback shows a progress dialog, then an
 * alert, and records RESULT_OK or RESULT_FAILED for the caller.
 */
package com.selneren.app.provisioning.individual.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.Constants;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.prov.model.EapCertificates;
import com.selneren.lib.ui.common.BaseSelneRenActivity;
import com.ipaulpro.afilechooser.FileChooserActivity;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is activity for upload EAP certs.<br>
 * Creates a filebrowser for browsing the certificates.<br>
 * After Successful upload set the resultant as RESULT_OK.<br>
 * Else set the result as RESULT_FAILED.
 *
 */
public class EapCertUploadActivity extends BaseSelneRenActivity {

    /**
     * Holds the latest toast; each call to showToast replaces it with a new one.
     */
    private Toast mToast;

    //variables for android widget
    private EditText mEditTextCertRoot;
    private Button btnFileUpload;
    private Button btnBrowseCaRootCert;
    /**
     * Starts empty and is replaced in onCreate by the EAP type passed in the starting Intent.
     */
    private String mEapType = "";
    private EapCertificates mEapCertificates;


    private EditText mEditTextCAClient;
    private EditText mEditTextCAClientKey;

    private TextView tvCertClient;
    private TextView tvCertClientKey;
    private Button btnBrowseClientCert;
    private Button btnBrowseClientKey;

    /**
     * Null until a file is first chosen, in which case the chooser opens without a starting path
     * extra.
     */
    private String mLastChosenDirectory;


    /**
     * Passed to the file chooser so that only files ending in these extensions are listed.
     */
    private static final ArrayList<String> INCLUDE_EXTENSIONS_LIST = new ArrayList<String>(Arrays.asList(".cer", ".der"));

    private Context mContext;

    /**
     * Custom result code for a failed upload, kept apart from RESULT_OK (-1) and RESULT_CANCELED
     * (0) so the caller can tell the outcomes apart.
     */
    static final int RESULT_FAILED = 100;
    /**
     * Created in showProgressDialog when the post starts, and dismissed by whichever success or
     * failure callback runs.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Listener for the certificate chooser.<br>
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that carries no Intent is ignored, so the text boxes and the remembered folder
        // stay unchanged.
        if (data != null) {
            onFileChosen(requestCode, resultCode, data.getData());
        }
    }

    /**
     * Called when a certificate is chosen.<br>
     * Selects the appropriate action for each button click depending upon the button clicked.<br>
     * @param requestCode which is the buttonID.<br>
     * @param resultCode whose value -1 represents a chosen certificate.<br>
     * @param uri of the certificate chosen.<br>
     */
    private void onFileChosen(int requestCode, int resultCode, Uri uri) {
        // RESULT_OK (-1) means the chooser returned a file; any other result code does nothing.
        if (resultCode == RESULT_OK) {
            if (uri != null) {
                final String path = uri.getPath();

                // Remembers the folder so the next browse starts there; for
                // "/sdcard/certs/root.cer" this stores "/sdcard/certs".
                mLastChosenDirectory = extractDirectoryFromPath(path);

                // request codes: 1 = CA root cert, 2 = client cert, 3 = client key
                switch (requestCode) {
                    // The request code is the one given to startFileChooserActivity by the browse
                    // method that opened the chooser, so 1, 2 and 3 must stay in step with those
                    // methods.
                    case 1:
                        onCaRootCertFileChosen(path);
                        break;
                    case 2:
                        onClientCertFileChosen(path);
                        break;
                    case 3:
                        onClientKeyFileChosen(path);
                        break;
                }
            }

        }


    }

    /**
     * Sets the extracted file path as client key in the eddittext box.
     */
    private void onClientKeyFileChosen(String path) {
        mEditTextCAClientKey.setText(path);
    }


    /**
     * Sets the extracted file path as client certificate in the eddittext box.
     */
    private void onClientCertFileChosen(String path) {
        mEditTextCAClient.setText(path);
    }



    /**
     * Sets the extracted file path as root certificate in the eddittext box.
     */
    private void onCaRootCertFileChosen(String path) {
        mEditTextCertRoot.setText(path);
    }


    /**
     * Extracts the name of the directory from the file path.
     */
    private String extractDirectoryFromPath(String path) {
        // Keeps everything before the last '/', so the path must contain at least one '/';
        // "/a/b.der" gives "/a", and "/b.der" gives an empty string.
        return path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * Sets the views on creating the activity.<br>
     * Hides the views according to the eap type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.eap_cert_upload_screen);
        // Kept so the anonymous click listener below can pass a Context to showToast.
        mContext = this;


        mEapType = getIntent().getStringExtra(Constants.EAP_TYPE);
        mEditTextCertRoot = (EditText) findViewById(R.id.editTextCARoot);
        mEditTextCAClient = (EditText) findViewById(R.id.editTextCAClient);

        tvCertClient = (TextView) findViewById(R.id.textViewCertClient);
        tvCertClientKey = (TextView) findViewById(R.id.textViewCertClientKey);
        mEditTextCAClientKey = (EditText) findViewById(R.id.editTextCAClientKey);
        btnBrowseCaRootCert = (Button) findViewById(R.id.btnBrowseCaRootCert);
        btnBrowseClientCert = (Button) findViewById(R.id.btnBrowseClientCert);
        btnBrowseClientKey = (Button) findViewById(R.id.btnBrowseClientKey);
        btnFileUpload = (Button) findViewById(R.id.btnFileUpLoad);

        // For any type other than TLS, only the CA root row stays visible, which matches the
        // upload check below that then reads only the root path.
        if (!mEapType.equals(Constants.EAP_TYPE_TLS)) {
            //hiding the textboxes
            UIHelper.hide(mEditTextCAClient, mEditTextCAClientKey, tvCertClient, tvCertClientKey, btnBrowseClientCert, btnBrowseClientKey);
        }

        btnFileUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strCertRootFilePath = mEditTextCertRoot.getText().toString();
                String strCertClientFilePath = mEditTextCAClient.getText().toString();
                String strCertClientKeyFilePath = mEditTextCAClientKey.getText().toString();
                // TLS needs the root, client cert and client key paths, and all three must be
                // non-empty; other types need only the root path.
                if (mEapType.equals(Constants.EAP_TYPE_TLS)) {
                    if (!strCertRootFilePath.equals("") && !strCertClientFilePath.equals("")
                            && !strCertClientKeyFilePath.equals("")) {
                        // A new EapCertificates is built on each valid click, replacing the
                        // field's previous value.
                        mEapCertificates = new EapCertificates();
                        mEapCertificates.setCaRootCertPath(strCertRootFilePath);
                        mEapCertificates.setClientCertPath(strCertClientFilePath);
                        mEapCertificates.setClientKeyPath(strCertClientKeyFilePath);
                        performCertUpload(mEapCertificates);
                    } else {
                        showToast(mContext, "Please Select All the Files");
                    }

                } else {
                    if (!strCertRootFilePath.equals("")) {
                        mEapCertificates = new EapCertificates();
                        mEapCertificates.setCaRootCertPath(strCertRootFilePath);
                        performCertUpload(mEapCertificates);
                    } else {
                        showToast(mContext, "Please Select the Files to Upload");
                    }
                }

            }
        });

        // One listener serves all three browse buttons and picks the action by comparing the
        // clicked view's identity with each button.
        View.OnClickListener browseClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == btnBrowseCaRootCert)
                    browseCaRootCertificate();
                else if (v == btnBrowseClientCert)
                    browseClientCertificate();
                else if (v == btnBrowseClientKey) {
                    browseClientKey();
                }
            }
        };

        btnBrowseCaRootCert.setOnClickListener(browseClickListener);
        btnBrowseClientCert.setOnClickListener(browseClickListener);
        btnBrowseClientKey.setOnClickListener(browseClickListener);

    }


    /**
     * Upload the certificates to the gstack using the request handler.<br>
     * Call a showProgressDialog for the duration the certificates are upload to the gstack.<br>
     * Display an alert dialog to notify the user of the certificate upload status.
     */
    private void performCertUpload(EapCertificates certs) {

        // Submits through the shared provisioning node and passes the app's major version with the
        // request; the callback below drives all UI feedback for the upload.
        ApplicationGlobals.INSTANCE.getGsNodeProvisioning().submitEapCerts(certs, new PostResponseCallback() {

            @Override
            public void onPrePost() {
                super.onPrePost();
                // Shown in onPrePost, before the request is sent, so the user is blocked until a
                // success or failure callback dismisses it.
                showProgressDialog(EapCertUploadActivity.this, "Uploading", "Uploading EAP ceritifcates");
            }

            @Override
            public void onPostSuccess() {
                UIHelper.dismissProgressDialog(mProgressDialog);
                UIHelper.showAlertDialog(EapCertUploadActivity.this, "Success", "Certificates Uploaded");
                // Only records the result for the caller; the activity stays open behind the
                // alert, and the caller receives the result when the activity finishes.
                setResult(RESULT_OK);
            }

            @Override
            public void onPostFailure(int statusCode) {
                super.onPostFailure(statusCode);
                UIHelper.dismissProgressDialog(mProgressDialog);
                // A failure with a status code shows the generic error text from resources,
                // whatever the code.
                UIHelper.showAlertDialog(EapCertUploadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.cu_error_msg));
                setResult(RESULT_FAILED);
            }

            @Override
            public void onPostFailure(Throwable e) {
                super.onPostFailure(e);
                UIHelper.dismissProgressDialog(mProgressDialog);
                // A SocketException is reported as a connection error; any other throwable gets
                // the generic upload-failed message.
                if (e instanceof SocketException) {
                    UIHelper.showAlertDialog(EapCertUploadActivity.this, "Error", "Connection Error");
                } else {
                    UIHelper.showAlertDialog(EapCertUploadActivity.this, "Error", "Certificates Upload Failed");
                }

                setResult(RESULT_FAILED);
            }
        }, ApplicationGlobals.INSTANCE.getMajorVersion());
    }

    /**
     * Resource for about page to be displayed
     *
     * @return The resource
     */
    @Override
    protected int provideAboutTemplateResource() {
        return R.string.about_body;
    }


    private void browseCaRootCertificate() {
        // Request code 1 routes the chosen file to the CA root box in onFileChosen.
        startFileChooserActivity(1, mLastChosenDirectory);
    }

    private void browseClientCertificate() {
        startFileChooserActivity(2, mLastChosenDirectory);
    }

    private void browseClientKey() {
        startFileChooserActivity(3, mLastChosenDirectory);
    }

    private void startFileChooserActivity(int fileRequestType, String startingPath) {
        // The chooser reads the extension filter under this extra key and the starting folder
        // under the "path" key.
        Intent intent = new Intent(this, FileChooserActivity.class)
                .putStringArrayListExtra("com.ipaulpro.afilechooser.EXTRA_FILTER_INCLUDE_EXTENSIONS", INCLUDE_EXTENSIONS_LIST);
        // Set starting folder
        if (startingPath != null) {
            intent.putExtra("path", startingPath);
        }
        // The chosen file comes back through onActivityResult with fileRequestType as its request
        // code.
        startActivityForResult(intent, fileRequestType);
    }

    public static final int duration = Toast.LENGTH_SHORT;

    private void showToast(Context context, String toastMessage) {
        mToast = Toast.makeText(context, toastMessage, duration);
        mToast.show();
    }


    private void showProgressDialog(Activity currentActivity, String Title, String msg) {
        // The dialog is indeterminate, and "...." is appended to the message, so "Uploading"
        // becomes "Uploading....".
        mProgressDialog = ProgressDialog.show(currentActivity, Title, msg + "....", true);
    }
}
