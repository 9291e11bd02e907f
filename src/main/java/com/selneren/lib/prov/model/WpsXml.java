/*
 * XML form of Wps under a wps root, where each element is optional and unknown elements are
 * ignored. It copies a Wps in and rebuilds one with toWps.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO for Wps (Wifi Protected Setup)
 * 
 */

@Root(name = "wps", strict = false)
public class WpsXml {
	/** enabled */
	@Element(name = "enabled", required = false)
	private boolean enabled;
	/** mode - pbc or pin */
	@Element(name = "mode", required = false)
	private String mode;
	/** pin string - used in pin mode */
	@Element(name = "pin", required = false)
	private String pin;

	public WpsXml() {

	}

	public WpsXml(boolean enabled, String mode, String pin) {
		this.enabled = enabled;
		this.mode = mode;
		this.pin = pin;
	}

	public WpsXml(boolean enabled, String mode) {
		this(enabled, mode, "");
	}

	public WpsXml(Wps wps) {
		// A null wps leaves enabled false and mode and pin null.
		if(wps!=null){
			this.enabled = wps.isEnabled();
			this.mode  = wps.getMode();
			this.pin  = wps.getPin();
		}
	}

	public Wps toWps() {
		return new Wps(enabled, mode,pin);
	}

}
