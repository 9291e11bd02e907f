/*
 * Maps an IpInfo to and from an "ip" element holding one optional "ip_addr" child; toIpInfo wraps
 * the stored address, null if it was absent, in a new IpInfo.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * IP data structure for creating IP xml object.
 */
@Root(name = "ip", strict = false)
public class IpInfoXml
{
	@Element(name = "ip_addr", required = false)
	private String ipAddress;

	/**
	 * A null IpInfo leaves the address null.
	 */
	public IpInfoXml(IpInfo ip)
	{
		if (ip != null)
		{
			ipAddress = ip.getIpAddress();
		}
	}

	public IpInfoXml()
	{
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public IpInfoXml(String ipaddress)
	{
		this.ipAddress = ipaddress;
	}

	public IpInfo toIpInfo()
	{
		return new IpInfo(ipAddress);
	}
}
