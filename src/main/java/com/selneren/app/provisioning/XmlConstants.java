/*
 * Holds the element names, the literal open and close tag strings and the fixed element values
 * used in XML provisioning messages. No value is built from another: each OPEN_TAG_ and CLOSE_TAG_
 * string is written out by hand, so renaming a TAG_ constant means editing its two tag strings to
 * match. Of the values, WifiUtils reads only the WEP authentication pair, both when it turns a
 * WifiConfiguration into a wepauth value and when it turns one back into a configuration.
 */
package com.selneren.app.provisioning;

/**
 * The XmlConstants class defines all of the tags and values used in XML provisioning messages.
 */
public class XmlConstants {

    // General

    public static final String TAG_NETWORK = "network";
    /**
     * Each tag is a triple: the bare name, then the same name wrapped as an opening and a closing
     * tag; all three must spell the name the same way.
     */
    public static final String OPEN_TAG_NETWORK = "<network>";
    public static final String CLOSE_TAG_NETWORK = "</network>";

    public static final String TAG_AP = "ap";
    public static final String OPEN_TAG_AP = "<ap>";
    public static final String CLOSE_TAG_AP = "</ap>";

    public static final String TAG_CLIENT = "client";
    public static final String OPEN_TAG_CLIENT = "<client>";
    public static final String CLOSE_TAG_CLIENT = "</client>";

    public static final String TAG_MODE = "mode";
    public static final String OPEN_TAG_MODE = "<mode>";
    public static final String CLOSE_TAG_MODE = "</mode>";

    public static final String VAL_MODE_CONCURRENT = "concurrent";
    public static final String VAL_MODE_LIMITEDAP = "limited-ap";
    public static final String VAL_MODE_CLIENT = "client";
    public static final String VAL_MODE_CLIENT_VERIFY = "client-verify";

    public static final String TAG_SCANPARAMS = "scan_params";
    public static final String OPEN_TAG_SCANPARAMS = "<scan_params>";
    public static final String CLOSE_TAG_SCANPARAMS = "</scan_params>";

    public static final String TAG_SCANTIME = "scan_time";
    public static final String OPEN_TAG_SCANTIME = "<scan_time>";
    public static final String CLOSE_TAG_SCANTIME = "</scan_time>";

    public static final String TAG_HTTPD = "httpd";
    public static final String OPEN_TAG_HTTPD = "<httpd>";
    public static final String CLOSE_TAG_HTTPD = "</httpd>";

    /**
     * This has the same name as TAG_PASSWORD, so the tag name alone does not tell the two apart.
     */
    public static final String TAG_HTTPD_PASSWORD = "password";
    public static final String OPEN_TAG_HTTPD_PASSWORD = "<password>";
    public static final String CLOSE_TAG_HTTPD_PASSWORD = "</password>";

    // IP

    public static final String TAG_IP = "ip";
    public static final String OPEN_TAG_IP = "<ip>";
    public static final String CLOSE_TAG_IP = "</ip>";

    public static final String TAG_IPTYPE = "ip_type";
    public static final String OPEN_TAG_IPTYPE = "<ip_type>";
    public static final String CLOSE_TAG_IPTYPE = "</ip_type>";

    public static final String VAL_IPTYPE_DHCP = "dhcp";
    public static final String VAL_IPTYPE_STATIC = "static";

    public static final String TAG_IPADDR = "ip_addr";
    public static final String OPEN_TAG_IPADDR = "<ip_addr>";
    public static final String CLOSE_TAG_IPADDR = "</ip_addr>";

    public static final String TAG_SUBNETMASK = "subnetmask";
    public static final String OPEN_TAG_SUBNETMASK = "<subnetmask>";
    public static final String CLOSE_TAG_SUBNETMASK = "</subnetmask>";

    public static final String TAG_GATEWAY = "gateway";
    public static final String OPEN_TAG_GATEWAY = "<gateway>";
    public static final String CLOSE_TAG_GATEWAY = "</gateway>";

    public static final String TAG_DNSADDR = "dns_addr";
    public static final String OPEN_TAG_DNSADDR = "<dns_addr>";
    public static final String CLOSE_TAG_DNSADDR = "</dns_addr>";

    // Wireless

    public static final String TAG_WIRELESS = "wireless";
    public static final String OPEN_TAG_WIRELESS = "<wireless>";
    public static final String CLOSE_TAG_WIRELESS = "</wireless>";

    public static final String TAG_CHANNEL = "channel";
    public static final String OPEN_TAG_CHANNEL = "<channel>";
    public static final String CLOSE_TAG_CHANNEL = "</channel>";

    public static final String TAG_SSID = "ssid";
    public static final String OPEN_TAG_SSID = "<ssid>";
    public static final String CLOSE_TAG_SSID = "</ssid>";

    // Security

    public static final String TAG_SECURITY = "security";
    public static final String OPEN_TAG_SECURITY = "<security>";
    public static final String CLOSE_TAG_SECURITY = "</security>";

    public static final String VAL_SECURITY_NONE = "none";
    public static final String VAL_SECURITY_WPA = "wpa-personal";
    public static final String VAL_SECURITY_WEP = "wep";
    public static final String VAL_SECURITY_WPA_ENTERPRISE = "wpa-enterprise";

    public static final String TAG_WEPAUTH = "wepauth";
    public static final String OPEN_TAG_WEPAUTH = "<wepauth>";
    public static final String CLOSE_TAG_WEPAUTH = "</wepauth>";

    /**
     * WifiUtils.getWepAuthMode writes "shared" when the SHARED algorithm bit is set and "open"
     * otherwise. WifiUtils.networkConfigToWifiConfig compares only against "open": any other
     * wepauth, whether "shared", misspelled or null, selects shared-key authentication.
     */
    public static final String VAL_WEPAUTH_OPEN = "open";
    public static final String VAL_WEPAUTH_SHARED = "shared";

    /**
     * For WEP, WifiUtils.networkConfigToWifiConfig reads this value as "<key index>:<key>" with a
     * 1-based index. For example, "2:abcde" puts abcde in wepKeys[1] and makes slot 1 the transmit
     * key. For WPA personal, exactly 64 hex digits are used as a raw key, and any other text is
     * quoted as a passphrase.
     */
    public static final String TAG_PASSWORD = "password";
    public static final String OPEN_TAG_PASSWORD = "<password>";
    public static final String CLOSE_TAG_PASSWORD = "</password>";

    // Enterprise Settings

    public static final String TAG_USERNAME = "username";
    public static final String OPEN_TAG_USERNAME = "<username>";
    public static final String CLOSE_TAG_USERNAME = "</username>";

    // WPS

    public static final String VAL_WPSMODE_PIN = "pin";
    public static final String VAL_WPSMODE_PIN_VERIFY = "pin-verify";
    public static final String VAL_WPSMODE_PUSHBUTTON = "pbc";
    public static final String VAL_WPSMODE_PBC_VERIFY = "pbc-verify";
}
