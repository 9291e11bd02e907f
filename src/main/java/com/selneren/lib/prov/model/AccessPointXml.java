/*
 * Maps an AccessPoint to and from the "ap" element used with the Simple XML framework. The copy
 * constructor fills the fields from the model and stores its enums as their strings. toAccessPoint
 * rebuilds a model, parsing those strings back through the enums' lookup methods. strict=false
 * lets unknown child elements be skipped, and required=false lets any element be absent.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Access point XML set for creating xml object.
 */
@Root(name = "ap", strict = false)
public class AccessPointXml
{

	@Element(required = false)
	private int channel;

	@Element(required = false)
	private int index;

	@Element(required = false)
	private int rssi;

	@Element(required = false)
	private String ssid;

	@Element(name = "band", required = false)
	private String band;

	@Element(name = "nw_type", required = false)
	private String networkType;

	@Element(required = false)
	private String security;

	public AccessPointXml()
	{
	}

	public AccessPointXml(AccessPoint accessPoint)
	{
		if (accessPoint != null)
		{
			channel = accessPoint.getChannel();
			index = accessPoint.getIndex();
			// Stored with its sign flipped, so a model value of -65 is written as 65;
			// toAccessPoint flips it back.
			rssi = -1 * accessPoint.getRssi();
			ssid = accessPoint.getSsid();
			band = accessPoint.getBandType();
			NetworkType nwType = accessPoint.getNetworkType();
			// A null network type or security leaves the field null rather than failing.
			if (nwType != null) {networkType = nwType.type();}
			SecurityMode sec = accessPoint.getSecurity();
			if (sec != null) {security = sec.mode();}
		}
	}

	public String getNetworkType()
	{
		return networkType;
	}

	public int getIndex()
	{
		return index;
	}

	public int getRssi()
	{
		return rssi;
	}

	public String getSecurity()
	{
		return security;
	}

	public String getSsid()
	{
		return ssid;
	}

	public int getChannel()
	{
		return channel;
	}

	public String getBand()
	{
		return band;
	}

	public AccessPoint toAccessPoint()
	{
		AccessPoint accessPoint = new AccessPoint();
		accessPoint.setChannel(channel);
		accessPoint.setIndex(index);
		// rssi is negated here, so 65 in the XML becomes -65. The constructor negates it back.
		accessPoint.setRssi(-1 * rssi);
		accessPoint.setSsid(ssid);
		accessPoint.setBandType(band);
		accessPoint.setNetworkType(NetworkType.getByType(networkType));
		// A missing security element arrives as null, which getByMode turns into UNKNOWN.
		accessPoint.setSecurity(SecurityMode.getByMode(security));
		return accessPoint;
	}
}
