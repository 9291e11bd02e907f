package com.selneren.app.provisioning;

import java.util.regex.Pattern;

/**
 * Constants shared by the app's screens and services.
 */
public class Constants {

    /**
     * Patterns for the batch services' discovery; the same ones the application uses.
     */
    public static final String[] DISCOVERY_SEARCH_STRINGS = ProvisioningApplication.DISCOVERY_SEARCH_PATTERNS;

    /**
     * A dotted IPv4 address, each of the four numbers 0-255; the library's rule.
     */
    public static final Pattern IP_ADDRESS = com.selneren.lib.common.impl.Constants.IP_ADDRESS;

    /**
     * Intent extra with the EAP type chosen in the client settings; read by EapCertUploadActivity.
     */
    public static final String EAP_TYPE = "com.selneren.app.provisioning.EAP_TYPE";

    /**
     * EAP type that needs the client certificate and key as well as the CA root certificate.
     */
    public static final String EAP_TYPE_TLS = "EAP-TLS";

    private Constants() {
    }
}
