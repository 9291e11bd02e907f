/*
 * Holds one wireless network's settings (SSID, BSSID, channel, security mode and key, WEP auth,
 * beacon interval and enterprise EAP credentials) and lets Android carry them between components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, so the two must always be changed together. Each of the two
 * Boolean flags travels as one byte with a three-way code, so a null value survives the trip.
 * WirelessXml copies instances of this type into its XML form and builds them back.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wireless implements Parcelable {
	
	private String ssid;
	private String bssid;
	private int channel;
	private SecurityMode security;
	private String password;
	private String wepauth;
	private int beaconInterval;
	private EapType eapType;
	private String eapUsername;
	private String eapPassword;
	/**
	 * Nullable on purpose: null, true and false all survive parceling.
	 */
	private Boolean anon;
	private Boolean cnou;
	private String eapCn;
	private String eapOu;
	/**
	 * Leaves references null and channel and beaconInterval at 0. ssid, channel, security,
	 * password and wepauth have no setters, so only the five-argument constructor or a Parcel can
	 * fill them.
	 */
	public Wireless() {
		
	}
	
	public Wireless(String ssid, int channel,
			SecurityMode security, String password, String wepauth) {
		this.ssid = ssid;
		this.channel = channel;
		this.security = security;
		this.password = password;
		this.wepauth = wepauth;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}
	
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getChannel() {
		return channel;
	}

	public SecurityMode getSecurity() {
		return security;
	}

	public String getPassword() {
		return password;
	}

	public String getWepauth() {
		return wepauth;
	}

	public int getBeaconInterval() {
		return this.beaconInterval;
	}
	
	public EapType getEapType() {
		return eapType;
	}

	public String getEapUsername() {
		return eapUsername;
	}

	public String getEapPassword() {
		return eapPassword;
	}


	public void setBeaconInterval(int beaconinterval) {
		this.beaconInterval = beaconinterval;
	}

	public void setEapType(EapType eapType) {
		this.eapType = eapType;
	}

	public void setEapUsername(String eapUsername) {
		this.eapUsername = eapUsername;
	}

	public void setEapPassword(String eapPwd) {
		this.eapPassword = eapPwd;
	}
	
	public Boolean getAnon() {
		return anon;
	}

	public void setAnon(Boolean anon) {
		this.anon = anon;
	}

	public Boolean getCnou() {
		return cnou;
	}

	public void setCnou(Boolean cnou) {
		this.cnou = cnou;
	}

	public String getEapCn() {
		return eapCn;
	}

	public void setEapCn(String eap_cn) {
		this.eapCn = eap_cn;
	}

	public String getEapOu() {
		return eapOu;
	}

	public void setEapOu(String eap_ou) {
		this.eapOu = eap_ou;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format. A field added here must be written and read at the
	 * same position, or every later field is misread.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ssid);
		dest.writeString(this.bssid);
		dest.writeInt(this.channel);
		// writeValue, unlike writeString, tags the value with its type so readValue can rebuild
		// it, and it accepts null.
		dest.writeValue(this.security);
		dest.writeString(this.password);
		dest.writeString(this.wepauth);
		dest.writeInt(this.beaconInterval);
		dest.writeValue(this.eapType);
		dest.writeString(this.eapUsername);
		dest.writeString(this.eapPassword);
		// 2 marks a null Boolean
		if (this.anon == null)
			dest.writeByte((byte)2);
		else if (this.anon)
			dest.writeByte((byte)1);
		else
			dest.writeByte((byte)0);
		// Uses the same byte code as anon: for example, Boolean.TRUE writes 1 and a null cnou
		// writes 2.
		if (this.cnou == null)
			dest.writeByte((byte)2);
		else if (this.cnou)
			dest.writeByte((byte)1);
		else
			dest.writeByte((byte)0);
		dest.writeString(this.eapCn);
		dest.writeString(this.eapOu);
	}

	public static final Parcelable.Creator<Wireless> CREATOR = new Parcelable.Creator<Wireless>() {
		@Override
		public Wireless createFromParcel(Parcel in) {
			return new Wireless(in);
		}

		@Override
		public Wireless[] newArray(int size) {
			return new Wireless[size];
		}
	};

	/**
	 * Reads in writeToParcel's order; one field out of step shifts every field after it.
	 */
	protected Wireless(Parcel in) {
		this.ssid = in.readString();
		this.bssid = in.readString();
		this.channel = in.readInt();
		this.security = (SecurityMode) in.readValue(SecurityMode.class.getClassLoader());
		this.password = in.readString();
		this.wepauth = in.readString();
		this.beaconInterval = in.readInt();
		this.eapType = (EapType) in.readValue(EapType.class.getClassLoader());
		this.eapUsername = in.readString();
		this.eapPassword = in.readString();
		// Decodes the three-way byte: 2 gives null, 0 gives false, and any other value, such as 1,
		// gives true.
		byte anonVal = in.readByte();
		if (anonVal == 2)
			this.anon = null;
		else
			this.anon = anonVal != 0;
		byte cnouVal = in.readByte();
		if (cnouVal == 2)
			this.cnou = null;
		else
			this.cnou = cnouVal != 0;
		this.eapCn = in.readString();
		this.eapOu = in.readString();
	}
}
