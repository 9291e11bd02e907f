/*
 * Converts provisioning model objects to and from XML text. Each parse method reads the response
 * string into the matching XML-mapped class through the inherited mSerializer, then calls that
 * class's conversion method to get the model. Each serialize method wraps the model in the
 * XML-mapped class and writes it into a StringWriter. Any exception thrown by the serializer is
 * rethrown as ParseException, so callers handle one checked type. The access point list can only
 * be parsed; every other type here can be both parsed and serialized.
 */
package com.selneren.lib.prov.parse;

import com.selneren.lib.common.model.SystemIdXml;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.XmlParseStrategy;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.ApListXml;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.HttpdXml;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.NetworkConfigXml;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.ScanParamsXml;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.UtcTimeXml;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.VerificationXml;
import com.selneren.lib.prov.model.Wps;
import com.selneren.lib.prov.model.WpsXml;

import java.io.StringWriter;

/**
 * mSerializer comes from XmlParseStrategy; this subclass adds only the provisioning types that
 * ParseStrategyProvisioning requires.
 */
public class XmlParseStrategyProvisioning extends XmlParseStrategy implements ParseStrategyProvisioning {
	
	@Override
	public ApList parseApList(String response) throws ParseException {
		// The result of read replaces this default instance. If read fails, the method throws
		// before any conversion, so a parse failure is never turned into a model built from this
		// default.
		ApListXml apListXml = new ApListXml();
		try {
			apListXml = mSerializer.read(ApListXml.class, response);
		} catch (Exception e) {
			// Catching Exception also wraps runtime errors from read, so malformed or mismatched
			// XML reaches the caller only as a ParseException wrapping the original exception.
			throw new ParseException(e);
		}
		// Conversion runs outside the try, so an exception thrown by toApList reaches the caller
		// unwrapped.
		return apListXml.toApList();
	}
	
	@Override
	public Httpd parseHttpd(String response) throws ParseException {
		HttpdXml httpdXml = new HttpdXml();
		try {
			httpdXml = mSerializer.read(HttpdXml.class, response);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return httpdXml.toHttpd();
	}
	
	@Override
	public String serializeHttpd(Httpd httpd) throws ParseException {
		HttpdXml httpdXml = new HttpdXml(httpd);
		// Output is collected in memory, and a failed write throws before toString, so partial XML
		// is never returned.
		StringWriter writer = new StringWriter();
		try {
			mSerializer.write(httpdXml, writer);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return writer.toString();
	}
	
	@Override
	public NetworkConfig parseNetwork(String response)
	  throws ParseException {
		NetworkConfigXml nwXml = new NetworkConfigXml();
		try {
			nwXml = mSerializer.read(NetworkConfigXml.class, response);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		
		
		return nwXml.toNetworkConfig();
	}
	
	@Override
	public String serializeNetwork(NetworkConfig networkConfig)
	  throws ParseException {
		NetworkConfigXml nwXml = new NetworkConfigXml(networkConfig);
		StringWriter writer = new StringWriter();
		try {
			mSerializer.write(nwXml, writer);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return writer.toString();
	}

	@Override
	public Wps parseWps(String response) throws ParseException {
		WpsXml wpsXml = new WpsXml();
		try {
			wpsXml = mSerializer.read(WpsXml.class, response);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return wpsXml.toWps();
	}
	
	@Override
	public String serializeWps(Wps wps) throws ParseException {
		WpsXml wpsXml = new WpsXml(wps);
		StringWriter writer = new StringWriter();
		try {
			mSerializer.write(wpsXml, writer);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return writer.toString();
	}
	
	@Override
	public SystemIdentification parseSystemIdentification(String response)
			throws ParseException {
		SystemIdXml sysIdXml = new SystemIdXml();
		try {
			sysIdXml = mSerializer.read(SystemIdXml.class, response);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		// SystemIdXml comes from the common model package rather than the provisioning one, unlike
		// the other XML classes here.
		return sysIdXml.toSystemId();
	}
	
	
	
	 @Override
	public UtcTime parseUtcTime(String response ) throws ParseException
	 {
		 UtcTimeXml utcTimeXml = new UtcTimeXml();
		try {
			utcTimeXml = mSerializer.read(UtcTimeXml.class, response);
		} catch (Exception e) {
			throw new ParseException(e);
		}
		 return utcTimeXml.toUtcTime();
	 }
	 
	 @Override 
	 public String serializeUtcTime( UtcTime utcTime) throws ParseException {
		 UtcTimeXml utctimeXml = new UtcTimeXml(utcTime);
		 StringWriter writer = new StringWriter();
		 try {
			 // Each call creates its own writer, so concurrent serialize calls do not share an
			 // output buffer.
			 mSerializer.write(utctimeXml, writer );
		 } catch (Exception e) {
			 throw new ParseException(e);
		 }
		 return writer.toString();
		 
	 }
	
	@Override
	public String serializeSystemIdentification (SystemIdentification systemId) throws ParseException{
		SystemIdXml sysIdXml  = new SystemIdXml(systemId);
		StringWriter writer = new StringWriter();
		try {
			mSerializer.write(sysIdXml, writer);
		} catch (Exception e) {
			 throw new ParseException(e);
		}
		return writer.toString();
	}
	
    @Override
    public ScanParams parseScanParams(String response) throws ParseException {
        ScanParamsXml spXml = new ScanParamsXml();
        try {
            spXml = mSerializer.read(ScanParamsXml.class ,response);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return spXml.toScanParams();
    }


    @Override
    public String serializeScanParams( ScanParams params) throws ParseException {
        ScanParamsXml spXml = new ScanParamsXml(params);
        StringWriter writer = new StringWriter();
        try {
            mSerializer.write(spXml, writer);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return writer.toString();
    }
    
    @Override
    public Verification parseVerify(String response) throws ParseException {
        VerificationXml verifyXml = new VerificationXml();
        try {
            verifyXml = mSerializer.read(VerificationXml.class, response);
        } catch (Exception e) {
            // Verification responses fail the same way as every other type, so one catch of
            // ParseException covers all parse methods.
            throw new ParseException(e);
        }
        return verifyXml.toVerification();
    }
    
    @Override
    public String serializeVerify(Verification verifyConfig) throws ParseException {
        VerificationXml verifyXml = new VerificationXml(verifyConfig);
        StringWriter writer = new StringWriter();
        try {
            mSerializer.write(verifyXml, writer);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // The returned string is exactly what the serializer wrote, with nothing added or trimmed.
        return writer.toString();
    }
}
