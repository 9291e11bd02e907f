/*
 * Maps IP settings to and from an XML element named ip using Simple XML annotations, and converts
 * between that form and IpSettings. The root is non-strict and every element is optional, so
 * unknown elements are skipped and missing ones leave the field at its default. The copy
 * constructor and toIpSettings move the same ten values in opposite directions, so a field added
 * to one should be added to both.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ip", strict = false)
public class IpSettingsXml {

	@Element(name = "ip_type", required = false)
	private String ipType;

	@Element(name = "ip_addr", required = false)
	private String ipAddress;

	@Element(name = "subnetmask", required = false)
	private String subnetMask;

	@Element(name = "dns_addr", required = false)
	private String dnsAddress;

	@Element(name = "gateway", required = false)
	private String gateway;

	/**
	 * Primitive fields cannot be null: when the element is absent, the flag stays false and the
	 * address count stays 0.
	 */
	@Element(name = "dhcp_server_enable", required = false)
	private boolean dhcpServerEnable;

	@Element(name = "dns_server_enable", required = false)
	private boolean dnsServerEnable;

	@Element(name = "dhcp_start_addr", required = false)
	private String dhcpStartAddr;

	@Element(name = "dhcp_num_addrs", required = false)
	private int dhcpNumAddresses;

	@Element(name = "dns_domain", required = false)
	private String dnsDomain;

	public IpSettingsXml(String ipType) {
		this.ipType = ipType;
	}

	public IpSettingsXml(){
		
	}
	
	/**
	 * A null argument gives an object with every field at its default instead of throwing, so
	 * callers can wrap an unset IpSettings without checking it first.
	 */
	public IpSettingsXml(IpSettings ipSettings){
		if(ipSettings != null){
			this.dhcpNumAddresses = ipSettings.getDhcpNumAddresses();
			this.dhcpServerEnable = ipSettings.isDhcpServerEnable();
			this.dhcpStartAddr = ipSettings.getDhcpStartAddr();
			this.dnsAddress = ipSettings.getDnsAddress();
			this.dnsDomain = ipSettings.getDnsDomain();
			this.dnsServerEnable = ipSettings.isDnsServerEnable();
			this.gateway = ipSettings.getGateway();
			this.ipAddress = ipSettings.getIpAddress();
			this.ipType = ipSettings.getIpType();
			this.subnetMask = ipSettings.getSubnetMask();
		}
	}
	
	
	
	public String getIpType() {
		return ipType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public String getDnsAddress() {
		return dnsAddress;
	}

	public String getGateway() {
		return gateway;
	}

	public boolean isDhcpServerEnable() {
		return dhcpServerEnable;
	}

	public boolean isDnsServerEnable() {
		return dnsServerEnable;
	}

	public String getDhcpStartAddr() {
		return dhcpStartAddr;
	}

	public int getDhcpNumAddresses() {
		return dhcpNumAddresses;
	}

	public String getDnsDomain() {
		return dnsDomain;
	}
	
	
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public void setDnsAddress(String dnsAddress) {
		this.dnsAddress = dnsAddress;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public void setDhcpServerEnable(boolean dhcpServerEnable) {
		this.dhcpServerEnable = dhcpServerEnable;
	}

	public void setDnsServerEnable(boolean dnsServerEnable) {
		this.dnsServerEnable = dnsServerEnable;
	}

	public void setDhcpStartAddr(String dhcpStartAddr) {
		this.dhcpStartAddr = dhcpStartAddr;
	}

	public void setDhcpNumAddresses(int dhcpNumAddresses) {
		this.dhcpNumAddresses = dhcpNumAddresses;
	}

	public void setDnsDomain(String dnsDomain) {
		this.dnsDomain = dnsDomain;
	}

	/**
	 * ipType is passed through the constructor because IpSettings has no setter for it; the other
	 * nine values are copied by setters.
	 */
	public IpSettings toIpSettings(){
		IpSettings ip = new IpSettings(ipType);
		ip.setDhcpNumAddresses(dhcpNumAddresses);
		ip.setDhcpServerEnable(dhcpServerEnable);
		ip.setDhcpStartAddr(dhcpStartAddr);
		ip.setDnsAddress(dnsAddress);
		ip.setDnsDomain(dnsDomain);
		ip.setDnsServerEnable(dnsServerEnable);
		ip.setGateway(gateway);
		ip.setIpAddress(ipAddress);
		ip.setSubnetMask(subnetMask);
		return ip;
	}
}
