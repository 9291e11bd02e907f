package com.selneren.lib.prov.model;

import com.selneren.lib.common.model.IGetResponseData;

/**
 * POJO for Wps (Wifi Protected Setup)
 * 
 */
public class Wps implements IGetResponseData {
	/** enabled */
	private boolean enabled;
	/** mode - pbc or pin */
	private String mode;
	/** pin string - used in pin mode */
	private String pin;

	public Wps() {

	}

	public Wps(boolean enabled, String mode, String pin) {
		this.enabled = enabled;
		this.mode = mode;
		this.pin = pin;
	}

	/**
	 * Defaults pin to an empty string rather than null, so getPin never returns null through this
	 * constructor.
	 */
	public Wps(boolean enabled, String mode) {
		this(enabled, mode, "");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getMode() {
		return mode;
	}

	public String getPin() {
		return pin;
	}

}
