/*
 * Holds firmware version strings and a chip value for a resource. The setters are package-private,
 * so only code in this package, such as FirmwareInfoXml.toFirmwareInfo, fills it; other code reads
 * it through the getters.
 */
package com.selneren.lib.common.model;

public class FirmwareInfo implements IGetResponseData {
    private String appName;
    private String gepsVersion;
    private String wlanVersion;
    private String chip;

    public FirmwareInfo() {
        super();
    }
    /**
     * Chip is not set here and stays null; the parameter order differs from the field order, so
     * callers must pass wlan first.
     */
    FirmwareInfo(
        String wlanVersion,
        String gepsVersion,
        String appName
        ) {
        super();
        this.wlanVersion = wlanVersion;
        this.gepsVersion = gepsVersion;
        this.appName = appName;
    }
    public String getWlanVersion() {
        return wlanVersion;
    }

    public String getGepsVersion() {
        return gepsVersion;
    }

    public String getAppName() {
        return appName;
    }
    void setWlanVersion(String wlanVersion) {
        this.wlanVersion = wlanVersion;
    }
    void setGepsVersion(String gepsVersion) {
        this.gepsVersion = gepsVersion;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    void setChip(String chip) {
        this.chip = chip;
    }
    
    public String getChip(){
    	return chip;
    }
}
