/*
 * Pairs a scanned device with its provisioning status so that both can travel through a Parcel.
 * writeToParcel writes the device and then the status, and the Parcel constructor reads them in
 * that same order, so the two methods must be changed together.
 */
package com.selneren.app.provisioning.batch;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class ProvisioningProgress implements Parcelable {

	ScanResult device;
	ProvisioningStatus status;

	public ProvisioningProgress(ScanResult device, ProvisioningStatus status) {
		super();
		this.device = device;
		this.status = status;
	}

	protected ProvisioningProgress(Parcel in) {
		// A null class loader is passed, which works here because ScanResult is a framework class.
		device = in.readParcelable(null);
		status = (ProvisioningStatus) in.readValue(ProvisioningStatus.class
				.getClassLoader());
	}

	public static final Creator<ProvisioningProgress> CREATOR = new Creator<ProvisioningProgress>() {
		@Override
		public ProvisioningProgress createFromParcel(Parcel in) {
			return new ProvisioningProgress(in);
		}

		@Override
		public ProvisioningProgress[] newArray(int size) {
			return new ProvisioningProgress[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(device, 0);
		dest.writeValue(status);
	}

}
