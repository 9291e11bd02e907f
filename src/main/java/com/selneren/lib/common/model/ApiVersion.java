package com.selneren.lib.common.model;

/**
 * The API version string the device reports, such as "1.0.0". ApiVersionXml fills it from XML.
 */
public class ApiVersion implements IGetResponseData {
    private String version;

    public ApiVersion() {
        super();
    }

    ApiVersion(String version) {
        super();
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
