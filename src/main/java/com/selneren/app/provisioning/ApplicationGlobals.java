package com.selneren.app.provisioning;

import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.EapType;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.Wps;

/**
 * Singleton holder for user entered values during the provisioning phase.
 * 
 */
public enum ApplicationGlobals {

    /**
     * A single-element enum gives one instance per process. All screens of the provisioning flow
     * share this state.
     */
    INSTANCE;

    public static final String TAG = "Provisioning App";

    private GSNodeProvisioning gsNode = null;
    private NetworkConfig networkConfig = null;
    /**
     * Fully qualified because this package has its own ApiVersion class, which is used below only
     * to parse the version string.
     */
    private com.selneren.lib.common.model.ApiVersion apiVersion = null;
    private boolean isWpsChecked = false;
    private boolean isWpsSupported = false;
    private FirmwareInfo fwInfo = null;
    private SystemIdentification sysInfo = null;
    private Httpd httpd = null;
    private Wps wps = null;
    private ApList apList = null;
    private ScanParams scanParams = null;
    private String nodeBeingConfigured = null;
    /**
     * These strings start as empty strings but become null after clearAllAppGlobalState, so
     * callers can see either.
     */
    private String mPort = "";
    private String mNodeIpAddress = "";
    private String targetAp = null;
    private String username = "";
    private String password = "";

    private boolean supportsUtcTimeConfig = false;
    private boolean setUtcTimeChecked = false;

    // Geps Version as integer (eg.100 means 1.00, 209 means 2.09 etc.)
    private int gepsVersionAsInteger;

    // major version part of API version
    private int majorVersion = 0;

    private boolean isConcurrentMode = false;

    // Number of interfaces that the module supports //
    private int interfaces = 1;

    /**
     * Gets the flag indicating whether the "Set UTC Time" check box was checked
     * by the user
     * 
     * @return True if the "Set UTC Time" check box was checked by the user,
     *         False otherwise
     */
    public boolean isSetUtcTimeChecked() {
        return setUtcTimeChecked;
    }

    /**
     * Sets the flag indicating whether the "Set UTC Time" check box was checked
     * by the user
     * 
     * @param setUtcTimeChecked
     *            True if the check box was checked, False otherwise
     */
    public void setUtcTimeChecked(boolean setUtcTimeChecked) {
        this.setUtcTimeChecked = setUtcTimeChecked;
    }

    /**
     * Saves the network configuration
     * 
     * @param nw
     *            The {@link NetworkConfig} object to store
     */
    public void setNetworkConfig(NetworkConfig nw) {
        networkConfig = nw;
    }

    /**
     * Gets the network configuration saved in the {@link ApplicationGlobals}
     * singleton
     * 
     * @return The saved instance of {@link NetworkConfig} or null if it is not
     *         found
     */
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    /**
     * Sets selneren node API version
     * 
     * @param apiVersion
     *            The API version object
     */
    public void setApiVersion(com.selneren.lib.common.model.ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
        // update major version
        majorVersion = (new com.selneren.app.provisioning.ApiVersion(apiVersion.getVersion())).getMajorVersion();
    }

    /**
     * Gets selneren node API version
     * 
     * @return ApiVersion object
     */
    public com.selneren.lib.common.model.ApiVersion getApiVersion() {
        return apiVersion;
    }

    /**
     * Gets selneren Major version
     * 
     * @return major version
     */
    public int getMajorVersion() {
        return this.majorVersion;
    }

    /**
     * Stores the {@link FirmwareInfo} object obtained from the Selneren node
     *
     * @param fwInfo
     *            The {@link FirmwareInfo} object fetched from the Selneren node
     */
    public void setFirmwareInfo(FirmwareInfo fwInfo) {
        this.fwInfo = fwInfo;

        // update geps version
        String[] gepsVersionSplits = fwInfo.getGepsVersion().split("[.]");
        // "5.2" and "5.02" both give 5 * 100 + 2 = 502, and "2.9" gives 209. A minor part of 100
        // or more runs into the next major version.
        gepsVersionAsInteger = Integer.parseInt(gepsVersionSplits[0]) * 100 + Integer.parseInt(gepsVersionSplits[1]);
    }

    /**
     * Gets the saved {@link FirmwareInfo} object
     * 
     * @return The {@link FirmwareInfo} object saved by the
     *         {@link ApplicationGlobals} singleton. Returns null if the object
     *         has not been stored.
     */
    public FirmwareInfo getFirmwareInfo() {
        return fwInfo;
    }

