package com.selneren.app.provisioning.individual;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.selneren.app.provisioning.ApplicationGlobals;
import com.selneren.app.provisioning.BaseContainerFragment;
import com.selneren.app.provisioning.CredentialsCallback;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.UIHelper;
import com.selneren.app.provisioning.individual.admin.AdminContainerFragment;
import com.selneren.app.provisioning.individual.ap.ApContainerFragment;
import com.selneren.app.provisioning.individual.client.ClientContainerFragment;
import com.selneren.app.provisioning.individual.mode.ModeContainerFragment;
import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Wps;
import com.selneren.lib.ui.common.BaseSelneRenActivity;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * This activity represents the tabbed screen for all provisioning. The tabs available are Client, Access Point,
 * Admin, and Mode.
 */
@SuppressWarnings("deprecation")
public class ProvisioningTabsActivity extends BaseSelneRenActivity implements ActionBar.TabListener {

    /**
     * Context of this activity, kept so the anonymous request callbacks can build dialogs with it.
     */
    public static final String TAG = "ProvisioningTabsActivity";
    private ProgressDialog mFetchingInfoProgressDialog;
    private GSNodeProvisioning mGsNodeProvisioning;
    private Context context;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide fragments for each of the sections. We use a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory.
     * If this becomes too memory intensive, it may be best to switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private ProvTabsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous request callbacks can build dialogs with this activity.
        context = this;
        mGsNodeProvisioning = ((ProvisioningApplication) getApplication()).getNode();
        // No layout is set yet. The view is inflated only once the whole prefetch chain reaches
        // onPrefetchComplete. The chain runs network config, then firmware, then WPS, then UTC
        // time, then API version, then capabilities.
        prefetchGsNodeDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean successful;

        if (item.getItemId() == R.id.action_info) {
            showDeviceInfo();
            successful = true;
        } else {
            successful = super.onOptionsItemSelected(item);
        }

        return successful;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Presents a dialog with device information.
     */
    private void showDeviceInfo() {
        new DeviceInfoFragment().show(getSupportFragmentManager(), "device_info");
    }

    /**
     * Begins the process of acquiring information from the node asynchronously.
     */
    private void prefetchGsNodeDetails() {
        fetchNetworkConfig();
    }

    /**
     * Last step of the prefetch chain, reached only from fetchCapabilities. Any step that fails
     * without continuing leaves the activity without a layout, action bar tabs or pager.
     */
    private void onPrefetchComplete() {
        UIHelper.dismissProgressDialog(mFetchingInfoProgressDialog);
        setContentView(R.layout.prov_tabs_activity);

        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new ProvTabsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Pages up to two positions from the current one keep their views. With four tabs, showing
        // tab 0 keeps tabs 1 and 2 created but not tab 3.
        mViewPager.setOffscreenPageLimit(2);
        // Swiping updates the selected action bar tab; onTabSelected does the reverse, so the two
        // always point at the same position.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between different sections, select
                // the corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }
    }

