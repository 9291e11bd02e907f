/*
 * Maps a Client to and from the "client" element with optional "ip" and "wireless" children,
 * delegating each part to IpSettingsXml and WirelessXml.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Client settings xml structure for creating xml object.
 */
@Root(name = "client", strict = false)
public class ClientXml
{
	@Element(name = "ip", required = false)
	private IpSettingsXml ipXml;

	@Element(name = "wireless", required = false)
	private WirelessXml wirelessXml;

	public ClientXml()
	{
	}

	public ClientXml(Client client)
	{
		// A null client leaves both children null; otherwise both wrappers are built even if a
		// part of the client is null, and handling that is left to their constructors.
		if (client != null)
		{
			ipXml = new IpSettingsXml(client.getIpSettings());
			wirelessXml = new WirelessXml(client.getWireless());
		}
	}

	public ClientXml(WirelessXml wirelessXml, IpSettingsXml ip)
	{
		this.wirelessXml = wirelessXml;
		this.ipXml = ip;
	}

	public WirelessXml getWireless()
	{
		return wirelessXml;
	}

	public void setWireless(WirelessXml wirelessXml)
	{
		this.wirelessXml = wirelessXml;
	}

	public IpSettingsXml getIp()
	{
		return ipXml;
	}

	public void setIp(IpSettingsXml ip)
	{
		this.ipXml = ip;
	}

	/**
	 * Only the children that are present are converted, so a missing element leaves that part of
	 * the Client as its constructor set it.
	 */
	public Client toClient()
	{
		Client client = new Client();
		if (ipXml != null)
		{
			client.setIpSettings(ipXml.toIpSettings());
		}
		if (wirelessXml != null)
		{
			client.setWireless(wirelessXml.toWireless());
		}
		return client;
	}

}
