/*
 * Holds one IP configuration (address type, address, mask, DNS, gateway, and DHCP and DNS server
 * options) and carries it across Android components as a Parcelable. Values are set through
 * constructors and setters, but ipType has no setter, so it can be given only by a constructor or
 * read from a parcel. The Parcel constructor and writeToParcel must read and write the same ten
 * fields in the same order, because a Parcel stores values without field names.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IpSettings implements Parcelable {

	/**
	 * Android uses this creator to rebuild single instances and arrays from a parcel; single
	 * instances are built by the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<IpSettings> CREATOR = new Parcelable.Creator<IpSettings>() {
		@Override
		public IpSettings createFromParcel(Parcel in) {
			return new IpSettings(in);
		}

		@Override
		public IpSettings[] newArray(int size) {
			return new IpSettings[size];
		}
	};

	private String ipType;

	private String ipAddress;

	private String subnetMask;

	private String dnsAddress;

	private String gateway;

	private boolean dhcpServerEnable;

	private boolean dnsServerEnable;

	private String dhcpStartAddr;

	/**
	 * Plain int with no range check; it stays 0 unless the setter is called.
	 */
	private int dhcpNumAddresses;

	private String dnsDomain;

	/**
	 * Create an IP Settings with IP type to configure the device
	 * @param ipType - Provide IpType
	 */
	public IpSettings(String ipType) {
		this.ipType = ipType;
	}

	/**
	 * Leaves every field at its Java default: null strings, false flags and a zero address count.
	 * Since there is no setter for ipType, it stays null on this path.
	 */
	public IpSettings() {
		
	}

	/**
	 * Create an IP Settings object
	 * @param ipType - Provide IpType
	 * @param ipAddress - Provide an IP Address
	 * @param subnetMask - Provide a subnet mask
	 * @param dnsAddress - Provide a DNS Address
	 * @param gateway - Provide a gateway address
	 */
	public IpSettings(String ipType, String ipAddress, String subnetMask, String dnsAddress, String gateway) {
		this.ipType = ipType;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.dnsAddress = dnsAddress;
		this.gateway = gateway;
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
	 * Reads fields in exactly the order writeToParcel writes them; any change in one method must
	 * be mirrored in the other or later fields get the wrong values. Each boolean comes back from
	 * a byte, where any nonzero value means true.
	 */
	protected IpSettings(Parcel in) {
		ipType = in.readString();
		ipAddress = in.readString();
		subnetMask = in.readString();
		dnsAddress = in.readString();
		gateway = in.readString();
		dhcpServerEnable = in.readByte() != 0;
		dnsServerEnable = in.readByte() != 0;
		dhcpStartAddr = in.readString();
		dhcpNumAddresses = in.readInt();
		dnsDomain = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ipType);
		dest.writeString(ipAddress);
		dest.writeString(subnetMask);
		dest.writeString(dnsAddress);
		dest.writeString(gateway);
		// Each boolean is written as one byte, 1 for true and 0 for false, which the readByte
		// checks in the Parcel constructor turn back into booleans.
		dest.writeByte((byte) (dhcpServerEnable ? 0x01 : 0x00));
		dest.writeByte((byte) (dnsServerEnable ? 0x01 : 0x00));
		dest.writeString(dhcpStartAddr);
		dest.writeInt(dhcpNumAddresses);
		dest.writeString(dnsDomain);
	}
}
