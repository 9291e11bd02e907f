/*
 * Holds one access point's scan results and carries them between Android components as a Parcel.
 * The Parcel constructor and writeToParcel form a pair: the fields go out and come back in one
 * fixed order of three ints, two strings and two enum values, so a field added on one side must be
 * added at the same position on the other.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable access point from a device scan. AccessPointXml converts it from XML.
 */
public class AccessPoint implements Parcelable {

	/**
	 * Android finds this static field by name to rebuild objects from a Parcel; createFromParcel
	 * hands the Parcel to the protected constructor, and newArray returns an array of nulls of the
	 * requested size.
	 */
	public static final Parcelable.Creator<AccessPoint> CREATOR = new Parcelable.Creator<AccessPoint>() {
		@Override
		public AccessPoint createFromParcel(Parcel in) {
			return new AccessPoint(in);
		}

		@Override
		public AccessPoint[] newArray(int size) {
			return new AccessPoint[size];
		}
	};

	private int channel;

	private int index;

	private int rssi;

	private String ssid;

	private String bandType;

	private NetworkType networkType;

	private SecurityMode security;

	public AccessPoint() {
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBandType() {
		return bandType;
	}

	public void setBandType(String bandType) {
		this.bandType = bandType;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public SecurityMode getSecurity() {
		return security;
	}

	public void setSecurity(SecurityMode security) {
		this.security = security;
	}

	/**
	 * Reads in the order writeToParcel writes. The enums go through readValue, so null is allowed.
	 */
	protected AccessPoint(Parcel in) {
		channel = in.readInt();
		index = in.readInt();
		rssi = in.readInt();
		ssid = in.readString();
		bandType = in.readString();
		networkType = (NetworkType) in.readValue(NetworkType.class.getClassLoader());
		security = (SecurityMode) in.readValue(SecurityMode.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(channel);
		dest.writeInt(index);
		dest.writeInt(rssi);
		dest.writeString(ssid);
		dest.writeString(bandType);
		// writeValue writes a type tag before each value, so an unset enum goes out as null and
		// comes back as null through readValue.
		dest.writeValue(networkType);
		dest.writeValue(security);
	}
}