    /**
     * Stores the {@link Httpd} object obtained from the Selneren device
     * 
     * @param httpd
     *            The {@link Httpd} object to store
     */
    public void setHttpd(Httpd httpd) {
        this.httpd = httpd;
    }

    /**
     * Gets the saved {@link Httpd} object
     * 
     * @return The {@link Httpd} object saved by the {@link ApplicationGlobals}
     *         singleton, null if it has not been saved
     */
    public Httpd getHttpd() {
        return httpd;
    }

    /**
     * Stores the {@link Wps} object obtained from the Selneren node
     * 
     * @param wps
     *            The {@link Wps} object to save
     */
    public void setWps(Wps wps) {
        this.wps = wps;
    }

    /**
     * Gets the saved {@link Wps} object
     * 
     * @return The {@link Wps} object saved by the {@link ApplicationGlobals}
     *         singleton, null if it has not been saved
     */
    public Wps getWps() {
        return wps;
    }

    /**
     * Saves the {@link ApList} object obtained from the Selneren node
     * 
     * @param apList
     *            The {@link ApList} to save
     */
    public void setApList(ApList apList) {
        this.apList = apList;
    }

    /**
     * Gets the saved {@link ApList} object
     * 
     * @return The {@link ApList} saved by the {@link ApplicationGlobals}
     *         singleton, null if it has not been saved
     */
    public ApList getApList() {
        return apList;
    }

    /**
     * Saves the {@link ScanParams} object obtained from the Selneren node
     * 
     * @param scanParams
     *            The {@link ScanParams} object to save
     */
    public void setScanParams(ScanParams scanParams) {
        this.scanParams = scanParams;
    }

    /**
     * Gets the saved {@link ScanParams} object
     * 
     * @return The {@link ScanParams} object saved by the
     *         {@link ApplicationGlobals} singleton, null if it has not been
     *         saved
     */
    public ScanParams getScanParams() {
        return scanParams;
    }

    /**
     * Gets the service name corresponding to the Selneren module being
     * provisioned
     * 
     * @return The service name
     */
    public String getNodeBeingConfigured() {
        return nodeBeingConfigured;
    }

    /**
     * Sets the service name corresponding to the Selneren module being
     * provisioned
     * 
     * @param node
     *            The service name to store
     */
    public void setNodeBeingConfigured(String node) {
        nodeBeingConfigured = node;
    }

    /**
     * Sets the port number to be used while connecting to the Selneren node
     * 
     * @param port
     *            The port number to be used while connecting to the node
     */
    public void setNodePort(String port) {
        mPort = port;
    }

    /**
     * Gets the port number to be used while connecting to the Selneren node
     * over a TCP connection
     * 
     * @return The port number
     */
    public String getNodePort() {
        return mPort;
    }

    /**
     * Gets the SSID of the access point that the node should connect to, as
     * entered by the user on the Wireless Configuration screen
     * 
     * @return The SSID/network name that the node should connect to
     */
    public String getTargetAp() {
        return targetAp;
    }

    /**
     * Sets the SSID/network name that the node should connect to
     * 
     * @param targetAp
     *            The SSID/network name that the node should connect to
     */
    public void setTargetAp(String targetAp) {
        this.targetAp = targetAp;
    }

    /**
     * Gets the IP address of the Selneren node.
     * 
     * @return The IP address string
     */
    public String getNodeIpAddress() {
        return mNodeIpAddress;
    }

    /**
     * Sets the IP address of the Selneren node. The IP address is extracted
     * from the given string; any additional strings are stripped.
     * 
     * @param ipAddress
     *            The IP address of the Selneren node
     */
    public void setNodeIpAddress(String ipAddress) {
        // The stored value is the address extracted from the service name, not the string passed
        // in.
        mNodeIpAddress = StringHelper.extractIpAddressFromServiceName(ipAddress);
    }

    /**
     * Gets the flag indicating whether the "Use WiFi Protected Setup" check box
     * on the Wireless Configuration screen was checked
     * 
     * @return True if "Use WiFi Protected Setup" was checked, False otherwise
     */
    public boolean isWpsChecked() {
        return isWpsChecked;
    }

