/*
 * Shows a list of service names drawn from an adapter that the application object holds, with a
 * header and a footer added to the list. When a row is tapped, or a service is added through the
 * footer's dialog, the chosen node name is reported to the host activity. onAttach stores the
 * activity as the callback, and onCreateView inflates the header and footer. onViewCreated then
 * adds both to the list before it sets the adapter, so these steps must run in that order.
 */
package com.selneren.lib.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selneren.lib.common.core.GSService;

import java.util.List;

/**
 *  Activities that contain this fragment must implement the
 *  {@link LauncherFragmentCallbacks} interface.
 */
public abstract class BaseSelneRenLauncherFragment extends ListFragment {

	/**
	 * Not created here: onViewCreated takes it from the application, so it is null until then.
	 */
	protected ArrayAdapter<String> mServicesAdapter;
	/**
	 * Set in onAttach; it stays null if the fragment is used before it is attached.
	 */
	private LauncherFragmentCallbacks mLauncherCallbacks;
	/**
	 * Created in onCreateView and added to the list in onViewCreated, which relies on onCreateView
	 * having run first.
	 */
	private View footerView;
	private View headerView;
	/**
	 * Got to be overriden by implementations.
	 */
	protected abstract List<String> getKnownServiceNames();
	
	public BaseSelneRenLauncherFragment() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time instead of failing later, when a click first calls the callback.
		if (!(activity instanceof LauncherFragmentCallbacks)) {
			throw new ClassCastException("Activity doesn't implement required interface");
		}
		mLauncherCallbacks = (LauncherFragmentCallbacks) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.launcher_fragment, container, false);
		// Inflate the footer and header views of the list
		footerView = View.inflate(getActivity(), R.layout.add_footer_launcher_fragment, null);
		headerView = View.inflate(getActivity(), R.layout.add_header_launcher_fragment, null);
		
		
		Button addManually = (Button)footerView.findViewById(R.id.btnAddManually);
		
		addManually.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddManuallyDialog();
			}
		});
		
		
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The activity's application must be a BaseSelneRenApplication, or this cast throws.
		mServicesAdapter = ((BaseSelneRenApplication)getActivity().getApplication()).getServicesAdapter();
		
		// The header and footer go in before setListAdapter, which older ListView versions
		// require. Passing false makes them unselectable, and the header shifts every row down by
		// one position.
		getListView().addHeaderView(headerView, null, false);
		getListView().addFooterView(footerView, null, false);
		// Set the list adapter
		setListAdapter(mServicesAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItemAtPosition on the ListView counts the header. Position 1 gives adapter item 0,
		// whereas indexing the adapter with position would be off by one.
		String selected = (String)getListView().getItemAtPosition(position);
		mLauncherCallbacks.onNodeSelected(selected);
	}
	

	//This method prompts the user for node name, ip address and port
	// and on OK, adds the service and selects it
	private void showAddManuallyDialog() {
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.add_manually, null);
		
		final EditText edName = (EditText)v.findViewById(R.id.edName);
		final EditText edIpAddress = (EditText)v.findViewById(R.id.edIpAddress);
		final EditText edPort = (EditText)v.findViewById(R.id.edPort);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed first for either button, so it closes before the service
				// is added.
				dialog.dismiss();
				if(Dialog.BUTTON_POSITIVE == which) {
					String name = edName.getText().toString();
					String ipAddress = edIpAddress.getText().toString();
					String port = edPort.getText().toString();
					// The three values are passed exactly as typed, so any of them may be an empty
					// string.
					onManuallyAdded(name, ipAddress, port);
				} else if(Dialog.BUTTON_NEGATIVE == which) {
					dialog.dismiss();
				}
			}
		};
		
		Resources res = getResources();
		
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setView(v)
		.setTitle(R.string.add_manually_title)
		.setMessage(R.string.add_manually_message)
		.setPositiveButton(res.getString(R.string.add_manually_positive), listener)
		.setNegativeButton(res.getString(R.string.cancel), listener)
		.create();
		// ADJUST_PAN moves the window so the focused field stays visible above the soft keyboard.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.show();
	}
	
	/**
	 * Subclasses may override this method. It registers the service with the application, then
	 * selects it by name, just as a row tap would.
	 */
	protected void onManuallyAdded(String name, String ipAddress, String port) {
		// Add to list of available services
		((BaseSelneRenApplication)getActivity().getApplication()).onManuallyAdded( new GSService(name, ipAddress, port));
		mLauncherCallbacks.onNodeSelected(name);
	}
	
	/**
	 * The host activity must implement this; onAttach enforces that.
	 */
	public interface LauncherFragmentCallbacks {
		void onNodeSelected(String nodeName);
	}
}
