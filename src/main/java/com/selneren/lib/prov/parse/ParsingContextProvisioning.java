/*
 * Gives provisioning code one entry point for reading responses and writing requests in either XML
 * or JSON. Each method asks the inherited content-type checks which format is in force, trying XML
 * first and then JSON. It hands the string or object to the matching strategy and returns that
 * strategy's result unchanged. If neither check passes, the method throws ParseException, so the
 * content type must be set on the context before any call. The two strategies are created once in
 * the constructor and reused by every call.
 */
package com.selneren.lib.prov.parse;

import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.ParsingContext;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;

/**
 * ParsingContext dealing with Provisioning
 *
 */
public class ParsingContextProvisioning extends  ParsingContext {
	
	/**
	 * Used whenever isXmlContentType is true, which is checked before JSON.
	 */
	private XmlParseStrategyProvisioning xmlParseStrategy  ;
	/**
	 * Used only when the XML check fails and isJsonContentType is true.
	 */
	private JsonParseStrategyProvisioning jsonParseStrategy;
	
	/**
	 * Builds both strategies up front, so switching content type between calls needs no new
	 * objects.
	 */
	public ParsingContextProvisioning() {
		super();
		 xmlParseStrategy = new XmlParseStrategyProvisioning() ;
		 jsonParseStrategy = new JsonParseStrategyProvisioning();
	}

