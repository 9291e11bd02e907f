/*
 * Implements the parsing strategy for XML bodies with the Simple XML framework: each response is
 * read into an XML binding class and then converted to the shared model type, and serialization
 * wraps the model in the binding class before writing it. Any exception the Persister throws,
 * checked or unchecked, is wrapped in ParseException with the original as its cause.
 */
package com.selneren.lib.common.parse;

import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.ApiVersionXml;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.CapabilitiesXml;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.FirmwareInfoXml;
import com.selneren.lib.common.model.SystemIdXml;
import com.selneren.lib.common.model.SystemIdentification;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParseStrategy implements ParseStrategy {

    /**
     * One Persister is shared by every call of this strategy; subclasses can replace it through
     * this protected field.
     */
    protected Serializer mSerializer = new Persister();

    @Override
    public ApiVersion parseApiVersion(String response) throws ParseException {
        ApiVersionXml apiVersionXml = new ApiVersionXml();
        try {
            // read throws for malformed XML or for a document that does not match the binding's
            // annotations.
            apiVersionXml = mSerializer.read(ApiVersionXml.class, response);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
        return apiVersionXml.toApiVersion();
    }

    @Override
    public FirmwareInfo parseFirmwareInfo(String response) throws ParseException {
        FirmwareInfoXml firmwareInfoXml = new FirmwareInfoXml();
        try {
            firmwareInfoXml = mSerializer.read(FirmwareInfoXml.class, response);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
        return firmwareInfoXml.toFirmwareInfo();
    }

    @Override
    public SystemIdentification parseSystemIdentification(String response) throws ParseException {
        SystemIdXml systemIdXml = new SystemIdXml();
        try {
            systemIdXml = mSerializer.read(SystemIdXml.class, response);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
        return systemIdXml.toSystemId();
    }

    @Override
    public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException {
        // The model is wrapped in its XML binding so the Persister writes it using that class's
        // annotations; the StringWriter collects the text that is returned.
        SystemIdXml systemIdXml = new SystemIdXml(systemId);
        StringWriter sWriter = new StringWriter();
        try {
            mSerializer.write(systemIdXml, sWriter);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
        return sWriter.toString();
    }

    @Override
    public Capabilities parseCapabilities(String response) throws ParseException {
        CapabilitiesXml capabilitiesXml = new CapabilitiesXml();
        try {
            capabilitiesXml = mSerializer.read(CapabilitiesXml.class, response);
        } catch (Exception ex) {
            throw new ParseException(ex);
        }
        return capabilitiesXml.toCapabilities();
    }
}
