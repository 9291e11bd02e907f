/*
 * Maps the scan_params XML element, which holds channel, scan time and scan delay as integers, to
 * and from ScanParams.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "scan_params", strict = false)
public class ScanParamsXml {

	/**
	 * All three elements are optional; a missing one leaves its int at 0.
	 */
	@Element(name = "channel", required = false)
	private int channel;

	@Element(name = "scan_time", required = false)
	private int scanTime;

	@Element(name = "scan_delay", required = false)
	private int scanDelay;

	public ScanParamsXml() {

	}

	/**
	 * A null params leaves all three values at 0.
	 */
	public ScanParamsXml(ScanParams params){
		if(params != null){		
			this.channel = params.getChannel();
			this.scanTime = params.getScanTime();
			this.scanDelay = params.getScanDelay();
		}
	}
	
	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setScanTime(int scanTime) {
		this.scanTime = scanTime;
	}

	public void setScanDelay(int scanDelay) {
		this.scanDelay = scanDelay;
	}

	public int getChannel() {
		return channel;
	}

	public int getScanTime() {
		return scanTime;
	}

	public int getScanDelay() {
		return scanDelay;
	}

	/**
	 * Copies all three values whether or not they appeared in the XML, so absent ones arrive as 0.
	 */
	public ScanParams toScanParams(){
		ScanParams sp = new ScanParams();
		sp.setChannel(this.channel);
		sp.setScanTime(this.scanTime);
		sp.setScanDelay(this.scanDelay);
		return sp;
	}
}
