/*
 * Declares the conversions between a raw response string and the model types, implemented once per
 * wire format by the XML and JSON strategies, so callers can switch format without changing call
 * sites.
 */
package com.selneren.lib.common.parse;

import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;

public interface ParseStrategy {

    ApiVersion parseApiVersion(String response) throws ParseException;

    FirmwareInfo parseFirmwareInfo(String response) throws ParseException;

    SystemIdentification parseSystemIdentification(String response) throws ParseException;

    String serializeSystemIdentification(SystemIdentification systemId) throws ParseException;

    Capabilities parseCapabilities(String response) throws ParseException;
}
