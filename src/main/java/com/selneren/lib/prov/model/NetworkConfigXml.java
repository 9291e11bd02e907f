/*
 * Maps the network XML element to and from NetworkConfig, converting each nested part through its
 * own Xml class. The regulatory domain is kept here as plain text and becomes a RegulatoryDomain
 * only in toNetworkConfig.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "network", strict = false)
public class NetworkConfigXml {

	@Element(name = "ip", required = false)
	private IpInfoXml ipinfoXml;

	@Element(name = "mode", required = false)
	private String mode;

	@Element(name = "mac_addr", required = false)
	private String macaddress;
	
	@Element(name = "reg_domain", required = false)
	private String regDomain;

	@Element(name = "client", required = false)
	private ClientXml clientXml;

	@Element(name = "ap", required = false)
	private LimitedApXml limitedApXml;


	/**
	 * Constructor that Initializes the NetworkConfig object
	 */
	public NetworkConfigXml() {
	}
	
	/**
	 * A non-null config always gets ip, client and ap child objects, even when the matching part
	 * is null. The MAC address and mode are copied unchanged.
	 */
	public NetworkConfigXml(NetworkConfig networkConfig){
		if(networkConfig != null){
			this.ipinfoXml = new IpInfoXml(networkConfig.getIpinfo());
			this.clientXml = new ClientXml(networkConfig.getClient());
			this.limitedApXml = new LimitedApXml(networkConfig.getLimitedAp());
			this.macaddress = networkConfig.getMacaddress();
			this.mode = networkConfig.getMode();

            // Copies only a set domain; a null one leaves regDomain null.
            RegulatoryDomain rDomain = networkConfig.getRegDomain();
            if(rDomain!=null){
                this.regDomain = rDomain.domain();
            }

		}
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public ClientXml getClient() {
		return clientXml;
	}

	public void setClient(ClientXml client) {
		this.clientXml = client;
	}

	public LimitedApXml getLimitedAp() {
		return limitedApXml;
	}

	public void setLimitedAp(LimitedApXml limitedApXml) {
		this.limitedApXml = limitedApXml;
	}

	public IpInfoXml getIpinfo() {
		return ipinfoXml;
	}

	public void setIpinfo(IpInfoXml ipinfo) {
		this.ipinfoXml = ipinfo;
	}

	public String getMacaddress() {
		return macaddress;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

    public String getRegDomain(){return regDomain;}

	public void setRegDomain(String domain){
		this.regDomain=domain;
	}

	/**
	 * Nested parts missing from the XML stay null, but the domain is always set because
	 * getByDomain maps null or unmatched text to UNKNOWN. For example, "ETSI" becomes ETSI and a
	 * missing element becomes UNKNOWN.
	 */
	public NetworkConfig toNetworkConfig(){
		NetworkConfig nw = new NetworkConfig();
		if(this.clientXml != null){
			nw.setClient(this.clientXml.toClient());
		}
		if(this.ipinfoXml != null){
			nw.setIpinfo(this.ipinfoXml.toIpInfo());
		}
		if(limitedApXml != null){
			nw.setLimitedAp(this.limitedApXml.toLimitedAp());
		}
		nw.setMacaddress(this.macaddress);
		nw.setMode(this.mode);
		nw.setRegDomain(RegulatoryDomain.getByDomain(this.regDomain));
		return nw;
	}
}
