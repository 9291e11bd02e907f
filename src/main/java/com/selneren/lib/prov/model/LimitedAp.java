/*
 * Pairs wireless settings with IP settings for access point mode and carries the pair through
 * Android parcels; either part may be null.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LimitedAp implements Parcelable {

	public static final Parcelable.Creator<LimitedAp> CREATOR = new Parcelable.Creator<LimitedAp>() {
		@Override
		public LimitedAp createFromParcel(Parcel in) {
			return new LimitedAp(in);
		}

		@Override
		public LimitedAp[] newArray(int size) {
			return new LimitedAp[size];
		}
	};

	private Wireless wireless;

	private IpSettings ip;

	public LimitedAp() {
		
	}
	
	/**
	 * Create an Limited AP object
	 * @param wireless - Wireless Settings
	 * @param ip - IP Settings
	 */
	public LimitedAp(Wireless wireless, IpSettings ip) {
		this.wireless = wireless;
		this.ip = ip;
	}

	public Wireless getWireless() {
		return wireless;
	}

	public void setWireless(Wireless wireless) {
		this.wireless = wireless;
	}

	public IpSettings getIp() {
		return ip;
	}

	public void setIp(IpSettings ip) {
		this.ip = ip;
	}

	/**
	 * Reads wireless, then ip, matching the order in writeToParcel. readValue uses each class
	 * loader to find that type's creator, and a null written by writeValue comes back as null.
	 */
	protected LimitedAp(Parcel in) {
		wireless = (Wireless) in.readValue(Wireless.class.getClassLoader());
		ip = (IpSettings) in.readValue(IpSettings.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue writes a type tag before each value, so a null part can be written and read
		// back.
		dest.writeValue(wireless);
		dest.writeValue(ip);
	}
}
