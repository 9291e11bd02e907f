/*
 * Lists nearby Wi-Fi access points and joins the one the user picks, then opens
 * IndividualLauncherActivity once connected. Scan results arrive through the anonymous
 * WifiFragmentHelper subclass, are filtered into ScannedNetworksAdapter, and the ViewAnimator
 * switches between the list (child 0), progress (child 1) and empty (child 2) states. A network
 * can come from tapping a row, from reading a QR code with the ZXing scanner, or from the
 * hidden-network dialog. Every route ends in performWifiAssociation, which shows a progress dialog
 * and hands the configuration to GSWifiConnectionHelper. While the fragment is resumed, a
 * network-state receiver shows the connected SSID and a continue button in the list header.
 */
package com.selneren.app.provisioning.individual;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.WifiFragmentHelper;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.lib.nwutils.GSWifiConnectionHelper;
import com.selneren.lib.prov.model.SecurityMode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.result.WifiResultParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegratorSupportV4;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class IndividualChooseNetworkFragment extends Fragment implements
		ChooseNetworkConfigFragment.NetworkConfigCallback, View.OnClickListener,
		GSWifiConnectionHelper.WifiConnectionCallback {

	/**
	 * Helper subclass that ties the scan lifecycle to this fragment's views. It is built in the
	 * field initializer so it already exists when onCreate forwards savedInstanceState to it.
	 */
	private WifiFragmentHelper mWifiHelper = new WifiFragmentHelper(this) {

		@Override
		public void showProgress() {
			super.showProgress();
			// Child 1 of the animator is the progress state; showListView uses child 0 and
			// showEmptyState uses child 2.
			mViewAnimator.setDisplayedChild(1);
		}

		@Override
		public void onScanResultsAvailable() {
			super.onScanResultsAvailable();
			// The adapter is rebuilt only after the base class has handled the new results,
			// because refreshNetworkList reads them back through getWifiScanResults.
			refreshNetworkList();
		}

		@Override
		public void onWifiEnabled() {
			// Enabling Wi-Fi starts a fresh scan through the same path as the rescan button and
			// the options menu.
			onRefreshActionItemSelected();
		}

		@Override
		public void onRefreshActionItemSelected() {
			super.onRefreshActionItemSelected();
		};

	};
	private ViewAnimator mViewAnimator;
	private Button mBtnRescan;
	private ListView mListScannedNetworks;
	private ScannedNetworksAdapter mScannedNetworksAdapter;
	/**
	 * Listens for NETWORK_STATE_CHANGED_ACTION only between onResume and onPause.
	 * mRegisteredSsidReceiver records whether it is registered, so register and unregister calls
	 * stay paired.
	 */
	private BroadcastReceiver mSsidReceiver;

	private boolean mRegisteredSsidReceiver;
	private boolean mRegisteredWifiStateReceiver;
	private WifiConfiguration mTargetWifiConfig;
	private ProgressDialog mProgressDialog;
	/**
	 * Connection helper for the latest association attempt. A new one is created on every attempt,
	 * and the current one is detached before a new attempt starts and when the fragment pauses.
	 */
	private GSWifiConnectionHelper mWifiConnectionHelper;
	private Button mBtnQrCode;
	private Button mBtnAddHidden;
	private Button mBtnContinue;
	private TextView tvConnectedTo;

	public static IndividualChooseNetworkFragment newInstance() {
		return new IndividualChooseNetworkFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWifiHelper.onCreate(savedInstanceState);
		// Create the SSID broadcast receiver
		mSsidReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					NetworkInfo nwInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Only a fully connected state shows the SSID. Any other state, such as
					// connecting or disconnected, hides the continue button and shows the
					// connecting text.
					if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())
							&& nwInfo.isConnected()) {
						WifiInfo wifiInfo = intent
								.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						// The SSID reported here may carry surrounding double quotes, which
						// currentlyConnectedSsidAvailable strips before display.
						currentlyConnectedSsidAvailable(wifiInfo.getSSID());
					} else {
						currentlyConnectedSsidUnavailable();
					}

				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.choose_network_fragment,
				container, false);
		mViewAnimator = (ViewAnimator) rootView
				.findViewById(R.id.container_list_states_root);
		mBtnRescan = (Button) mViewAnimator.findViewById(R.id.btnRescan);
		mListScannedNetworks = (ListView) rootView
				.findViewById(R.id.listNetworks);
		// Rows take no focus themselves, so taps reach the list's item click listener instead of
		// focusable views inside a row.
		mListScannedNetworks.setItemsCanFocus(false);
		mScannedNetworksAdapter = new ScannedNetworksAdapter(getActivity());

		// add qr code button
		View headerView = View.inflate(getActivity(),
				R.layout.add_header_network, null);
		mBtnQrCode = (Button) headerView.findViewById(R.id.btnQrCode);
		// add hidden network button
		mBtnAddHidden = (Button) headerView.findViewById(R.id.btnHidden);
		// The header holds four views: the QR button, the hidden-network button, the continue
		// button and the connected-to label. Continue stays hidden until a connected state is
		// reported.
		mBtnContinue = (Button) headerView.findViewById(R.id.btConnecteTo);
		tvConnectedTo = (TextView) headerView.findViewById(R.id.tvConnectedTo);

		mBtnRescan.setOnClickListener(this);
		mBtnQrCode.setOnClickListener(this);
		mBtnAddHidden.setOnClickListener(this);
		mBtnContinue.setOnClickListener(this);
		// The header is added before setAdapter, which older Android versions require. It takes
		// list position 0, so adapter items start at position 1.
		mListScannedNetworks.addHeaderView(headerView);
		mListScannedNetworks.setAdapter(mScannedNetworksAdapter);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListScannedNetworks
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// getItemAtPosition is called on the ListView, which accounts for the
						// header. For example, tapping position 1 yields adapter item 0.
						associateToNetwork((ScanResult) mListScannedNetworks
								.getItemAtPosition(position));
					}
				});

	}

	@Override
	public void onClick(View v) {
		// One listener serves all four buttons, so the source view is identified by reference
		// comparison.
		if (v == mBtnRescan) {
			mWifiHelper.onRefreshActionItemSelected();
		} else if (v == mBtnQrCode) {
			scanQrCode();
		} else if (v == mBtnAddHidden) {
			addHiddenNetwork();
		} else if (v == mBtnContinue) {
			continueTo();
		}
	}

	// display current connection if found
	private void currentlyConnectedSsidAvailable(String ssid) {
		// Example: if the resource formats to "Connected to Home" (17 chars) and the SSID is
		// "\"Home\"", the unquoted length is 4, so the green span covers characters 13 to 17.
		mBtnContinue.setVisibility(View.VISIBLE);
		String connectedTo = getActivity().getString(R.string.connected_to,
				WifiUtils.removeDoubleQuotes(ssid));
		// change color on the last word
		Spannable wordtoSpan = new SpannableString(connectedTo);
		// Colors the unquoted SSID at the end, so the string resource must end with the SSID.
		wordtoSpan.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.selneren_dark_green)), wordtoSpan.length()
						- WifiUtils.removeDoubleQuotes(ssid).length(), wordtoSpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvConnectedTo.setText(wordtoSpan);

	}

	private void currentlyConnectedSsidUnavailable() {
		// GONE rather than INVISIBLE, so the header collapses the button's space while no network
		// is connected.
		mBtnContinue.setVisibility(View.GONE);
		tvConnectedTo.setText(R.string.connecting);
	}

	// continue to next step
	private void continueTo() {
		// Manual path for a network that is already connected. It opens the same activity as a
		// successful association in onConnectedToRequestedWifiNetwork.
		startActivity(new Intent(getActivity(), IndividualLauncherActivity.class));
	}

	// bring dialog to configure a hidden network
	private void addHiddenNetwork() {
		// No scan result is passed, so the dialog starts empty for a hidden SSID. This fragment
		// implements NetworkConfigCallback, and its onConnectSelected starts the association.
		ChooseNetworkConfigFragment.newInstance().show(
				getChildFragmentManager(), "choose_network_config_fragment");
	}

	// QR code reading
	private void scanQrCode() {
		IntentIntegratorSupportV4 integrator = new IntentIntegratorSupportV4(
				this);
		// Restricted to QR formats. The scanner's answer comes back through onActivityResult
		// below.
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for requests that are not the integrator's, so other
		// activity results are ignored. Contents are null when the scan was cancelled.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (scanResult != null) {
			// handle scan result
			if (scanResult.getContents() != null)
				parseWifiResult(scanResult);
		}
	}

	private void parseWifiResult(IntentResult scanResult) {
		// Wraps the decoded text in a Result with no raw bytes or points, which is all
		// WifiResultParser needs. Text not in the WIFI: format yields null, fails the instanceof
		// check, and shows the toast.
		Result result = new Result(scanResult.getContents(), null, null,
				BarcodeFormat.QR_CODE);
		ParsedResult parsedResult = WifiResultParser.parseResult(result);
		if (parsedResult instanceof WifiParsedResult) {
			performWifiAssociation(WifiUtils
					.qrCodeResultToWifiConfig((WifiParsedResult) parsedResult));
		} else {
			Toast.makeText(getActivity(), "Not valid WIFI SSID",
					Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void associateToNetwork(ScanResult result) {
		// first see if we already have a config for this network
		WifiConfiguration matchingConfiguredNetwork = searchConfiguredNetwork(result);
		// A saved configuration with the same SSID is reused, which skips the configuration dialog
		// entirely.
		if (matchingConfiguredNetwork != null) {
			performAssociationToPreConfiguredNetwork(matchingConfiguredNetwork);
		} else {
			// no config, see if it's security is NONE and skip config popup if
			// so
			if (WifiUtils.getSecurity(result) != SecurityMode.NONE) {
				ChooseNetworkConfigFragment.newInstance(result).show(
						getChildFragmentManager(),
						"choose_network_config_fragment");
			} else {
				onConnectSelected(WifiUtils.scanResultToWifiConfig(result, null));
			}
		}

	}

	/**
	 * Searches the already configured networks to see if we already have a
	 * matching one
	 * 
	 * @param result
	 *            The ScanResult object representing the selected scan result
	 * @return The existing configuration if found, null otherwise
	 */
	private WifiConfiguration searchConfiguredNetwork(ScanResult result) {
		// Returns the first saved network whose quoted SSID matches exactly.
		WifiManager wm = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		// N.B. SSIDs are quoted strings, so we must convert what we have to a
		// similar string
		List<WifiConfiguration> configuredNetworks = wm
				.getConfiguredNetworks();
		// Matches on SSID alone and returns the first hit. For example, scan SSID Home becomes
		// "\"Home\"" and equals a saved SSID of "\"Home\"", whatever its security settings.
		for (WifiConfiguration network : configuredNetworks) {
			if (WifiUtils.convertToQuotedString(result.SSID).equals(
					network.SSID)) {
				return network;
			}
		}

		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Menu creation, preparation and selection are all delegated to the helper, which supplies
		// the refresh action.
		mWifiHelper.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		mWifiHelper.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// first see my helper want to handle it
		return mWifiHelper.onOptionsItemSelected(item)
		// otherwise let the superclass handle it
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		mWifiHelper.onResume();
		// A scan is started on every resume, so the list is current after returning from another
		// screen.
		mWifiHelper.onRefreshActionItemSelected();
		// See if we need to listen for changes of current SSID
		startListeningForSsid();

	}

	private void startListeningForSsid() {
		// Guarded so that repeated resumes never register the same receiver twice.
		if (!mRegisteredSsidReceiver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			getActivity().registerReceiver(mSsidReceiver, intentFilter);
			mRegisteredSsidReceiver = true;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		mWifiHelper.onPause();
		// Pausing detaches any running association and dismisses its dialog, so no connection
		// callbacks or windows outlive the visible fragment.
		stopListeningForWifiState();
		stopListeningForSsid();
	}

	private void stopListeningForSsid() {
		if (mRegisteredSsidReceiver) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// hence the flag check.
			getActivity().unregisterReceiver(mSsidReceiver);
			mRegisteredSsidReceiver = false;
		}
	}


	/**
	 * Loads the list of available networks from the helper. Also sets which
	 * state (list or empty state) should be visible depending on the
	 * result.
	 */
	private void refreshNetworkList() {
		List<ScanResult> scanResults = mWifiHelper.getWifiScanResults();
		// Old rows and any checked position are cleared first, so stale networks disappear even
		// when the new scan returns null.
		mScannedNetworksAdapter.clear();
		mListScannedNetworks.clearChoices();
		// prune out unsupported types of AP's
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				if (WifiUtils.isCompatibleAccessPoint(result)) {
					mScannedNetworksAdapter.add(result);
				}
			}
		}
		// The empty state shows both when the scan returned null and when every result was
		// filtered out as incompatible.
		if (mScannedNetworksAdapter.isEmpty()) {
			showEmptyState();
		} else {
			showListView();
		}
		mScannedNetworksAdapter.notifyDataSetChanged();
	}

	private void showEmptyState() {
		mViewAnimator.setDisplayedChild(2);
	}

	private void showListView() {
		mViewAnimator.setDisplayedChild(0);
	}

	@Override
	public void onConnectSelected(WifiConfiguration wifiConfig) {
		performWifiAssociation(wifiConfig);
	}

	public void performWifiAssociation(WifiConfiguration wifiConfig) {
		performWifiAssociation(wifiConfig, true);
	}

	private void performAssociationToPreConfiguredNetwork(
			WifiConfiguration matchingConfiguredNetwork) {
		performWifiAssociation(matchingConfiguredNetwork, false);

	}

	/**
	 * The add flag is passed by the two public routes (true for new configurations, false for
	 * saved ones). Known services are cleared first, so the launcher list that
	 * IndividualLauncherFragment fills from getKnownServiceNames after connecting starts empty for
	 * the new network.
	 */
	private void performWifiAssociation(WifiConfiguration wifiConfig,
			boolean add) {
		// Clear known services before associating
		((ProvisioningApplication) getActivity().getApplication())
				.clearKnownServices();

		// Remembers the configuration of the most recent attempt.
		mTargetWifiConfig = wifiConfig;

		// An association still running (its dialog cancelled with back) is detached first.
		stopListeningForWifiState();
		mProgressDialog = new ProgressDialog(getActivity());
		// The dialog title shows the SSID without its quotes.
		mProgressDialog
				.setTitle(WifiUtils.removeDoubleQuotes(wifiConfig.SSID));
		mProgressDialog.setMessage(getString(R.string.notif_associating));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();

		mWifiConnectionHelper = new GSWifiConnectionHelper(getActivity(),
				wifiConfig, this);
		// The outcome arrives through the WifiConnectionCallback methods at the end of this class.
		mWifiConnectionHelper.associate();

	}

	private void stopListeningForWifiState() {
		// The helper is null before the first association attempt.
		if (mWifiConnectionHelper != null) {
			mWifiConnectionHelper.detach();
		}
		UIHelper.dismissProgressDialog(mProgressDialog);
	}

	/**
	 * Row adapter that shows the SSID, a security description and a signal icon. The icon's
	 * LevelListDrawable holds two sets of four levels: open networks use the first set and secured
	 * networks the second.
	 */
	private class ScannedNetworksAdapter extends ArrayAdapter<ScanResult> {

		/**
		 * Bars per icon set, and also the offset between the open and secured sets.
		 */
		private static final int NUM_SIGNAL_STRENGTH_LEVELS = 4;

		ScannedNetworksAdapter(Context context) {
			super(context, R.layout.access_point_row, android.R.id.text1);
		}

		private class ViewHolder {
			private TextView tvName;
			private TextView tvDetails;
			private LevelListDrawable signalStrength;
			private ImageView iv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder;
			// Try to reuse convertView if it's not null, otherwise inflate it
			// from our layout
			if (rowView == null) {
				rowView = LayoutInflater.from(getContext()).inflate(
						R.layout.access_point_row, parent, false);
				// Set up the ViewHolder pattern (and cache the LevelListDrawable
				// for the signal strength)
				holder = new ViewHolder();
				holder.tvName = (TextView) rowView
						.findViewById(android.R.id.text1);
				holder.tvDetails = (TextView) rowView.findViewById(R.id.tvDetail);
				holder.iv = (ImageView) rowView.findViewById(R.id.ivSignalStrength);
				// The signal drawable is cached in the holder so that recycled rows only need
				// setLevel.
				holder.signalStrength = (LevelListDrawable) holder.iv.getBackground();
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// Grab the ScanResult for this row
			ScanResult result = getItem(position);
			holder.tvName.setText(result.SSID);

			// find SecurityMode form result
			int signalLevelMultiplier = 0;
			SecurityMode security = WifiUtils.getSecurity(result);
			// Any mode not listed falls to default and keeps multiplier 0, so it shows the
			// open-network icons.
			switch (security) {
			case NONE:
				// Choose the first set of images if none
				signalLevelMultiplier = 0;
				break;
			case WPA_PERSONAL:
			case WPA_ENTERPRISE:
			case WEP:
				// Choose the second set of images if secured
				signalLevelMultiplier = 1;
				break;
			default:
				break;
			}

			// calculateSignalLevel returns 0 to 3 here. For example, a strong WPA network gives 3
			// + 1*4 = 7, while the same strength on an open network gives 3, so levels 0 to 3 are
			// open and 4 to 7 are secured.
			int signalLevel = WifiManager.calculateSignalLevel(result.level,
					NUM_SIGNAL_STRENGTH_LEVELS)
					+ (signalLevelMultiplier * NUM_SIGNAL_STRENGTH_LEVELS);
			holder.signalStrength.setLevel(signalLevel);

			// The detail line shows the security mode as a display string.
			holder.tvDetails.setText(WifiUtils.getDisplayStringForSecurityMode(
					getContext(), security));
			return rowView;
		}
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onConnectedToRequestedWifiNetwork(WifiInfo wifiNetwork) {
		// Detaches the helper so it sends no further callbacks before the next screen opens.
		if (mWifiConnectionHelper != null) {
			mWifiConnectionHelper.detach();
		}

		// go for the next steps
		startActivity(new Intent(getActivity(), IndividualLauncherActivity.class));

	}

	@Override
	public void onConnectionTimeout() {
	}

}
