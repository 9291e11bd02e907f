/*
 * Shows a dialog that asks for a user name and password and hands the entries to its parent
 * fragment. An optional node name travels in the fragment arguments and is passed back with the
 * credentials, or null when none was given. Cancel reports through a separate callback.
 */
package com.selneren.lib.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public  class AddCredentialDialog extends DialogFragment {
	private static final String EXTRA_NODE_NAME = "node_name";

	public interface AddCredentialDialogListener {
		public void onCredentialAdded(DialogFragment dialog, String nodeName,
				String username, String passwd);

		public void onCancel(DialogFragment dialog);
	}

	AddCredentialDialogListener mDialogListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener is the parent fragment, not the activity, so this dialog must be shown
			// from a fragment's child fragment manager for a callback target to exist.
			mDialogListener = (AddCredentialDialogListener) getParentFragment();
		} catch (ClassCastException e) {
			// The parent fragment did not implement our interface
			throw new ClassCastException(e.toString()
					+ "; Parent fragment does not implement required interface");
		}
	}
	

	public static AddCredentialDialog newInstance() {
		return new AddCredentialDialog();
	}

	public static AddCredentialDialog newInstance(String name) {
		AddCredentialDialog frag = new AddCredentialDialog();
		Bundle args = new Bundle();
		// Keeping the name in the arguments rather than in a field preserves it when the system
		// recreates the fragment.
		args.putString(EXTRA_NODE_NAME, name);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated with no parent because the AlertDialog places it itself.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.cred, null);
		final EditText edUsername = (EditText) view.findViewById(R.id.edUsername);
		final EditText edPassword = (EditText) view.findViewById(R.id.edPassword);
		
		

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before the listener runs, so the callback can show another
				// dialog without this one still on screen.
				dialog.dismiss();

				if (DialogInterface.BUTTON_POSITIVE == which) {
					String username = edUsername.getText().toString();
							
					String passwd = edPassword.getText().toString();

					// Created without arguments, there is no node name
					Bundle args = getArguments();
					mDialogListener.onCredentialAdded(AddCredentialDialog.this,
							args != null ? args.getString(EXTRA_NODE_NAME) : null, username,
							passwd);
				} else if (DialogInterface.BUTTON_NEGATIVE == which) {
					mDialogListener.onCancel(AddCredentialDialog.this);
				}
			}
		};

		Resources res = getResources();
		Dialog dialog = new  AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.add_credential)
				.setMessage(R.string.add_credential_message)
				.setPositiveButton(res.getString(R.string.cred_positive),
						listener)
				.setNegativeButton(res.getString(R.string.cancel), listener)
				.create();
		
		// Pan mode shifts the window so the focused field stays visible above the soft keyboard,
		// rather than resizing the layout.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return dialog;
	}
}