    /**
     * Sets the flag indicating whether the "Use WiFi Protected Setup" check box
     * on the Wireless Configuration screen was checked
     * 
     * @param wpsChecked
     *            True if "Use WiFi Protected Setup" was checked, false otherwise
     */
    public void setWpsChecked(boolean wpsChecked) {
        isWpsChecked = wpsChecked;
    }

    /**
     * Gets the flag indicating whether the Selneren node supports WPS
     * 
     * @return True if the Selneren node supports WPS
     */
    public boolean isWpsSupported() {
        return isWpsSupported;
    }

    /**
     * Sets the flag indicating whether the Selneren node supports WPS as
     * reported by the node.
     * 
     * @param wpsSupported
     *            True if the node supports WPS
     */
    public void setWpsSupported(boolean wpsSupported) {
        isWpsSupported = wpsSupported;
    }

    /**
     * Gets the {@link SystemIdentification} object received from the node
     * 
     * @return The {@link SystemIdentification} object saved by the
     *         {@link ApplicationGlobals} singleton
     */
    public SystemIdentification getSysInfo() {
        return sysInfo;
    }

    /**
     * Sets the {@link SystemIdentification} object received from the node.
     * 
     * @param systemInfo
     *            The {@link SystemIdentification} object to store
     */
    public void setSysInfo(SystemIdentification systemInfo) {
        sysInfo = systemInfo;
    }

    /**
     * Gets the username to use for provisioning the Selneren node
     * 
     * @return The username stored by the ApplicationGlobals singleton
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the username to use for provisioning the Selneren node
     * 
     * @param strusername
     *            The username to store
     */
    public void setUsername(String strusername) {
        username = strusername;
    }

    /**
     * Gets the password to use for provisioning the Selneren node
     * 
     * @return The password stored by the ApplicationGlobals singleton
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password to use for provisioning the Selneren node
     * 
     * @param pwd
     *            The password to store
     */
    public void setPassword(String pwd) {
        password = pwd;
    }

    /**
     * Saves whether the Selneren device supports UTC time configuration
     * 
     * @param supports
     *            True if the Selneren node supports UTC time configuration
     */
    public void setSupportsUtcTimeConfig(boolean supports) {
        supportsUtcTimeConfig = supports;
    }

    /**
     * Gets whether the Selneren node supports UTC time configuration
     * 
     * @return True if the Selneren node supports UTC time configuration, False
     *         otherwise
     */
    public boolean doesSupportUtcTimeConfig() {
        return supportsUtcTimeConfig;
    }

    /**
     * Gets the {@link GSNodeProvisioning} object created when the application
     * contacts the Selneren node
     * 
     * @return The {@link GSNodeProvisioning} object, or null if it has not
     *         been stored.
     */
    public GSNodeProvisioning getGsNodeProvisioning() {
        return gsNode;
    }

    /**
     * Saves the {@link GSNodeProvisioning} object created when the application
     * contacts the Selneren node.
     * 
     * @param gsNode
     *            The {@link GSNodeProvisioning} to store
     */
    public void setGsNodeProvisioning(GSNodeProvisioning gsNode) {
        this.gsNode = gsNode;
    }

    /**
     * Gets whether the Selneren node's feature set includes concurrent mode
     * 
     * @return True if the Selneren node supports concurrent mode, false
     *         otherwise
     */
    public boolean doesSupportConcurrentMode() {
        return isConcurrentMode;
    }

    /**
     * Saves whether the Selneren node's feature set includes concurrent mode
     * 
     * @param isConcurrentMode
     *            True if the Selneren node supports concurrent mode, false
     *            otherwise
     */
    public void setConcurrentMode(boolean isConcurrentMode) {
        this.isConcurrentMode = isConcurrentMode;
    }

    /**
     * Gets the interfaces supported by the Selneren node
     * 
     * @return The interfaces supported
     */
    public int getInterfaces() {
        return interfaces;
    }

    /**
     * Sets the interfaces supported by the Selneren node
     * 
     * @param interfaces
     *            The interfaces supported
     */
    public void setInterfaces(int interfaces) {
        this.interfaces = interfaces;
    }

    /**
     * Flag indicating whether the Selneren node should be provisioned over
     * both of its interfaces, i.e. it supports concurrent mode and two
     * interfaces are set
     * 
     * @return True if provisioning should be done over both interfaces of the
     *         module
     */
    public boolean isDualInterfaceProvisioningDesired() {
        // Both conditions are needed: concurrent support alone with one interface does not count.
        return doesSupportConcurrentMode() && getInterfaces() == 2;
    }