	/**
	 * Parses the response of an AP scan string.
	 * 
	 * @param response The server response
	 * @return ApList object from the response 
	 * @throws ParseException
	 */
	public ApList parseApList(String response) throws ParseException {
		// The null start is always either replaced or bypassed by the throw, so null is returned
		// only if the strategy itself returns null.
		ApList apList = null;
		// XML is tested first, so if both checks were ever true the XML strategy would win.
		if(isXmlContentType()) {
			apList = this.xmlParseStrategy.parseApList(response);
		}
		else if (isJsonContentType()) {
			apList = this.jsonParseStrategy.parseApList(response);
		}else {
            // Reached when neither format check passes; the response is never looked at.
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return apList ;
	}
	
	/**
	 * Parses the response of a Httpd string.
	 * 
	 * @param response The server response
	 * @return Httpd object from the response 
	 * @throws ParseException
	 */
	public Httpd parseHttpd(String response) throws ParseException {
		Httpd httpd = null;
		if(isXmlContentType()) {
			httpd = this.xmlParseStrategy.parseHttpd(response);
		}
		else if (isJsonContentType()) {
			httpd = this.jsonParseStrategy.parseHttpd(response);
		}else {
			 throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return httpd ;
	}
	
	/**
	 * Returns the serialized format of Httpd object
	 * @param httpd - Httpd  
	 * @return Httpd serialized as string
	 * @throws ParseException
	 */
	public String serializeHttpd(Httpd httpd) throws ParseException {
		// Serializing follows the same XML-then-JSON choice as parsing, so a context set to XML
		// both reads and writes XML.
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeHttpd(httpd);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeHttpd(httpd);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}
	
	/**
	 * Same dispatch as parseHttpd, here for the network configuration.
	 */
	public NetworkConfig parseNetwork(String response) throws ParseException{
		NetworkConfig networkConfig = null;
		if(isXmlContentType()) {
			networkConfig = this.xmlParseStrategy.parseNetwork(response);
		}
		else if (isJsonContentType()) {
			networkConfig = this.jsonParseStrategy.parseNetwork(response);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return networkConfig ;
	}

	/**
	 * Writes a NetworkConfig in the context's current format; a ParseException from either
	 * strategy passes through.
	 */
	public String serializeNetwork(NetworkConfig networkConfig) throws ParseException {
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeNetwork(networkConfig);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeNetwork(networkConfig);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}

	/**
	 * Parses the response of a WPS config  string.
	 * 
	 * @param response The server response
	 * @return Wps object from the response 
	 * @throws ParseException
	 */
	public Wps parseWps(String response) throws ParseException {
		// The chosen strategy builds the Wps, and this method adds nothing to its result.
		Wps wps_config = null;
		if(isXmlContentType()) {
			wps_config = this.xmlParseStrategy.parseWps(response);
		}
		else if (isJsonContentType()) {
			wps_config = this.jsonParseStrategy.parseWps(response);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return wps_config ;
	}
	
	/**
	 * Returns the serialized format of Wps object
	 * @param wps_config - Wireless Protected Setup Config
	 * @return Wps serialized as string
	 */
	public String serializeWps(Wps wps_config) throws ParseException {
		// WPS requests are written in the same format the context parses, chosen at call time.
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeWps(wps_config);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeWps(wps_config);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}
	
	/**
	 * Overrides the common ParsingContext version so system identification goes through the
	 * provisioning strategies.
	 */
	@Override
	public SystemIdentification parseSystemIdentification(String response)
			throws ParseException {
		SystemIdentification systemId = null;
		if(isXmlContentType()) {
			systemId = this.xmlParseStrategy.parseSystemIdentification(response);
		}
		else if (isJsonContentType()) {
			systemId = this.jsonParseStrategy.parseSystemIdentification(response);
		}else {
			throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return systemId ;
	}

	/**
	 * Not an override; ParsingContext itself has no UTC time parser.
	 */
	public UtcTime parseUtcTime(String response) throws ParseException {
		// Both strategies expose parseUtcTime through ParseStrategyProvisioning, so either branch
		// can serve it.
		UtcTime utcTime = null;
		if(isXmlContentType()) {
			utcTime = this.xmlParseStrategy.parseUtcTime(response);
		}
		else if (isJsonContentType()) {
			utcTime = this.jsonParseStrategy.parseUtcTime(response);
		}else {
			throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return utcTime ;
	}

	/**
	 * Paired override of the common serializer, routed the same way as parseSystemIdentification.
	 */
	@Override
	public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException {
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeSystemIdentification(systemId);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeSystemIdentification(systemId);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}
	/**
	 * Writes UtcTime in the context's format. The declared ParseException covers both the
	 * strategy's errors and the unsupported-type throw.
	 */
	public String serializeUtcTime(UtcTime utcTime) throws ParseException {
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeUtcTime(utcTime);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeUtcTime(utcTime);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}

	/**
	 * Scan parameters are read with the same XML-first rule.
	 */
	public ScanParams parseScanParams(String response) throws ParseException{
		ScanParams params = null;
		if(isXmlContentType()) {
			params = this.xmlParseStrategy.parseScanParams(response);
		}
		else if (isJsonContentType()) {
			params = this.jsonParseStrategy.parseScanParams(response);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return params;
	}

	/**
	 * Counterpart of parseScanParams for outgoing scan parameters.
	 */
	public String serializeScanParams(ScanParams params) throws ParseException {
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeScanParams(params);
		}
		else if (isJsonContentType()) {
			rv = this.jsonParseStrategy.serializeScanParams(params);
		}else {
            throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}

	/**
	 * Verification responses are read through the same XML-then-JSON test, and the strategy's
	 * result, including null, is returned as is.
	 */
	public Verification parseVerify(String response) throws ParseException{
		Verification verifyConfig = null;
		if(isXmlContentType()) {
			verifyConfig = this.xmlParseStrategy.parseVerify(response);
		}
		else if (isJsonContentType()) {
			verifyConfig = this.jsonParseStrategy.parseVerify(response);
		}else {
			throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return verifyConfig ;
	}

	/**
	 * Same dispatch as serializeNetwork, for a Verification.
	 */
	public String serializeVerify(Verification verifyConfig) throws ParseException {
		String rv = null;
		if(isXmlContentType()) {
			rv = this.xmlParseStrategy.serializeVerify(verifyConfig);
		}
		else if (isJsonContentType()) {
			// JSON branch, taken only when the content is not XML.
			rv = this.jsonParseStrategy.serializeVerify(verifyConfig);
		}else {
			throw new ParseException("Invalid Content type. Only XML and JSON are supported");
		}
		return rv ;
	}

}
