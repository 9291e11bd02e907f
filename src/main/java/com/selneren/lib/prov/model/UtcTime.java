/*
 * Holds a UTC time as unparsed text in a response data object.
 */
package com.selneren.lib.prov.model;

import com.selneren.lib.common.model.IGetResponseData;

public class UtcTime implements IGetResponseData {

	private String strUtcTime;

	public String getUtcTime() {
		return strUtcTime;
	}

	public void setUtcTime(String utcTime) {
		this.strUtcTime = utcTime;
	}

	public UtcTime() {
	}

	public UtcTime(String utcTime) {
		this.strUtcTime = utcTime;
	}
}
