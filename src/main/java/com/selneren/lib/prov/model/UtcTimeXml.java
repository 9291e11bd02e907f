/*
 * Maps the text body of a time XML element to and from UtcTime.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "time", strict = false)
public class UtcTimeXml {

	@Text
	private String strUtcTime;

	public String getUtcTime() {
		return strUtcTime;
	}

	public void setUtcTime(String utcTime) {
		strUtcTime = utcTime;
	}

	public UtcTime toUtcTime() {
		return new UtcTime(this.strUtcTime);
	}

	public UtcTimeXml() {

	}

	/**
	 * A null utctime leaves the text null.
	 */
	public UtcTimeXml(UtcTime utctime) {
		if (utctime != null) {
			this.strUtcTime = utctime.getUtcTime();
		}
	}

	public UtcTimeXml(String utcTime) {
		this.strUtcTime = utcTime;
	}
}
