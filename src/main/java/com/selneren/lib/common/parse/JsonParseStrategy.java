/*
 * Implements the parsing strategy for JSON bodies by handing each response string to one shared
 * Gson instance, which maps it straight onto the model class, and serializes a system
 * identification back to JSON the same way.
 */
package com.selneren.lib.common.parse;

import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;
import com.google.gson.Gson;

public class JsonParseStrategy implements ParseStrategy {

    /**
     * Gson instances are thread-safe, so this one serves every call; subclasses can reach it
     * through this protected field.
     */
    protected final Gson mGson = new Gson();

    @Override
    public ApiVersion parseApiVersion(String response) throws ParseException {
        return mGson.fromJson(response, ApiVersion.class);
    }

    @Override
    public FirmwareInfo parseFirmwareInfo(String response) throws ParseException {
        return mGson.fromJson(response, FirmwareInfo.class);
    }

    @Override
    public SystemIdentification parseSystemIdentification(String response) throws ParseException {
        return mGson.fromJson(response, SystemIdentification.class);
    }

    @Override
    public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException {
        return mGson.toJson(systemId, SystemIdentification.class);
    }

    @Override
    public Capabilities parseCapabilities(String response) throws ParseException {
        return mGson.fromJson(response, Capabilities.class);
    }

}
