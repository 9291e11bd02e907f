/*
 * Maps a version XML element for the Simple framework and converts it to FirmwareInfo. Version
 * strings may sit directly under the root or inside a nested current element. When current is
 * present, toFirmwareInfo takes app, wlan and geps from it, while chip always comes from the top
 * level.
 */
package com.selneren.lib.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "version", strict = false)
public class FirmwareInfoXml {

    @Element(name = "wlan", required = false)
    private String wlanVersion;
    @Element(name = "geps", required = false)
    private String gepsVersion;
    @Element(name = "app", required = false)
    private String appName;
    @Element(name = "chip", required = false)
    private String chip;

    @Element(name = "current", required = false)
    private Current currentFirmwareVersion;

    public static class Current {
        @Element(name = "wlan", required = false)
    	private String wlanVersion;
        @Element(name = "geps", required = false)
        private String gepsVersion;
        @Element(name = "app", required = false)
        private String appName;
        @Element(name = "chip", required = false)
        private String chip;
    }
    
    public FirmwareInfoXml() {
        super();
    }
    
    /**
     * Copies the three version strings but not chip and leaves current null, so toFirmwareInfo on
     * the copy returns those same strings.
     */
    public FirmwareInfoXml(FirmwareInfo fwinfo) {
        super();
        this.appName = fwinfo.getAppName();
        this.gepsVersion = fwinfo.getGepsVersion();
        this.wlanVersion = fwinfo.getWlanVersion();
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

    public FirmwareInfo toFirmwareInfo() {
        FirmwareInfo fwinfo = new FirmwareInfo();
		// The choice is made per object, not per field. For example,
		// <version><app>A</app><current><wlan>W</wlan></current></version> yields app null and
		// wlan W, because current exists but has no app.
		fwinfo.setAppName(currentFirmwareVersion != null ? currentFirmwareVersion.appName : this.appName);
		fwinfo.setWlanVersion(currentFirmwareVersion != null ? currentFirmwareVersion.wlanVersion : this.wlanVersion);
		fwinfo.setGepsVersion(currentFirmwareVersion != null ? currentFirmwareVersion.gepsVersion : this.gepsVersion);
        // Chip is copied only when present, so FirmwareInfo's chip otherwise stays null.
        if(this.chip != null){
        	fwinfo.setChip(this.chip);
        }
		return fwinfo;
    }
}
