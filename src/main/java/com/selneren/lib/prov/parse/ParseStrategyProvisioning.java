package com.selneren.lib.prov.parse;

import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.ParseStrategy;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;

/**
 * Interface that declares methods for parsing and serializing responses and requests
 * for provisioning API
 * 
 */
public interface ParseStrategyProvisioning extends ParseStrategy {
	
	
	/**
	 * Parses the response from Get AP Scan. call
	 * 
	 * @param response Back the response as String
	 * @return Scan Results
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public ApList parseApList(String response) throws ParseException;;

	
	/**
	 * Parses the response from Get Httpd call
	 * 
	 * @param response Back the response as String
	 * @return Http Configuration 
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public Httpd parseHttpd(String response) throws ParseException;;

	/**
	 * Returns the serialized format of Httpd object
	 * @param httpd - Http Configurations
	 * @return Http Configurations serialized as string
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public String serializeHttpd(Httpd httpd) throws ParseException;

	/**
	 * Parses the response from Network Call
	 * 
	 * @param response Back the response as String
	 * @return Network Configuration
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public NetworkConfig parseNetwork(String response) throws ParseException;
	
	/**
	 * Returns the serialized format of NetworkConfig object
	 * @param networkConfig - Network Configurations
	 * @return Network Configurations serialized as string
	 */
	public String serializeNetwork(NetworkConfig networkConfig) throws ParseException;
	
	/**
	 * Parses the response from WPS Call
	 * 
	 * @param response Back the response as String
	 * @return WPS Configuration
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public Wps parseWps(String response) throws ParseException;;
	
	/**
	 * Returns the serialized format of Wps object
	 * @param wps_config - Wps Configurations
	 * @return Wps Configurations serialized as string
	 */
	public String serializeWps(Wps wps_config) throws ParseException;
	
	/**
	 * Parses the response from system/identification Call
	 * 
	 * @param response Back the response as String
	 * @return System Identification
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	@Override
	public SystemIdentification parseSystemIdentification(String response) throws ParseException;

	/**
	 * Parses the response from system/utc_time Call
	 *
	 * @param response Back the response as String
	 * @return UTC Time
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public UtcTime parseUtcTime(String response) throws ParseException;

	/**
	 * Returns the serialized format of SystemIdentification object
	 * @param systemId - SystemIdentification  
	 * @return SystemIdentification serialized as string 
	 */
	@Override
	public String serializeSystemIdentification(SystemIdentification systemId) throws ParseException;
	
	/**
	 * Parses the response from Scan Parameters Call
	 * 
	 * @param response Back the response as String
	 * @return Scan Parameters
	 * @throws ParseException Thrown if there is a parsing failure
	 */
	public ScanParams parseScanParams(String response) throws ParseException;

	/**
	 * Returns the serialized format of ScanParameters object
	 * @param params - ScanParams
	 * @return ScanParams serialized as string 
	 */
	public String serializeScanParams(ScanParams params) throws ParseException;
	
	/**
	 * Returns the serialized format of UtcTime object
	 * @param utcTime - UtcTime
	 * @return UtcTime serialized as string
	 */
	public String serializeUtcTime(UtcTime utcTime) throws ParseException;

	
	/**
	 * Returns the serialized format of Verification object
	 * @param verifyConfig - Verification
	 * @return Verification serialized as string
	 */
	public String serializeVerify(Verification verifyConfig) throws ParseException;
	
	
	/**
	 * Parses the response of a Verification string.
	 * 
	 * @param response The server response
	 * @return Verification object from the response
	 * @throws ParseException
	 */
	public Verification parseVerify(String response) throws ParseException;
	
}
