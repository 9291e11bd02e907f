/*
 * JSON side of the provisioning parse strategy. Each parse method passes the response and a target
 * class to the inherited mGson converter's fromJson, and each serialize method calls toJson with
 * the declared class. No checks or conversions are added here, so whatever the converter returns
 * or throws reaches the caller unchanged. ParsingContextProvisioning picks this class when the
 * content type is JSON.
 */
package com.selneren.lib.prov.parse;

import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.parse.JsonParseStrategy;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;

/**
 * Json Parse strategy for Provisioning model objects
 *
 */
public class JsonParseStrategyProvisioning extends JsonParseStrategy
		implements ParseStrategyProvisioning {
	
	
	/**
	 * Holds no state of its own; the mGson it uses comes from JsonParseStrategy.
	 */
	public JsonParseStrategyProvisioning() {
		super();
	}


	@Override
	public ApList parseApList(String response) {
		// Maps the response straight onto ApList. It drops the interface's declared
		// ParseException, which an override may do.
		return this.mGson.fromJson(response, ApList.class);
	}

	@Override
	public Httpd parseHttpd(String response) {
		return this.mGson.fromJson(response, Httpd.class);
	}

	@Override
	public String serializeHttpd(Httpd httpd) throws ParseException {
		// Passing Httpd.class fixes the type used for output instead of leaving it to the object's
		// runtime class.
		return this.mGson.toJson(httpd, Httpd.class);
	}

	@Override
	public NetworkConfig parseNetwork(String response) throws ParseException {
		return this.mGson.fromJson(response, NetworkConfig.class);
	}

	@Override
	public String serializeNetwork(NetworkConfig networkConfig) throws ParseException {
		return this.mGson.toJson(networkConfig, NetworkConfig.class);
	}

	@Override
	public Wps parseWps(String response) throws ParseException {
		// WPS JSON maps onto the Wps model directly, with no intermediate XML-style class as on
		// the XML side.
		return this.mGson.fromJson(response, Wps.class);
	}

	@Override
	public String serializeWps(Wps wps) throws ParseException {
		return this.mGson.toJson(wps, Wps.class);
	}

	@Override
	public SystemIdentification parseSystemIdentification(String response)
			throws ParseException {
		return this.mGson.fromJson(response, SystemIdentification.class);
	}

	@Override
	public UtcTime parseUtcTime(String response)throws ParseException  {
		return this.mGson.fromJson(response, UtcTime.class);
	}

	@Override
	public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException {
		return this.mGson.toJson(systemId, SystemIdentification.class);
	}

	@Override
	public ScanParams parseScanParams(String response) throws ParseException {
		return this.mGson.fromJson(response, ScanParams.class);
	}

	@Override
	public String serializeScanParams(ScanParams params) throws ParseException {
		return this.mGson.toJson(params, ScanParams.class);
	}

	@Override
	public String serializeUtcTime(UtcTime utcTime) throws ParseException {
		return this.mGson.toJson(utcTime, UtcTime.class);
	}

	@Override
	public String serializeVerify(Verification verifyConfig) throws ParseException {
		return this.mGson.toJson(verifyConfig, Verification.class);
	}

	@Override
	public Verification parseVerify(String response) throws ParseException {
		return this.mGson.fromJson(response, Verification.class);
	}
}
