/*
 * Collects and validates the limited access point's IP settings as one wizard step, then passes
 * them on to the summary step. When the view is created, init binds the fields, wires the DHCP and
 * DNS checkboxes to show or hide their inputs, and prepopulates the form from the cached network
 * configuration, requesting that configuration from the node when no copy is cached. onNext runs
 * the validators. Only when they all pass does it build an IpSettings, attach it to the LimitedAp
 * that arrived in the arguments under "Limited AP Config", and open ApWizardSummaryFragment with
 * that object.
 */
package com.selneren.app.provisioning.individual.ap;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.Constants;
import com.selneren.app.provisioning.CredentialsCallback;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.Utils;
import com.selneren.app.provisioning.individual.IndividualProvisioningBaseWizardFragment;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.LimitedAp;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.RegulatoryDomain;
import com.selneren.lib.prov.model.Wireless;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Wizard step for the limited AP's addressing. It is also declared as a spinner selection
 * listener, whose callbacks have empty bodies.
 */
public class ApWizardDetailsFragment extends
		IndividualProvisioningBaseWizardFragment implements
		AdapterView.OnItemSelectedListener {

	private CheckBox cbDhcp, cbDns, showPassword;
	private TextView tvDomain, tvDhcpStart, tvNumDhcp, tvKeyIndex, tvWepKey;
	private EditText edDhcpStart, edNumDhcp, edDomain, edIpaddr, edGateway,
			edSnmask, valWepKey;
	private Spinner spinnerKeyIndex, spSecurity;
	private String ipType, ipAddr, snmask, dns, gw, ssid;
	private int channel;
	private int beaconIntervalValue;

	/**
	 * Starts as UNKNOWN and is replaced by the configuration's regulatory domain during
	 * prepopulation, where it selects which channels are valid.
	 */
	private RegulatoryDomain mRegDomain = RegulatoryDomain.UNKNOWN;

	/**
	 * Each time the step resumes, both navigation buttons are enabled and the Next button gets its
	 * default appearance back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setPreviousButtonEnabled(true);
		setNextButtonEnabled(true);
		revertNextButtonToDefault();
	}

	/**
	 * Advances only when validation succeeds; otherwise the user stays here with error markers on
	 * the offending fields.
	 */
	@Override
	public void onNext() {
		if (validateLimitedApIpConfigInputs()) {
			senddataToSummary();
		}
	}

	/**
	 * Runs the IP checks first, then the DHCP count only when DHCP is checked, then the domain
	 * only when DNS is checked. Because each test is written isValid && validateX(), a later
	 * validator is not called once an earlier one failed, so only the first problem gets an error
	 * marker. For example, a bad gateway plus an empty domain with DNS checked flags only the
	 * gateway.
	 */
	private boolean validateLimitedApIpConfigInputs() {
		// To start with validate all the Ip values entered by user
		boolean isValid = validateAllIpInputs();

		// Validate DHCP Address count
		if (cbDhcp.isChecked()) {
			if (isValid && validateLimApNumDhcpAddr()) {
				isValid = true;
			} else {
				isValid = false;
			}
		}

		// Validate Domain Name
		if (cbDns.isChecked()) {
			if (isValid && validateDomainName()) {
				isValid = true;
			} else {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Rejects only empty text; a domain made of spaces passes.
	 */
	private boolean validateDomainName() {
		boolean isValid = true;
		String domainName = edDomain.getText().toString();
		if (domainName == null || "".equals(domainName)
				|| domainName.length() < 1) {
			isValid = false;
			edDomain.setError("Domain Name cannot be empty");
		}
		return isValid;
	}

	/**
	 * The address, mask and gateway checks are chained with &&, so only the first invalid one gets
	 * an error. The DHCP start address is checked only when DHCP is on and those three passed.
	 */
	private boolean validateAllIpInputs() {
		boolean isValid = validateLimitedApIpAddress()
				&& validateSubnetMask() && validateGateway();
		if (cbDhcp.isChecked()) {
			if (isValid && validateDhcpStartAddress()) {
				isValid = true;
			} else {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * The whole text must match Constants.IP_ADDRESS. On a mismatch the error text starts with the
	 * prefix, for example "Gateway is invalid. It must be four numbers...".
	 */
	private boolean validateIpAddress(EditText textBox, String messagePrefix) {
		boolean isValidEntry = true;
		String value = textBox.getText().toString();

		Matcher matcher = Constants.IP_ADDRESS.matcher(value);
		if (!matcher.matches()) {
			isValidEntry = false;
			textBox.setError(messagePrefix
					+ " is invalid. It must be four numbers between 0 and 255 (inclusive), separated by dots");
		}

		return (isValidEntry);
	}

	private boolean validateLimitedApIpAddress() {
		return validateIpAddress(edIpaddr, "IP Address");
	}

	private boolean validateSubnetMask() {
		return validateIpAddress(edSnmask, "Subnet Mask");
	}

	private boolean validateGateway() {
		return validateIpAddress(edGateway, "Gateway");
	}

	private boolean validateDhcpStartAddress() {
		return validateIpAddress(edDhcpStart, "DHCP Start Address");
	}

	/**
	 * The upper limit depends on the firmware chip: 64 when the chip string contains "gs2000",
	 * otherwise 32. Accepted values run from 1 to the limit, so 40 passes on a gs2000 chip and
	 * fails on other chips. Empty or non-numeric text makes parseInt throw NumberFormatException,
	 * which is handled as invalid and gets the same message.
	 */
	private boolean validateLimApNumDhcpAddr() {
		boolean isValid = true;

		if (cbDhcp.isChecked()) {
			int numDhcpLimit = 32;

			if (ApplicationGlobals.INSTANCE.getFirmwareInfo().getChip()
					.contains("gs2000")) {
				numDhcpLimit = 64;
			} else {
				numDhcpLimit = 32;
			}
			try {
				int limApNumDhcp = Integer.parseInt(edNumDhcp.getText()
						.toString());
				if (limApNumDhcp < 1 || limApNumDhcp > numDhcpLimit) {
					isValid = false;
					edNumDhcp
							.setError("Number of DHCP addresses should be less than or equal to "
									+ numDhcpLimit);
				}
			} catch (NumberFormatException nfe) {
				isValid = false;
				edNumDhcp
						.setError("Number of DHCP addresses should be less than or equal to "
								+ numDhcpLimit);
			}
		}
		return isValid;
	}

	/**
	 * Relies on onNext having validated the DHCP count first, since parseInt throws on non-numeric
	 * text. When DHCP or DNS is off, only its enable flag is set to false; the start address,
	 * count and domain are left unset.
	 */
	private IpSettings constructIpSettings() {

		String ipAddr = edIpaddr.getText().toString();
		String gateway = edGateway.getText().toString();
		String subnetmask = edSnmask.getText().toString();

		IpSettings ip = new IpSettings();
		ip.setIpAddress(ipAddr);
		ip.setGateway(gateway);
		ip.setSubnetMask(subnetmask);

		if (cbDhcp.isChecked()) {
			String dhcpStart = edDhcpStart.getText().toString();
			String dhcpNum = edNumDhcp.getText().toString();
			ip.setDhcpServerEnable(true);
			ip.setDhcpStartAddr(dhcpStart);
			ip.setDhcpNumAddresses(Integer.parseInt(dhcpNum));
		} else {
			ip.setDhcpServerEnable(false);
		}

		if (cbDns.isChecked()) {
			String dnsDomain = edDomain.getText().toString();
			ip.setDnsServerEnable(true);
			ip.setDnsDomain(dnsDomain);
		} else {
			ip.setDnsServerEnable(false);
		}

		return ip;

	}

	/**
	 * The arguments must hold a LimitedAp under "Limited AP Config", placed there by the previous
	 * step. That same object gets the new IP settings and is passed under the same key to a fresh
	 * summary fragment.
	 */
	private void senddataToSummary() {
		IpSettings ipSettings = constructIpSettings();
		LimitedAp limitedAp = getArguments().getParcelable(
				"Limited AP Config");
		limitedAp.setIp(ipSettings);
		Bundle bundle = new Bundle();
		bundle.putParcelable("Limited AP Config", limitedAp);

		ApWizardSummaryFragment summaryScreen = new ApWizardSummaryFragment();
		summaryScreen.setArguments(bundle);
		showNextWizardStep(summaryScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.limited_ap_ip, null);
	}

	/**
	 * init runs here and not in onCreateView because it looks views up through getView(), which
	 * returns the inflated layout only after onCreateView has returned.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {

		cbDhcp = (CheckBox) getView().findViewById(R.id.cbLimDhcp);
		cbDns = (CheckBox) getView().findViewById(R.id.cbLimDns);
		tvDhcpStart = (TextView) getView().findViewById(R.id.tvLimDhcpStart);
		tvNumDhcp = (TextView) getView().findViewById(R.id.tvLimNumDhcp);
		edDhcpStart = (EditText) getView().findViewById(R.id.edLimDhcpStart);
		edNumDhcp = (EditText) getView().findViewById(R.id.edLimNumDhcp);
		tvDomain = (TextView) getView().findViewById(R.id.tvLimDns);
		edDomain = (EditText) getView().findViewById(R.id.edLimDns);

		edIpaddr = (EditText) getView().findViewById(R.id.edLimIp);
		edGateway = (EditText) getView().findViewById(R.id.edLimGateway);
		edSnmask = (EditText) getView().findViewById(R.id.edLimSnmask);

		// One listener serves every checkbox and tells them apart by identity. It is registered
		// before prepopulation, so when prepopulation changes a box's checked state, the matching
		// fields are shown or hidden to suit the loaded configuration.
		CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkbox,
					boolean isChecked) {
				if (checkbox == cbDhcp) {
					if (isChecked) {
						UIHelper.show(tvDhcpStart, tvNumDhcp, edDhcpStart,
								edNumDhcp);
					} else {
						UIHelper.hide(tvDhcpStart, tvNumDhcp, edDhcpStart,
								edNumDhcp);
					}
				} else if (checkbox == cbDns) {
					if (isChecked) {
						UIHelper.show(tvDomain, edDomain);
					} else {
						UIHelper.hide(tvDomain, edDomain);
					}
				} else if (checkbox == showPassword) {
					if (isChecked) {
						valWepKey.setTransformationMethod(null);
					} else {
						valWepKey
								.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
			}
		};

		cbDhcp.setOnCheckedChangeListener(checkboxListener);
		cbDns.setOnCheckedChangeListener(checkboxListener);

		initiatePrePopulation();
	}

	/**
	 * Uses the cached NetworkConfig when there is one and otherwise requests it. On a 401 the
	 * credentials dialog appears, and once credentials are obtained this method calls itself
	 * again, repeating the request. If the user backs out of the dialog, the form stays unfilled.
	 * Other response codes and thrown errors show a failure dialog.
	 */
	private void initiatePrePopulation() {

		// Retrieve the cached value of Network Config.
		NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();

		// Check if the Config is available in Globals
		if (nwConfig == null) {
			// If not available then request it and await the data.
			mGsNodeProvisioning
					.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>() {

						@Override
						public void onFailure(int responseCode) {
							super.onFailure(responseCode);
							// 401: credentials required
							if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
								UIHelper.showCredentialsDialog(getActivity(),
										new CredentialsCallback() {

											@Override
											public void onCredentialsObtained() {
												initiatePrePopulation();
											}

											@Override
											public void onBackKeyPressed() {
												// Do nothing
											}
										});
							} else {
								super.onFailure(responseCode);
								StringBuilder displayMessage = new StringBuilder(
										getString(R.string.communication_problem));
								displayMessage
										.append(getString(R.string.try_again_later));
								UIHelper.showFailureDialog(getActivity(),
										displayMessage.toString(), false);
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							StringBuilder displayMessage = new StringBuilder(
									getString(R.string.communication_problem));
							// A SocketException adds the connection-terminated text between the
							// communication-problem and try-again messages.
							if (throwable instanceof SocketException) {
								displayMessage
										.append(getString(R.string.connection_terminated));
							}
							displayMessage
									.append(getString(R.string.try_again_later));
							UIHelper.showFailureDialog(getActivity(),
									displayMessage.toString(), false);
						}

						// The result is cached before the null check. A null result is stored as
						// well, so the next call to initiatePrePopulation sees no cached config
						// and requests it again.
						@Override
						public void onDataReceived(NetworkConfig data) {
							// Cache the received data for future use
							ApplicationGlobals.INSTANCE.setNetworkConfig(data);
							// Missing data may have null values. So check
							// for null
							if (data != null) {
								prepopulateLimitedApScreen(data);
							}
						}
					});

		} else {
			// If available then skip network operations and directly populate
			// the view
			prepopulateLimitedApScreen(nwConfig);
		}

	}

	/**
	 * This methods takes the retrieved data object and
	 * prepopulates the views in the current fragment. It also uses local
	 * variables and layout items.
	 * 
	 * @param networkConfig
	 */
	private void prepopulateLimitedApScreen(NetworkConfig networkConfig) {

		// Fields are filled only when the limited AP, its wireless section and its IP settings are
		// all present. If any of them is null, the fields keep whatever the layout gave them.
		LimitedAp limitedAp = networkConfig.getLimitedAp();
		if (limitedAp != null) {
			Wireless wireless = limitedAp.getWireless();
			if (wireless != null) {
				IpSettings ipSettings = limitedAp.getIp();
				if (ipSettings != null) {

					// The current channel's band and the regulatory domain together select the
					// channel list valid for "limited-ap" mode.
					channel = wireless.getChannel();
					String band = com.selneren.app.provisioning.Utils
							.getBandForChannel(channel);

					mRegDomain = networkConfig.getRegDomain();
					List<String> channelsList = com.selneren.app.provisioning.Utils
							.getValidChannelsList(band, mRegDomain,
									"limited-ap",
									getActivity());

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_spinner_item,
							channelsList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					int beaconIntervalValue = wireless.getBeaconInterval();
					// Intervals below 50 are raised to 50, so a configured 20 becomes 50 while 100
					// stays 100.
					if (beaconIntervalValue < 50) {
						beaconIntervalValue = 50;
					}

					// Limited AP IP settings update
					edIpaddr.setText(ipSettings.getIpAddress());
					edSnmask.setText(ipSettings.getSubnetMask());
					edGateway.setText(ipSettings.getGateway());

					// Check if DHCP server is enabled in the configuration. If
					// yes show Associated UI
					boolean isDhcpServerEnabled = ipSettings
							.isDhcpServerEnable();
					// Changing the checked state fires the shared listener, which shows or hides
					// the DHCP fields. The start address and count are filled even when DHCP is
					// off, so they are already there if the user turns it on.
					cbDhcp.setChecked(isDhcpServerEnabled);
					edDhcpStart.setText(ipSettings.getDhcpStartAddr());
					// The count is converted to text for the field, so 10 becomes "10". onNext
					// parses it back when the settings are rebuilt.
					edNumDhcp.setText(String.valueOf(ipSettings
							.getDhcpNumAddresses()));

					// Check if DNS server is enabled in the configuration. If
					// yes show Associated UI
					boolean isDnsServerEnabled = ipSettings.isDnsServerEnable();
					// As with DHCP, changing the checked state here shows or hides the domain
					// field through the shared listener, and the domain is filled in either way.
					cbDns.setChecked(isDnsServerEnabled);
					edDomain.setText(ipSettings.getDnsDomain());

					// Keep a copy of the current settings
					ipType = ipSettings.getIpType();
					ipAddr = ipSettings.getIpAddress();
					snmask = ipSettings.getSubnetMask();
					dns = ipSettings.getDnsDomain();
					gw = ipSettings.getGateway();

					ssid = wireless.getSsid();
					wireless.getBeaconInterval();
				}
			}
		}
	}

	/**
	 * Factory method.
	 * 
	 * @return A new instance of fragment ApWizardDetailsFragment.
	 */
	public static ApWizardDetailsFragment newInstance() {
		// Creates the step with no arguments. The caller must still set a bundle holding the
		// LimitedAp under "Limited AP Config" before onNext runs.
		return new ApWizardDetailsFragment();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
