/*
 * Wraps the IP address a device reports so it can travel in Intents and Bundles as a Parcel; the
 * one string is written by writeToParcel and read back by the protected constructor that CREATOR
 * calls.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable IP address the device reports for itself. IpInfoXml converts it from XML.
 */
public class IpInfo implements Parcelable {

	public static final Parcelable.Creator<IpInfo> CREATOR = new Parcelable.Creator<IpInfo>() {
		@Override
		public IpInfo createFromParcel(Parcel in) {
			return new IpInfo(in);
		}

		@Override
		public IpInfo[] newArray(int size) {
			return new IpInfo[size];
		}
	};

	private String ipAddress;

	public IpInfo(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	protected IpInfo(Parcel in) {
		ipAddress = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so an unset address reads back as null.
		dest.writeString(ipAddress);
	}
}
