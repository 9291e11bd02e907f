package com.selneren.lib.common.enhanced;

import com.selneren.lib.common.nw.RestResult;

/**
 * RestResult that also carries the Location header of a 201 response; it stays null otherwise.
 */
public class DetailedRestResult extends RestResult {

	private String location;

	public DetailedRestResult(int responseCode, String responseBody, String contentType, Throwable throwable) {
		super(responseCode, responseBody, contentType, throwable);
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
