/*
 * Chooses between the XML and JSON strategies by the stored content type and forwards each parse
 * or serialize call to the chosen one. Callers set the content type before parsing, and the same
 * rule picks the format for every method. A null content type selects XML, and any other type that
 * names neither format makes each method throw ParseException.
 */
package com.selneren.lib.common.parse;

import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;

public class ParsingContext {

    /**
     * Matched by substring, so a value such as "application/json; charset=utf-8" still selects
     * JSON.
     */
    protected String contentType;
    /**
     * Both strategies are created once per context and reused for every call.
     */
    private XmlParseStrategy xmlParseStrategy = new XmlParseStrategy();
    private JsonParseStrategy jsonParseStrategy = new JsonParseStrategy();

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() { return contentType; }

    /**
     * Example: with content type "text/xml" the XML strategy handles the call; with "text/plain"
     * neither check matches and a ParseException is thrown.
     */
    public ApiVersion parseApiVersion(String response) throws ParseException {
        ApiVersion apiVersion = null;

        if (isXmlContentType()) {
            apiVersion = xmlParseStrategy.parseApiVersion(response);
        } else if (isJsonContentType()) {
            apiVersion = jsonParseStrategy.parseApiVersion(response);
        } else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
        }
        return apiVersion;
    }

    public FirmwareInfo parseFirmwareInfo(String response) throws ParseException {
        FirmwareInfo firmwareInfo = null;

        if (isXmlContentType()) {
            firmwareInfo = xmlParseStrategy.parseFirmwareInfo(response);
        } else if (isJsonContentType()) {
            firmwareInfo = jsonParseStrategy.parseFirmwareInfo(response);
        } else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
        }
        return firmwareInfo;
    }

    /**
     * XML is the default: a null content type counts as XML, which is why this check runs first
     * and isJsonContentType is never reached with null.
     */
    protected boolean isXmlContentType() {
        return ((contentType == null) || contentType.contains("text/xml") || contentType.contains("application/xml"));
    }

    /**
     * Only called after isXmlContentType returned false, so contentType is non-null here.
     */
    protected boolean isJsonContentType() {
        return (contentType.contains("text/json") || contentType.contains("application/json"));
    }

    public SystemIdentification parseSystemIdentification(String response) throws ParseException {
        SystemIdentification systemIdentification = null;

        if (isXmlContentType()) {
            systemIdentification = xmlParseStrategy.parseSystemIdentification(response);
        } else if (isJsonContentType()) {
            systemIdentification = jsonParseStrategy.parseSystemIdentification(response);
        } else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
        }
        return systemIdentification;
    }

    /**
     * Serializing follows the same content-type rule, so the output format matches the format the
     * context would parse.
     */
    public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException {
        String serialized = null;

        if (isXmlContentType()) {
            serialized = xmlParseStrategy.serializeSystemIdentification(systemId);
        } else if (isJsonContentType()) {
            serialized = jsonParseStrategy.serializeSystemIdentification(systemId);
        } else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
        }
        return serialized;
    }

    public Capabilities parseCapabilities(String response) throws ParseException {
        Capabilities capabilities = null;

        if (isXmlContentType()) {
            capabilities = xmlParseStrategy.parseCapabilities(response);
        } else if (isJsonContentType()) {
            capabilities = jsonParseStrategy.parseCapabilities(response);
        } else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
        }
        return capabilities;
    }
}
