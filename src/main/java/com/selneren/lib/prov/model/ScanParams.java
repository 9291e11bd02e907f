/*
 * Plain holder of a device's three scan settings, which a GetResponseDataCallback can deliver
 * because it implements IGetResponseData; each int stays zero until its setter runs.
 */
package com.selneren.lib.prov.model;

import com.selneren.lib.common.model.IGetResponseData;

/**
 * Scan parameters of the device. ScanParamsXml converts them to and from XML.
 */
public class ScanParams implements IGetResponseData {

	private int channel;

	private int scanTime;

	private int scanDelay;

	public ScanParams() {
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getScanTime() {
		return scanTime;
	}

	public void setScanTime(int scanTime) {
		this.scanTime = scanTime;
	}

	public int getScanDelay() {
		return scanDelay;
	}

	public void setScanDelay(int scanDelay) {
		this.scanDelay = scanDelay;
	}
}
