package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of wireless and IP settings for the client mode. Either part may be null.
 */
public class Client implements Parcelable {

	public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
		@Override
		public Client createFromParcel(Parcel in) {
			return new Client(in);
		}

		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}
	};

	private Wireless wireless;

	private IpSettings ipSettings;

	public Client() {

	}

	/**
	 * Create a Client object
	 * @param wireless - Wireless Settings
	 * @param ipSettings - IP Settings
	 */
	public Client(Wireless wireless, IpSettings ipSettings) {
		this.wireless = wireless;
		this.ipSettings = ipSettings;
	}

	public Wireless getWireless() {
		return wireless;
	}

	public void setWireless(Wireless wireless) {
		this.wireless = wireless;
	}

	public IpSettings getIpSettings() {
		return ipSettings;
	}

	public void setIpSettings(IpSettings ipSettings) {
		this.ipSettings = ipSettings;
	}

	/**
	 * The readValue calls must follow the writeValue order in writeToParcel. writeValue also
	 * carries null, so a missing part stays null after the round trip.
	 */
	protected Client(Parcel in) {
		wireless = (Wireless) in.readValue(Wireless.class.getClassLoader());
		ipSettings = (IpSettings) in.readValue(IpSettings.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(wireless);
		dest.writeValue(ipSettings);
	}
}
