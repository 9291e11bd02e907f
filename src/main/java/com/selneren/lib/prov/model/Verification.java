package com.selneren.lib.prov.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result of a verified submit. A status of "success" means the device joined the
 * network; otherwise errorCode and reason say why not. VerificationXml converts it from XML.
 */
public class Verification implements Parcelable {

	public static final Parcelable.Creator<Verification> CREATOR = new Parcelable.Creator<Verification>() {
		@Override
		public Verification createFromParcel(Parcel in) {
			return new Verification(in);
		}

		@Override
		public Verification[] newArray(int size) {
			return new Verification[size];
		}
	};

	private Client client;

	private String status;

	private int errorCode;

	private String reason;

	public Verification() {
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * The message VerificationUtils gives for the error code.
	 */
	public String getErrorCodeDescription() {
		return VerificationUtils.getVerificationFailureMessageForErrorCode(errorCode);
	}

	/**
	 * Reads in the order writeToParcel writes. The client goes through readValue, so null is
	 * allowed.
	 */
	protected Verification(Parcel in) {
		client = (Client) in.readValue(Client.class.getClassLoader());
		status = in.readString();
		errorCode = in.readInt();
		reason = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(client);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeString(reason);
	}
}
