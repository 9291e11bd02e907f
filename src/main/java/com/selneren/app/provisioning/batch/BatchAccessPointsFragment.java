/*
 * Lets the user choose, from the latest Wi-Fi scan, the network that the chosen devices should
 * join, asks for the matching password or WEP key, and passes a DHCP client configuration on to
 * the summary step. Scan results are filtered into mAccessPointsArrayList, which backs the
 * spinner's adapter and is restored from saved state after recreation. Selecting an entry shows or
 * hides the credential fields to match its security mode. Next validates the input; on Android 5.1
 * and later it shows a warning dialog when the phone is connected to a different network than the
 * one chosen, and otherwise goes straight to the summary. Whether that warning is up is kept in
 * mAlertStatus so it can be raised again after recreation.
 */
package com.selneren.app.provisioning.batch;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneren.app.provisioning.AccessPointAdapter;
import com.selneren.app.provisioning.Extras;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.WifiUtils;
import com.selneren.app.provisioning.XmlConstants;
import com.selneren.lib.prov.model.AccessPoint;
import com.selneren.lib.prov.model.Client;
import com.selneren.lib.prov.model.IpSettings;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;

import java.util.ArrayList;
import java.util.List;

public class BatchAccessPointsFragment extends WifiBaseFragment {
  private Spinner spinnerAccessPoints;
  private TextView tvLabelPassword;
  private EditText etPassword;
  private CheckBox cbShowPassword;
  private Spinner spinnerWepKeyIndex;
  private TextView tvLabelWepKeyIndex;
  private TextView tvLabelWepAuthMode;
  private Spinner spinnerWepAuthMode;




  /**
   * Bundle key under which the filtered access point list is saved and restored across recreation.
   */
  private static final String KEY_ACCESS_POINTS = "key_access_points";
  /**
   * List shared with apAdapter; updateAccessPoints clears and refills this same object, so the
   * adapter never needs a new list.
   */
  private ArrayList<AccessPoint> mAccessPointsArrayList;

  /**
   * The double quote that WifiInfo.getSSID() wraps around UTF-8 SSIDs.
   */
  private static final String DOUBLE_QUOTE = "\"";
  /**
   * Bundle key for mAlertStatus.
   */
  private static String KEY_ALERT_UP = "displaying_alert";
  /**
   * True from the moment the warning dialog is shown until any of its three buttons is pressed; it
   * is saved so onItemSelected can call onNext again after recreation.
   */
  private boolean mAlertStatus;


  private AccessPointAdapter apAdapter;

  /**
   * The chosen devices travel in the arguments so that loadSummaryFragment can read them back and
   * hand them to the summary step.
   */
  public static BatchAccessPointsFragment newInstance(
          ArrayList<ScanResult> chosenDevices) {

    BatchAccessPointsFragment frag = new BatchAccessPointsFragment();
    Bundle args = new Bundle();
    args.putParcelableArrayList(Extras.CHOSEN_DEVICES, chosenDevices);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // A fresh start gets an empty list that onViewCreated fills from the scan; a restored start
    // reuses the saved list, so the spinner shows the same entries without a rescan.
    if(savedInstanceState == null){
      mAccessPointsArrayList = new ArrayList<>();

    } else {
      mAccessPointsArrayList = savedInstanceState.getParcelableArrayList(KEY_ACCESS_POINTS);
      mAlertStatus = savedInstanceState.getBoolean(KEY_ALERT_UP, false);
    }

  }

