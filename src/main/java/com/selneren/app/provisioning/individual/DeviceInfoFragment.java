/*
 * Shows a read-only info dialog listing firmware and network details of the device held in
 * ApplicationGlobals. buildInfoAdapter collects label/value rows as SummaryItems, and the dialog
 * displays them through a SummaryAdapter.
 */
package com.selneren.app.provisioning.individual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.SummaryAdapter;
import com.selneren.app.provisioning.SummaryItem;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.prov.model.NetworkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceInfoFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// No click listener is given for the rows, so the list only displays values.
		return new AlertDialog.Builder(getActivity())
				.setAdapter(buildInfoAdapter(), null)
				.setTitle(R.string.info)
				.create();
	}

	private SummaryAdapter buildInfoAdapter() {
		// Both globals are dereferenced directly, so they must be populated before this dialog is
		// shown.
		FirmwareInfo fwInfo = ApplicationGlobals.INSTANCE.getFirmwareInfo();
		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();

		List<SummaryItem> infoRows = new ArrayList<SummaryItem>(8);
		infoRows.add(new SummaryItem(getString(R.string.info_wlan), fwInfo
				.getWlanVersion()));
		infoRows.add(new SummaryItem(getString(R.string.info_geps), fwInfo
				.getGepsVersion()));

		infoRows.add(new SummaryItem(getString(R.string.info_mac), nwConfig
				.getMacaddress()));
		infoRows.add(new SummaryItem(getString(R.string.info_ip), nwConfig
				.getIpinfo().getIpAddress()));
		infoRows.add(new SummaryItem(getString(R.string.info_mode), nwConfig
				.getMode()));

		infoRows.add(new SummaryItem(getString(R.string.info_embedded), fwInfo
				.getAppName()));


		infoRows.add(new SummaryItem(getString(R.string.info_module), fwInfo
				.getChip().toUpperCase(Locale.US)));

		return new SummaryAdapter(getActivity(), infoRows);
	}
}
