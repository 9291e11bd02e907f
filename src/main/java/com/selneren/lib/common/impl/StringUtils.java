/*
 * Helpers for case-insensitive substring matching and for turning a JmDNS ServiceInfo into a
 * GSService carrying name, address, port, server name and an optional api TXT value.
 */
package com.selneren.lib.common.impl;

import com.selneren.lib.common.core.GSService;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

public class StringUtils {
    /**
     * Case-insensitive substring test. A non-null string with a null or empty substring array
     * matches, and a null string never matches. For example, "Printer-Lab" matches {"lab"}.
     */
    public static boolean doesStringContainAnyOf(String baseString, String[] arrayOfSubstrings) {
        if (baseString != null && (arrayOfSubstrings == null || arrayOfSubstrings.length < 1)) {
            return true;
        }

        if (baseString == null) {
            return false;
        }

        for (String aSubstring : arrayOfSubstrings) {
            if (baseString.toLowerCase().contains(aSubstring.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    public static GSService extractGSService(ServiceInfo aService) {
        String serviceName = aService.getName();
        int servicePort = aService.getPort();
        String serviceAddress = "";

        // Address preference: the first host address string, then the first InetAddress, then the
        // server name, else the empty string.
        String[] hostAddresses = aService.getHostAddresses();
        if (hostAddresses.length > 0) {
            serviceAddress = hostAddresses[0];
        } else {
            InetAddress[] inetAddresses = aService.getInetAddresses();
            if (inetAddresses.length > 0) {
                serviceAddress = inetAddresses[0].getHostAddress();
            } else {
                // Fall back to the server name
                String serverName = aService.getServer();
                if (serverName != null) {
                    serviceAddress = serverName;
                }
            }
        }
        // Ports of 0 or below become 80, e.g. an unresolved service reporting 0 is stored as "80".
        if (servicePort <= 0) {
            servicePort = 80;  // default to port 80
        }

        serviceAddress = serviceAddress.trim();
        GSService gsService = new GSService(serviceName, serviceAddress, String.valueOf(servicePort));
        gsService.setServerName(aService.getServer());
        String txtRecordApi = aService.getPropertyString("api");
        if (txtRecordApi != null) {
            // A value with no colon is kept whole; ":x" yields the empty string.
            gsService.setApiTxtRecord(txtRecordApi.split(":")[0]);  // Keep only the part before the first colon.

        }
        return gsService;
    }
}