  @Override
  public void onResume() {
    setPreviousButtonEnabled(true);
    revertNextButtonToDefault();
    getActivity().setTitle(R.string.ab_title_access_points);
    /*
     * The following allows us to trigger smooth show/hide animations of the
     * password fields that only appear when needed.
     */
    ViewGroup container = (ViewGroup) getView().findViewById(
            R.id.container_access_points_form);
    // Set on every resume, so visibility changes made by adjustUiFor are animated.
    container.setLayoutTransition(new LayoutTransition());
    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View fragView = inflater.inflate(R.layout.batch_access_points, container, false);
    spinnerAccessPoints = (Spinner) fragView
            .findViewById(R.id.spinnerAccessPoints);
    // The adapter wraps mAccessPointsArrayList, which onCreate has already created or restored.
    apAdapter = new AccessPointAdapter(getActivity(), mAccessPointsArrayList);
    spinnerAccessPoints.setAdapter(apAdapter);
    spinnerAccessPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapter, View view,
                                 int position, long id) {
        // Next becomes usable as soon as any entry is selected; onNext then checks the credentials
        // for that entry.
        setNextButtonEnabled(true);
        adjustUiFor((AccessPoint) spinnerAccessPoints
                .getItemAtPosition(position));
        // Re-show the network warning if it was up before the view was recreated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
          // The check above admits Android 5.1 and later, the same range in which
          // throwNetworkWarningDialog can show the dialog. onNext runs validation again, so an
          // invalid password shows its error, and if the phone has since joined the chosen network
          // the step goes straight to the summary.
          if (mAlertStatus) {
            onNext();
          }
        }


      }

      @Override
      public void onNothingSelected(AdapterView<?> adapter) {
        setNextButtonEnabled(false);
      }
    });

    tvLabelPassword = (TextView) fragView.findViewById(R.id.tvLabelPassword);
    tvLabelWepKeyIndex = (TextView) fragView.findViewById(R.id.tvLabelWepKeyIndex);
    tvLabelWepAuthMode = (TextView) fragView.findViewById(R.id.tvLabelWepAuth);

    etPassword = ((EditText) fragView.findViewById(R.id.etPassword));
    cbShowPassword = (CheckBox) fragView.findViewById(R.id.cbShowPassword);
    spinnerWepKeyIndex = (Spinner) fragView.findViewById(R.id.spinnerWepKeyIndex);
    spinnerWepAuthMode = (Spinner) fragView.findViewById(R.id.spinnerWepAuth);

    cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Removing the transformation method shows the password in plain text; unchecking puts the
        // masking back.
        if (isChecked) {
          etPassword.setTransformationMethod(null);
        } else {
          etPassword.setTransformationMethod(new PasswordTransformationMethod());
        }

      }
    });
    return fragView;
  }

  /**
   * NONE hides every credential field, WPA_PERSONAL shows only the password row, and WEP shows the
   * password row plus key index and authentication mode. Any other mode leaves visibility
   * unchanged, and updateAccessPoints already drops WPA_ENTERPRISE entries.
   */
  private void adjustUiFor(AccessPoint ap) {
    switch (ap.getSecurity()) {
      case NONE:
        UIHelper.hide(cbShowPassword, etPassword, tvLabelPassword,
                spinnerWepAuthMode, tvLabelWepAuthMode, spinnerWepKeyIndex,
                tvLabelWepKeyIndex);
        break;
      case WPA_PERSONAL:
        UIHelper.hide(spinnerWepAuthMode, tvLabelWepAuthMode, spinnerWepKeyIndex,
                tvLabelWepKeyIndex);
        UIHelper.show(tvLabelPassword, etPassword, cbShowPassword);
        break;
      case WEP:
        UIHelper.show(tvLabelWepKeyIndex, spinnerWepKeyIndex, tvLabelWepAuthMode,
                spinnerWepAuthMode, tvLabelPassword, etPassword, cbShowPassword);

        break;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The list is built from the scan only on first creation; after recreation the saved list is
    // kept.
    if (savedInstanceState == null) {
      updateAccessPoints();
    }
  }

  @Override
  public void onNext() {
    AccessPoint ap = apAdapter.getItem(spinnerAccessPoints
            .getSelectedItemPosition());
    String wepAuth = null;
    String password = null;
    int wpaPasswordLength;
    int wepKeyLength;
    switch (ap.getSecurity()) {
      case WPA_PERSONAL:
        wpaPasswordLength = etPassword.length();
        // A WPA passphrase must be 8 to 63 characters; for example 7 or 64 characters set the
        // error and stop here.
        if (wpaPasswordLength < 8 || wpaPasswordLength >= 64) {
          etPassword.setError(getString(R.string.validation_wpa_passphrase));
          etPassword.requestFocus();
          return;
        }
        password = etPassword.getText().toString();
        break;
      case WEP:
        // Spinner position 0 means open authentication; every other position means shared.
        if (spinnerWepAuthMode.getSelectedItemPosition() == 0) {
          wepAuth = XmlConstants.VAL_WEPAUTH_OPEN;
        } else {
          wepAuth = XmlConstants.VAL_WEPAUTH_SHARED;
        }
        wepKeyLength = etPassword.length();
        // A WEP key must be exactly 10 or 26 hexadecimal digits; a wrong length and a non-hex
        // character both produce the same error.
        if (wepKeyLength == 10 || wepKeyLength == 26) {
          if (!(etPassword.getText().toString().matches("[0-9A-Fa-f]*"))) {
            etPassword.setError(getString(R.string.validation_wep_key));
            etPassword.requestFocus();
            return;
          }
        } else {
          etPassword.setError(getString(R.string.validation_wep_key));
          etPassword.requestFocus();
          return;
        }
        // The key index is stored 1-based in front of the key: position 2 and key 0123456789 give
        // "3:0123456789", because position + 1 is added before the string is joined.
        password = spinnerWepKeyIndex.getSelectedItemPosition() + 1 + ":"
                + etPassword.getText().toString();
        break;
      // For open networks password and wepAuth stay null.
      default:
        break;
    }

    /*
		 * Warn if the phone's current connection and the target AP are not the
		 * same network.
		 */
    if (!throwNetworkWarningDialog(ap, password, wepAuth))
      loadSummaryFragment(ap, password, wepAuth);
  }

  @Override
  protected void onScanResultsAvailable() {
    // The finished scan re-enables the spinner that onRefreshActionItemSelected disabled, then
    // rebuilds the list.
    super.onScanResultsAvailable();
    spinnerAccessPoints.setEnabled(true);
    updateAccessPoints();
  }

  /**
   * Disables the access point selection while a new scan is running.
   */
  @Override
  protected void onRefreshActionItemSelected() {
    super.onRefreshActionItemSelected();
    spinnerAccessPoints.setEnabled(false);
    setNextButtonEnabled(false);
  }

  private void updateAccessPoints() {
    // The list is cleared first so entries from an earlier scan never remain.
    mAccessPointsArrayList.clear();
    List<ScanResult> scanResults = getWifiScanResults();
    for (ScanResult result : scanResults) {
      SecurityMode security = WifiUtils.getSecurity(result);
      // Unprovisioned devices themselves and enterprise networks are left out, since this form
      // only offers a password or WEP key.
      if (!WifiUtils.isUnprovisionedSelnerenDevice(result)
              && security != SecurityMode.WPA_ENTERPRISE) {
        AccessPoint ap = new AccessPoint();
        ap.setSsid(result.SSID);
        ap.setSecurity(security);
        ap.setRssi(result.level);
        // The channel is derived from the scan's frequency.
        ap.setChannel(WifiUtils.getChannelForFrequency(result.frequency));
        mAccessPointsArrayList.add(ap);
      }
    }

    apAdapter.notifyDataSetChanged();
    // With no entry nothing gets selected, so Next stays disabled.
    setNextButtonEnabled(!mAccessPointsArrayList.isEmpty());

    // Selecting the first entry goes through onItemSelected, which enables Next and adjusts the
    // fields for it.
    spinnerAccessPoints.setSelection(0);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list and alert flag are saved so onCreate can restore them without a rescan.
    outState.putParcelableArrayList(KEY_ACCESS_POINTS, mAccessPointsArrayList);
    outState.putBoolean(KEY_ALERT_UP, mAlertStatus);
  }

  private void loadSummaryFragment(AccessPoint ap, String password, String wepAuth) {
    // The password is null for open networks, and IP settings are always DHCP.
    Wireless wl = new Wireless(ap.getSsid(), ap.getChannel(),
            ap.getSecurity(), password, wepAuth);
    Client client = new Client();
    client.setWireless(wl);
    client.setIpSettings(new IpSettings(XmlConstants.VAL_IPTYPE_DHCP));
    UIHelper.hideSoftKeyboard(getActivity());
    // The devices chosen earlier are passed on unchanged from this fragment's arguments.
    showNextWizardStep(BatchSummaryFragment.newInstance(getArguments()
            .<ScanResult> getParcelableArrayList(Extras.CHOSEN_DEVICES), client));
  }






  private boolean throwNetworkWarningDialog(AccessPoint ap, final String password, final String wepAuth) {
    boolean alertDisplayed = false;


    // Before Android 5.1 no warning is shown and false is returned, so onNext goes straight to the
    // summary.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
      // getSSID wraps UTF-8 names in quotes; they are stripped only when the name is longer than
      // two characters, so "Home" in quotes becomes Home.
      String wifiSSID = wifiManager.getConnectionInfo().getSSID().trim();
      if (wifiSSID.length() > 2 && wifiSSID.startsWith(DOUBLE_QUOTE) && wifiSSID.endsWith(DOUBLE_QUOTE)) {
        wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
      }

      final String apSsid = ap.getSsid().trim();
      // The comparison is exact and case-sensitive after trimming both sides.
      if (!apSsid.equals(wifiSSID)) {
        UIHelper.hideSoftKeyboard(getActivity());
        final BatchMainActivity batchMainActivity = (BatchMainActivity) getActivity();
        // The dialog is stored on the activity so that the activity's onDestroy can dismiss it.
        batchMainActivity.mNetworkInfoDialog = new AlertDialog.Builder(batchMainActivity)
                .setTitle(R.string.gp_warning_title).setMessage(getResources().getString(R.string.gp_warning_Message, apSsid))
                .setCancelable(false).setNeutralButton(getResources().getString(R.string.gp_warning_ignore),

                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            mAlertStatus = false;
                            // Ignore continues to the summary with the credentials already
                            // validated.
                            loadSummaryFragment(ap, password, wepAuth);
                          }
                        })
                .setPositiveButton(getResources().getString(R.string.gp_warning_wifiSettings),
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            mAlertStatus = false;
                            // This opens the system Wi-Fi settings; the wizard stays on this step.
                            openWiFiSettingsApp();
                          }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    mAlertStatus = false;
                    batchMainActivity.mNetworkInfoDialog.dismiss();
                  }
                }).create();

        batchMainActivity.mNetworkInfoDialog.show();

        // Returning true makes onNext skip loadSummaryFragment; the summary is then reached only
        // through Ignore.
        alertDisplayed = true;
        mAlertStatus = true;


      }
    }


    return alertDisplayed;
  }


  private void openWiFiSettingsApp() {
    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    startActivity(intent);
  }


}
