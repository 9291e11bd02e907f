/*
 * Maps the ap XML element, with optional wireless and ip children, to and from LimitedAp by
 * converting each child through its own Xml class.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ap", strict = false)
public class LimitedApXml {

	@Element(name = "wireless", required = false)
	private WirelessXml wirelessXml;

	@Element(name = "ip", required = false)
	private IpSettingsXml ip;

	public LimitedApXml(){
		
	}
	
	/**
	 * A non-null limap always produces both child objects, even when one of its parts is null; the
	 * ip child then holds only defaults.
	 */
	public LimitedApXml(LimitedAp limap){
		if(limap != null){
			this.ip = new IpSettingsXml(limap.getIp());
			this.wirelessXml = new WirelessXml(limap.getWireless());
		}
	}
	
	public LimitedApXml(WirelessXml wirelessXml, IpSettingsXml ip) {
		this.wirelessXml = wirelessXml;
		this.ip = ip;
	}

	public WirelessXml getWireless() {
		return wirelessXml;
	}

	public void setWireless(WirelessXml wirelessXml) {
		this.wirelessXml = wirelessXml;
	}

	public IpSettingsXml getIp() {
		return ip;
	}

	public void setIp(IpSettingsXml ip) {
		this.ip = ip;
	}

	/**
	 * A child missing from the XML stays null in the result rather than becoming an empty object.
	 */
	public LimitedAp toLimitedAp(){
		LimitedAp limAp = new LimitedAp();
		if(this.wirelessXml != null){
			limAp.setWireless(this.wirelessXml.toWireless());
		}
		
		if(this.ip != null){
			limAp.setIp(this.ip.toIpSettings());
		}
		return limAp;
	}
}
