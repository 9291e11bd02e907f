package com.selneren.lib.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unknown elements are ignored, and the version element may be absent, as in
 * &lt;api&gt;&lt;version&gt;1.0.0&lt;/version&gt;&lt;/api&gt;.
 */
@Root(name = "api", strict = false)
public class ApiVersionXml {

    @Element(name = "version", required = false)
    private String version;

    public ApiVersionXml() {
        super();
    }

    public ApiVersion toApiVersion() {
        return new ApiVersion(version);
    }
}
