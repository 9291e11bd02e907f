/*
 * Holds a device network configuration (IP info, mode, MAC address, client settings, access point
 * settings and regulatory domain) as a response data object that can travel in Android parcels. IP
 * info, MAC address and regulatory domain have package-private setters, so outside this package
 * they can only be read. writeToParcel and the Parcel constructor must keep the same six-field
 * order.
 */
package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selneren.lib.common.model.IGetResponseData;

public class NetworkConfig implements IGetResponseData, Parcelable {

	public static final Parcelable.Creator<NetworkConfig> CREATOR = new Parcelable.Creator<NetworkConfig>() {
		@Override
		public NetworkConfig createFromParcel(Parcel in) {
			return new NetworkConfig(in);
		}

		@Override
		public NetworkConfig[] newArray(int size) {
			return new NetworkConfig[size];
		}
	};

	private IpInfo ipinfo;

	private String mode;

	private String macaddress;

	private Client client;

	private LimitedAp limitedAp;
	private RegulatoryDomain regDomain;

	/**
	 * Contstructor to initialize NetworkConfig object
	 */
	public NetworkConfig() {
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public LimitedAp getLimitedAp() {
		return limitedAp;
	}

	public void setLimitedAp(LimitedAp limitedAp) {
		this.limitedAp = limitedAp;
	}

	public IpInfo getIpinfo() {
		return ipinfo;
	}

	/**
	 * Package-private, so only code in this package, such as NetworkConfigXml.toNetworkConfig, can
	 * set it.
	 */
	void setIpinfo(IpInfo ipinfo) {
		this.ipinfo = ipinfo;
	}

	public String getMacaddress() {
		return macaddress;
	}

	void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

    void setRegDomain(RegulatoryDomain domain){
        this.regDomain = domain;
    }

    public RegulatoryDomain getRegDomain(){
        return regDomain;
    }

	/**
	 * Reads the six fields in the order writeToParcel writes them. Object fields use readValue
	 * with their own class loader, so null parts survive the round trip.
	 */
	protected NetworkConfig(Parcel in) {
		ipinfo = (IpInfo) in.readValue(IpInfo.class.getClassLoader());
		mode = in.readString();
		macaddress = in.readString();
		client = (Client) in.readValue(Client.class.getClassLoader());
		limitedAp = (LimitedAp) in.readValue(LimitedAp.class.getClassLoader());
        // The enum goes through writeValue and readValue as a Serializable value.
        regDomain = (RegulatoryDomain) in.readValue(RegulatoryDomain.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(ipinfo);
		dest.writeString(mode);
		dest.writeString(macaddress);
		dest.writeValue(client);
		dest.writeValue(limitedAp);
        dest.writeValue(regDomain);
	}
}