    /**
     * Indicates whether verified provisioning should be performed, based on
     * whether Selneren node supports concurrent mode, interfaces set for the
     * node and whether the selected network mode is "limited-ap"
     * 
     * @return True if verified provisioning should be performed
     */
    public boolean shouldPerformVerifiedProvisioning() {
        // getNetworkConfig() is only reached when concurrent mode is supported and interfaces is
        // not 2. In that case a network config must already be stored, or this throws
        // NullPointerException.
        return (doesSupportConcurrentMode() && getInterfaces() != 2) && (XmlConstants.VAL_MODE_LIMITEDAP.equals(getNetworkConfig().getMode()));
    }

    /**
     * Clears all app global state
     */
    public void clearAllAppGlobalState() {
        // The WPS-support, UTC-support, interface count, target AP, scan params, parsed version
        // numbers and enterprise check flags are not reset here and keep their previous values.
        gsNode = null;
        username = null;
        password = null;
        nodeBeingConfigured = null;
        apiVersion = null;
        apList = null;
        fwInfo = null;
        httpd = null;
        isWpsChecked = false;
        mNodeIpAddress = null;
        mPort = null;
        networkConfig = null;
        wps = null;
        sysInfo = null;
        setUtcTimeChecked = false;
        isConcurrentMode = false;
    }

    // ---------------------------------------- Enterprise ---------------------------------------------
    // Support, availability & checked status for Anonymous ID & Client Name On Unencrypted Outer (CNOU)
    private boolean isCnouChecked = false;

    /**
     * Both flags are user choices. Whether the node supports the options is computed from
     * gepsVersionAsInteger.
     */
    private boolean isAnonymousIdChecked = false;

    /**
     * Gets whether the CNOU option on the Wireless Configuration screen was
     * checked
     * 
     * @return True if the option was checked, False otherwise.
     */
    public boolean isCnouChecked() {
        return isCnouChecked;
    }

    /**
     * Saves whether the CNOU option on the Wireless Configuration screen was
     * checked
     * 
     * @param checked
     *            True if the option was checked, False otherwise.
     */
    public void setCnouChecked(boolean checked) {
        isCnouChecked = checked;
    }

    /**
     * Gets whether the Anonymous ID option on the Wireless Configuration screen
     * was checked
     * 
     * @return True if the option was checked, False otherwise.
     */
    public boolean isAnonymousIdChecked() {
        return isAnonymousIdChecked;
    }

    /**
     * Saves whether the Anonymous ID option on the Wireless Configuration
     * screen was checked
     * 
     * @param checked
     *            True if the option was checked, False otherwise.
     */
    public void setAnonymousIdChecked(boolean checked) {
        isAnonymousIdChecked = checked;
    }

    /**
     * Gets whether the Selneren node supports anonymous ID. This is available
     * if the geps version is 5.02 or later
     * 
     * @return True if the Selneren node supports anonymous ID, False otherwise
     */
    public boolean doesSupportAnonymousId() {
        // 502 is the value setFirmwareInfo produces for geps version 5.2 or 5.02. Before any
        // firmware info is stored the field is 0, so this returns false.
        return gepsVersionAsInteger >= 502;
    }

    /**
     * Gets whether the Selneren node supports CNOU option (Client Name On
     * Unencrypted Outer)
     * 
     * @param eapTypeSpinnerPosition
     *            The position of the EAP type that the user selected on the
     *            Spinner on the Wireless Configuration screen
     * @return True if the Selneren node supports CNOU, False otherwise
     */
    public boolean doesSupportCnou(int eapTypeSpinnerPosition) {
        // spinner position of EAP-TLS depends on the API major version
        int eapTlsPosition = (majorVersion < 1) ? 3 : 5;
        // CNOU is offered only with EAP-TLS, and only on nodes that also support anonymous ID.
        return doesSupportAnonymousId() && eapTypeSpinnerPosition == eapTlsPosition;
    }

    /**
     * Gets whether the Selneren node supports CNOU option (Client Name On
     * Unencrypted Outer)
     * 
     * @param eapType
     *            The selected EAP type
     * @return True if the Selneren node supports CNOU, False otherwise
     */
    public boolean doesSupportCnou(EapType eapType) {
        // Same rule as the position-based overload, but compares the EAP type directly, so it does
        // not depend on spinner order.
        return doesSupportAnonymousId() && eapType == EapType.EAP_TLS;
    }
}
