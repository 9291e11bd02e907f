package com.selneren.app.provisioning;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.google.zxing.client.result.WifiParsedResult;
import com.selneren.lib.prov.model.EapType;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.SecurityMode;
import com.selneren.lib.prov.model.Wireless;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;

/**
 * The WifiUtils class provides static methods that are used for encoding and
 * decoding wifi settings.
 */
public class WifiUtils {

    private static final String QR_RESULT_ENCRYPTION_NONE = "nopass";
    private static final String QR_RESULT_ENCRYPTION_WEP = "WEP";
    private static final String QR_RESULT_ENCRYPTION_WPA_PERSONAL = "WPA";

    /**
     * Compared against the upper-cased SSID, so it must stay upper case.
     */
    private static final String UNPROVISIONED_GS_DEVICE_PATTERN = "GS_PROV";

    /**
     * Index equals channel number, and the values must stay in ascending order for the binary
     * search in getChannelForFrequency. Slot 0 holds 0 only to keep that alignment. Channel 14
     * sits 12 MHz after channel 13, not 5.
     */
    private static final int[] WIFI_CHANNEL_FREQUENCIES = new int[] {
            0, // 0
            2412, // 1
            2417, // 2
            2422, // 3
            2427, // 4
            2432, // 5
            2437, // 6
            2442, // 7
            2447, // 8
            2452, // 9
            2457, // 10
            2462, // 11
            2467, // 12
            2472, // 13
            2484  // 14
    };

