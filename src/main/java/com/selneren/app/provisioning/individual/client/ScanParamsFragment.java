/*
 * Dialog for editing scan parameters: a channel spinner and text fields for scan time and scan
 * delay. It first shows a loading view and asks the provisioning node for the current parameters,
 * then fills the fields and reveals the form when they arrive. Confirming builds a ScanParams and
 * hands it to the parent through ScanParamsCallback. Cancel, or text that cannot be parsed as an
 * integer, calls onCancelled instead.
 */
package com.selneren.app.provisioning.individual.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.FragmentUtils;
import com.selneren.app.provisioning.R;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.prov.model.ScanParams;

public class ScanParamsFragment extends DialogFragment {

    private Spinner spChannel;
    private EditText edScanTime;
    private EditText edScanDelay;


    /**
     * Must be implemented by the parent that FragmentUtils.getParent finds; the dialog reports its
     * outcome only through these two methods.
     */
    interface ScanParamsCallback {
        public void onScanParamsSet(ScanParams scanParams);
        public void onCancelled();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ScanParamsCallback callback = FragmentUtils.getParent(this, ScanParamsCallback.class);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The dialog is dismissed before parsing, so it closes even when the input
                        // is invalid.
                        dismiss();
                        ScanParams scanParams = new ScanParams();
                        // Stores the spinner position, the same index that onDataReceived selects
                        // from the received channel, so list order and channel value must match.
                        scanParams.setChannel(spChannel.getSelectedItemPosition());
                        // Both fields must hold decimal integers; empty or non-numeric text counts
                        // as a cancel.
                        try {
                            scanParams.setScanTime(Integer.valueOf(edScanTime.getText().toString()));
                            scanParams.setScanDelay(Integer.valueOf(edScanDelay.getText().toString()));
                        } catch (NumberFormatException e) {
                            // Breaking here leaves the switch, so onScanParamsSet is not called; a
                            // signed value such as "-5" still parses and is passed on.
                            callback.onCancelled();
                            break;
                        }
                        callback.onScanParamsSet(scanParams);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dismiss();
                        callback.onCancelled();
                        break;
                }
            }
        };

        // Inflated without a parent because the AlertDialog below takes this view through setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.scan_params, null, false);

        final ViewAnimator viewAnimator = (ViewAnimator) v.findViewById(R.id.view_animator_scan_params);
        // Show spinner until we get the scan params
        viewAnimator.setDisplayedChild(1);

        spChannel = ((Spinner) v.findViewById(R.id.filter_channel));
        edScanTime = ((EditText) v.findViewById(R.id.filter_scan_time));
        edScanDelay = ((EditText) v.findViewById(R.id.filter_scan_delay));

        // Only onDataReceived is overridden, so the form is revealed only if data arrives; until
        // then the loading child stays shown.
        ApplicationGlobals.INSTANCE.getGsNodeProvisioning().requestScanParams(new GetResponseDataCallback<ScanParams>() {
            @Override
                public void onDataReceived(ScanParams scanParams) {
                spChannel.setSelection(scanParams.getChannel());
                edScanTime.setText(String.valueOf(scanParams.getScanTime()));
                edScanDelay.setText(String.valueOf(scanParams.getScanDelay()));
                // Child 0 holds the form; it is shown only after the fields are filled, so the
                // user never edits blank values.
                viewAnimator.setDisplayedChild(0);
            }
        });

        // Both buttons share clickListener, which tells them apart by the which argument.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_title)
                .setMessage(R.string.filter_message)
                .setPositiveButton(R.string.filter, clickListener)
                .setNegativeButton(R.string.cancel, clickListener)
                .setView(v)
                .create();
    }

}