    /**
     * Initiates an asynchronous class to acquire network configuration from the module.
     * 
     * NOTE: This task also detects if the server requires secure communications. If a 401 response is detected, then
     * the user is asked for credentials and those credentials are used for this request.
     */
    private void fetchNetworkConfig() {

        // Network config is held in ApplicationGlobals. Once it is stored, this request is skipped
        // and the chain goes straight to the firmware step, which is how the credential retries
        // avoid repeating earlier requests.
        NetworkConfig nwConfig = ApplicationGlobals.INSTANCE.getNetworkConfig();
        if (nwConfig == null) {
            mGsNodeProvisioning.requestNetworkConfig(new GetResponseDataCallback<NetworkConfig>() {

                @Override
                public void onPreGet() {
                    super.onPreGet();
                    // One progress dialog is shared by every step. It is created by whichever step
                    // runs first, and later steps only change its text.
                    if (mFetchingInfoProgressDialog == null) {
                        mFetchingInfoProgressDialog = new ProgressDialog(context);
                    }
                    mFetchingInfoProgressDialog.setTitle("Please Wait");
                    mFetchingInfoProgressDialog.setMessage("Fetching system information ... ");
                    mFetchingInfoProgressDialog.setIndeterminate(true);
                    mFetchingInfoProgressDialog.show();

                }

                @Override
                public void onFailure(int responseCode) {
                    super.onFailure(responseCode);
                    // 401 means the node wants credentials. Once they are obtained this step is
                    // requested again; pressing back instead closes the activity.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        UIHelper.showCredentialsDialog(context, new CredentialsCallback(){

                            @Override
                            public void onCredentialsObtained() {
                                fetchNetworkConfig();
                            }

                            @Override
                            public void onBackKeyPressed() {
                                finish();   // User cancelled
                            }});
                    } else {
                        showLoadFailure(null);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    showLoadFailure(throwable);
                }

                @Override
                public void onDataReceived(NetworkConfig data) {
                    // Cached before moving on, so a restart of the chain after a later 401 skips
                    // this request.
                    ApplicationGlobals.INSTANCE.setNetworkConfig(data);
                    fetchFirmwareInformation();
                }
            });
        } else {
            fetchFirmwareInformation();
        }
    }

    /**
     * Final prefetch step. A 404 is taken as "no concurrent mode", and the interface count is left
     * unchanged. Any other failure code shows the failure and never reaches onPrefetchComplete.
     */
    protected void fetchCapabilities() {
        mGsNodeProvisioning.requestCapability(new GetResponseDataCallback<Capabilities>() {

            @Override
            public void onDataReceived(Capabilities data) {
                boolean doesSupportCapability = data.isConcurrentMode();
                int interfaces = data.getInterfaces();
                ApplicationGlobals.INSTANCE.setConcurrentMode(doesSupportCapability);
                ApplicationGlobals.INSTANCE.setInterfaces(interfaces);
                onPrefetchComplete();
            }

            @Override
            public void onFailure(int responseCode) {
                super.onFailure(responseCode);
                if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                    ApplicationGlobals.INSTANCE.setConcurrentMode(false);
                    onPrefetchComplete();
                } else {
                    showLoadFailure(null);
                }
            }

        });
    }

    /**
     * Second step of the chain. It is skipped when firmware info is already held in
     * ApplicationGlobals.
     */
    private void fetchFirmwareInformation() {
        FirmwareInfo fwInfo = ApplicationGlobals.INSTANCE.getFirmwareInfo();
        if (fwInfo == null) {
            mGsNodeProvisioning.requestFirmwareInfo(new GetResponseDataCallback<FirmwareInfo>() {
                @Override
                public void onPreGet() {
                    super.onPreGet();
                    if (mFetchingInfoProgressDialog == null) {
                        mFetchingInfoProgressDialog = new ProgressDialog(context);
                    }

                    mFetchingInfoProgressDialog.setMessage("Fetching system information ... ");
                    mFetchingInfoProgressDialog.setIndeterminate(true);
                    mFetchingInfoProgressDialog.show();
                }

                @Override
                public void onFailure(int responseCode) {
                    super.onFailure(responseCode);
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) { // Unauthorized -
                        UIHelper.showCredentialsDialog(context, new CredentialsCallback(){
                            @Override
                            public void onCredentialsObtained() {
                                // Only this step is retried, because the network config before it
                                // is already cached.
                                fetchFirmwareInformation();  // Need to relaunch prefetch
                            }

                            @Override
                            public void onBackKeyPressed() {
                                // User cancelled. Remove progress indicator and finish
                                UIHelper.dismissProgressDialog(mFetchingInfoProgressDialog);
                                finish();
                            }});
                    } else {
                        super.onFailure(responseCode);
                        showLoadFailure(null);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    showLoadFailure(throwable);
                }

                @Override
                public void onDataReceived(FirmwareInfo data) {
                    // Cached so a later restart of the chain from fetchNetworkConfig skips this
                    // request.
                    ApplicationGlobals.INSTANCE.setFirmwareInfo(data);
                    doWpsAvailabilityCheck();
                }

            });
        } else {
            doWpsAvailabilityCheck();
        }
    }

    /**
     * Not cached, so this runs on every pass through the chain. Only success or a 404 moves on to
     * the API version check; a 404 marks UTC time configuration as unsupported, and any other
     * failure code shows the failure.
     */
    private void doUtcTimeCheck() {
        mGsNodeProvisioning.requestUtcTime(new GetResponseDataCallback<UtcTime>() {

            @Override
            public void onDataReceived(UtcTime data) {
                ApplicationGlobals.INSTANCE.setSupportsUtcTimeConfig(true);
                doApiVersionCheck();
            }

            @Override
            public void onFailure(int responseCode) {
                if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                    ApplicationGlobals.INSTANCE.setSupportsUtcTimeConfig(false);
                    doApiVersionCheck();
                } else {
                    showLoadFailure(null);
                }
                super.onFailure(responseCode);
            }
        });
    }

    /**
     * Next to last step. After credentials are obtained on a 401, the chain restarts from
     * fetchNetworkConfig rather than this step. With the earlier results cached, that rerun does
     * the UTC time check and then this request again.
     */
    private void doApiVersionCheck() {
        mGsNodeProvisioning.requestServerApiVersion(new GetResponseDataCallback<ApiVersion>() {

            @Override
            public void onPreGet() {
                super.onPreGet();
                if (mFetchingInfoProgressDialog == null) {
                    mFetchingInfoProgressDialog = new ProgressDialog(context);
                }
                mFetchingInfoProgressDialog.setMessage("Detecting API Version... ");
                mFetchingInfoProgressDialog.setIndeterminate(true);
                mFetchingInfoProgressDialog.show();
            }

            @Override
            public void onDataReceived(ApiVersion data) {
                ApplicationGlobals.INSTANCE.setApiVersion(data);
                fetchCapabilities();
            }

            @Override
            public void onFailure(int responseCode) {
                super.onFailure(responseCode);
                if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                    UIHelper.showCredentialsDialog(context, new CredentialsCallback(){
                        @Override
                        public void onCredentialsObtained() {
                            // Restarts the whole chain. Network config, firmware and a finished
                            // WPS check are served from ApplicationGlobals, so the effective rerun
                            // is UTC time, then API version.
                            fetchNetworkConfig();
                        }

                        @Override
                        public void onBackKeyPressed() {
                            finish();   // User cancelled
                        }});
                } else {
                    showLoadFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                showLoadFailure(throwable);
            }
        });
    }

    /**
     * Attempts to discover if WPS is supported by the module by attempting to read the options for
     * the WPS profile.
     * If the result of the request is 404, then that indicates that the module does not support WPS.
     */
    private void doWpsAvailabilityCheck() {
        // Skipped when a Wps object is cached or the check already ran. After a 404, wps stays
        // null but the checked flag is true, so the node is not asked again.
        Wps wps = ApplicationGlobals.INSTANCE.getWps();
        if (wps == null && !ApplicationGlobals.INSTANCE.isWpsChecked()) {
            mGsNodeProvisioning.requestWps(new GetResponseDataCallback<Wps>() {

                @Override
                public void onPreGet() {
                    // This step does not call show(), so the dialog is visible only if an earlier
                    // step in this pass already showed it.
                    if (mFetchingInfoProgressDialog == null) {
                        mFetchingInfoProgressDialog = new ProgressDialog(context);
                    }
                    mFetchingInfoProgressDialog.setMessage("Detecting WPS support ...");
                    mFetchingInfoProgressDialog.setIndeterminate(true);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    showLoadFailure(throwable);
                }

                @Override
                public void onFailure(int responseCode) {
                    // Not Found means that WPS is not supported by this module
                    if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                        // A 404 is a definite answer (no WPS), so it is recorded as checked and
                        // the chain continues, unlike other failure codes.
                        UIHelper.dismissProgressDialog(mFetchingInfoProgressDialog);
                        ApplicationGlobals.INSTANCE.setWpsSupported(false);
                        ApplicationGlobals.INSTANCE.setWpsChecked(true);
                        doUtcTimeCheck();
                    } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) { // Unauthorized -
                        UIHelper.showCredentialsDialog(context, new CredentialsCallback(){
                            @Override
                            public void onCredentialsObtained() {
                                doWpsAvailabilityCheck();  // Need to relaunch prefetch
                            }

                            @Override
                            public void onBackKeyPressed() {
                                // User cancelled. Remove progress indicator and finish
                                UIHelper.dismissProgressDialog(mFetchingInfoProgressDialog);
                                finish();
                            }});
                    } else {
                        super.onFailure(responseCode);
                        showLoadFailure(null);
                    }
                }

                @Override
                public void onDataReceived(Wps data) {
                    ApplicationGlobals.INSTANCE.setWps(data);
                    // All three flags are set together: a cached Wps also counts as checked and
                    // supported.
                    ApplicationGlobals.INSTANCE.setWpsChecked(true);
                    ApplicationGlobals.INSTANCE.setWpsSupported(true);
                    doUtcTimeCheck();
                }
            });
        } else {
            doUtcTimeCheck();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * mViewPager is assigned in onPrefetchComplete before any tab is added, so it is set by the
     * time a tab can be selected.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    private void cancelFetchInfoDialog() {
        UIHelper.dismissProgressDialog(mFetchingInfoProgressDialog);
    }

    /**
     * Closes the fetching dialog and tells that loading the node failed; an error answer from the
     * module passes a null cause.
     */
    private void showLoadFailure(Throwable throwable) {
        cancelFetchInfoDialog();
        UIHelper.showCommunicationFailure(this, throwable);
    }

    @Override
    protected int provideAboutTemplateResource() {
        return R.string.about_body;
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class ProvTabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Positions 0 to 3 map to Client, Access Point, Admin and Mode. getItem and getPageTitle
         * must keep the same order, and getCount must match the number of cases.
         */
        public ProvTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            BaseContainerFragment fragment;
            switch (position) {
                case 0:
                    fragment = ClientContainerFragment.newInstance();
                    break;

                case 1:
                    fragment = ApContainerFragment.newInstance();
                    break;

                case 2:
                    fragment = AdminContainerFragment.newInstance();
                    break;

                case 3:
                    fragment = ModeContainerFragment.newInstance();
                    break;

                default:
                    // Unreachable while getCount returns 4, because the pager only asks for
                    // positions 0 to 3.
                    fragment = null;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle. onPrefetchComplete also adds one
            // action bar tab per page based on this count.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the user's default locale, so casing follows that
            // language's rules.
            Locale locale = Locale.getDefault();
            String title;

            switch (position) {
                case 0:
                    title = getString(R.string.tab_client).toUpperCase(locale);
                    break;

                case 1:
                    title = getString(R.string.tab_ap).toUpperCase(locale);
                    break;

                case 2:
                    title = getString(R.string.tab_admin).toUpperCase(locale);
                    break;

                case 3:
                    title = getString(R.string.tab_mode).toUpperCase(locale);
                    break;

                default:
                    title = null;
                    break;
            }
            return title;
        }

    }
}