    /**
     * Gets the security mode for a wireless configuration.
     */
    public static SecurityMode getSecurity(WifiConfiguration config) {
        // Key management decides first. WEP is inferred only from a non-null key slot; otherwise
        // the result is NONE.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SecurityMode.WPA_PERSONAL;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SecurityMode.WPA_ENTERPRISE;
        } else {
            for (int i = 0; i < config.wepKeys.length; i++) {
                if (config.wepKeys[i] != null) {
                    return SecurityMode.WEP;
                }
            }
            return SecurityMode.NONE;
        }
    }

    /**
     * Gets the security mode for an access point scan result.
     */
    public static SecurityMode getSecurity(ScanResult result) {
        // Order matters: WEP is checked first, and PSK before EAP, so an access point advertising
        // both PSK and EAP counts as WPA_PERSONAL.
        if (result.capabilities.contains("WEP")) {
            return SecurityMode.WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SecurityMode.WPA_PERSONAL;
        } else if (result.capabilities.contains("EAP")) {
            return SecurityMode.WPA_ENTERPRISE;
        }
        return SecurityMode.NONE;
    }

    enum PskType {
        UNKNOWN,
        WPA,
        WPA2,
        WPA_WPA2,
    }

    /**
     * Gets the PSK type for an access point that uses pre-shared key security.
     */
    public static PskType getPskType(ScanResult result) {
        // "WPA2-PSK" does not contain "WPA-PSK", so wpa is true only when the plain WPA suite is
        // advertised.
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return PskType.WPA_WPA2;
        } else if (wpa2) {
            return PskType.WPA2;
        } else if (wpa) {
            return PskType.WPA;
        } else {
            return PskType.UNKNOWN;
        }
    }

    /**
     * Removes the double quotes from a string (if present).
     */
    public static String removeDoubleQuotes(String string) {
        int length = string.length();
        // Strips one enclosing pair only when both ends are quotes; a lone '"' (length 1) is
        // returned as is. "\"home\"" gives "home".
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Adds double quotes around a string.
     */
    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Exactly 64 hex digits are taken as a raw PSK and kept unquoted; anything else is a
     * passphrase, which WifiConfiguration expects in double quotes.
     */
    static String toPreSharedKey(String password) {
        return password.matches("[0-9A-Fa-f]{64}") ? password : convertToQuotedString(password);
    }

    /**
     * 10 and 26 hex digits are 40- and 104-bit WEP keys and are kept bare, as is 58; any other
     * length, or non-hex text, is an ASCII key and gets quoted.
     */
    static String toWepKey(String key) {
        int length = key.length();
        if ((length == 10 || length == 26 || length == 58) && key.matches("[0-9A-Fa-f]*")) {
            return key;
        }
        return convertToQuotedString(key);
    }

    /**
     * Checks whether an access point is a Selneren wireless module in a un-provisioned state.
     */
    public static boolean isUnprovisionedSelnerenDevice(ScanResult scanResult) {
        // The SSID is upper-cased with Locale.US so the match does not depend on the device
        // language. The device must also be open and must not be an ad hoc network.
        return (scanResult.SSID != null) &&
                scanResult.SSID.toUpperCase(Locale.US).contains(UNPROVISIONED_GS_DEVICE_PATTERN) &&
                (getSecurity(scanResult) == SecurityMode.NONE) &&
                !scanResult.capabilities.contains("[IBSS]");
    }

    /**
     * Checks whether an access point can be provisioned with a Selneren wireless module.
     */
    public static boolean isCompatibleAccessPoint(ScanResult scanResult) {
        return (getSecurity(scanResult) != SecurityMode.WPA_ENTERPRISE) &&
                !scanResult.capabilities.contains("[IBSS]");
    }

    /**
     * Gets the display string for a security mode.
     */
    public static String getDisplayStringForSecurityMode(Context context, SecurityMode security) {
        switch (security) {
            case NONE:
                return context.getString(R.string.summary_security_open);
            case WPA_PERSONAL:
                return context.getString(R.string.summary_security_wpa);
            case WPA_ENTERPRISE:
                return context.getString(R.string.summary_security_wpa_enterprise);
            case WEP:
                return context.getString(R.string.summary_security_wep);
            default:
                // Any other mode shows the open-network text.
                return context.getString(R.string.summary_security_open);
        }
    }

    /**
     * Gets the display string for an EAP type.
     */
    public static String getDisplayStringForEapType(Context context, EapType eapType) {
        switch (eapType) {
            case EAP_FAST:
                return context.getString(R.string.eap_fast);
            case EAP_FAST_GTC:
                return context.getString(R.string.eap_fast_gtc);
            case EAP_FAST_MSCHAP:
                return context.getString(R.string.eap_fast_mschap);
            case EAP_TTLS:
                return context.getString(R.string.eap_ttls);
            case EAP_PEAP:
                return context.getString(R.string.eap_peap);
            case EAP_TLS:
                return context.getString(R.string.eap_tls);
            case EAP_PEAP_V0:
                return context.getString(R.string.eap_peap0);
            case EAP_PEAP_V1:
                return context.getString(R.string.eap_peap1);
            default:
                return "";
        }
    }

    /**
     * Gets the index of the WEP key for display purposes.
     */
    public static int getWepKeyIndexForDisplay(String[] wepKeys) {
        // Reads slots 0 to 3, so the array needs at least four entries. Blank keys are skipped,
        // the result is 1-based, and it is 1 when every slot is empty.
        for (int i = 0; i < 4; i++) {
            if (wepKeys[i] != null && !"".equals(wepKeys[i].trim())) {
                return (i + 1);
            }
        }
        return 1;
    }

    /**
     * Gets the display string for the WEP authentication mode.
     */
    public static String getDisplayStringForWepAuthMode(Context context, BitSet allowedAuthAlgorithms) {
        return allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED) ?
                context.getString(R.string.summary_wep_auth_shared) :
                context.getString(R.string.summary_wep_auth_open);
    }

    /**
     * Gets the WEP authentication mode.
     */
    public static String getWepAuthMode(BitSet allowedAuthAlgorithms) {
        return allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED) ? XmlConstants.VAL_WEPAUTH_SHARED : XmlConstants.VAL_WEPAUTH_OPEN;
    }

    /**
     * Creates a wireless configuration with open security for a Selneren wireless module.
     *
     * @param BSSID The MAC address of the wireless module
     * @return A WifiConfiguration object
     */
    public static WifiConfiguration createWifiConfigForSelnerenDevice(String BSSID) {
        // Only the BSSID and open key management are set; no SSID is given.
        WifiConfiguration wifiConfigSelnerenDevice = new WifiConfiguration();
        wifiConfigSelnerenDevice.BSSID = BSSID;
        wifiConfigSelnerenDevice.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiConfigSelnerenDevice;
    }

    /**
     * Converts a NetworkConfig object to a WifiConfiguration object.
     *
     * @param nwConfig The NetworkConfig object to convert
     * @return A WifiConfiguration object
     */
    public static WifiConfiguration networkConfigToWifiConfig(NetworkConfig nwConfig) {
        WifiConfiguration config = new WifiConfiguration();
        Wireless wl = nwConfig.getClient().getWireless();
        config.SSID = WifiUtils.convertToQuotedString(wl.getSsid());

        // WPA_ENTERPRISE has no case here, so for it only the SSID is set.
        switch (wl.getSecurity()) {
            case NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA_PERSONAL:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = toPreSharedKey(wl.getPassword());
                break;
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                String wepAuth = wl.getWepauth();
                // Any value other than "open", null included, selects shared-key authentication.
                if (XmlConstants.VAL_WEPAUTH_OPEN.equals(wepAuth)) {
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                } else {
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                }
                // The password has the form "<key index>:<key>"
                String[] wepKeySplit = wl.getPassword().split(":");
                // The key index is 1-based: "2:abcde" stores "abcde" in wepKeys[1] and transmits
                // with it.
                int wepKeyIndex = Integer.valueOf(wepKeySplit[0]) - 1;
                config.wepKeys[wepKeyIndex] = toWepKey(wepKeySplit[1]);
                config.wepTxKeyIndex = wepKeyIndex;
                break;
        }
        return config;
    }

    /**
     * Gets the wireless channel for the specified frequency.
     */
    public static int getChannelForFrequency(int frequency) {
        // The array index is the channel number, so a listed frequency maps straight to its
        // channel, e.g. 2437 gives 6 and 2484 gives 14. A frequency not in the table gives a
        // negative value from Arrays.binarySearch, not a channel.
        return Arrays.binarySearch(WIFI_CHANNEL_FREQUENCIES, frequency);
    }

    /**
     * Converts a ScanResult object to a WifiConfiguration object.
     *
     * @param result The ScanResult object to convert
     * @param password The password for the wireless network
     * @return A WifiConfiguration object
     */
    public static WifiConfiguration scanResultToWifiConfig(ScanResult result, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtils.convertToQuotedString(result.SSID);
        config.BSSID = result.BSSID;

        switch (WifiUtils.getSecurity(result)) {
            case NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA_PERSONAL:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = toPreSharedKey(password);
                break;
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // A scan result does not tell which WEP authentication the access point uses, so
                // both are allowed. The key always goes in slot 0.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.wepKeys[0] = toWepKey(password);
                break;
        }
        return config;
    }

    /**
     * Converts a QR code scan result to a WifiConfiguration object.
     *
     * @param qrCodeResult The parsed QR code result
     * @return A WifiConfiguration object
     */
    public static WifiConfiguration qrCodeResultToWifiConfig(WifiParsedResult qrCodeResult) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtils.convertToQuotedString(qrCodeResult.getSsid());

        String encryption = qrCodeResult.getNetworkEncryption();
        // Checked with contains, in this order, so a value such as "WPA2" matches the WPA branch.
        // An unmatched value leaves only the SSID set.
        if (encryption.contains(WifiUtils.QR_RESULT_ENCRYPTION_NONE)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (encryption.contains(WifiUtils.QR_RESULT_ENCRYPTION_WPA_PERSONAL)) {
            String psk = qrCodeResult.getPassword();
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = toPreSharedKey(psk);
        } else if (encryption.contains(WifiUtils.QR_RESULT_ENCRYPTION_WEP)) {
            String wepkey = qrCodeResult.getPassword();
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = toWepKey(wepkey);
        }
        return config;
    }

    /**
     * Creates a WifiConfiguration object for manually provisioning a wireless module.
     *
     * @param ssid The SSID of the wireless network
     * @param password The password for the wireless network
     * @return A WifiConfiguration object
     */
    public static WifiConfiguration createManualWifiConfig(String ssid, SecurityMode security,
            String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtils.convertToQuotedString(ssid);

        // WPA_ENTERPRISE has no case here, so for it only the SSID is set.
        switch (security) {
            case NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA_PERSONAL:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = toPreSharedKey(password);
                break;
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.wepKeys[0] = toWepKey(password);
                break;
        }
        return config;
    }
}
