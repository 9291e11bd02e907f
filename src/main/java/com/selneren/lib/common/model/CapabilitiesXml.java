/*
 * XML mapping of a capabilities element for the Simple XML framework, with conversion to and from
 * Capabilities. Every element is optional and unknown elements are ignored, so absent values keep
 * Java defaults: false for the flags and 0 for interfaces.
 */
package com.selneren.lib.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class represents a RAW representation of the capabilities of a given Selneren resource,
 * kept as close as possible to the XML provided by the resource.
 */
@Root(name = "capabilities", strict = false)
public class CapabilitiesXml {
	@Element(name = "concurrent_mode", required = false)
	private boolean doseSupportConcurrentMode;
	@Element(name = "bridge", required = false)
	private boolean doseSupportBridge;
	@Element(name = "interfaces", required = false)
	private int interfaces;

	/**
	 * No-argument form used when the framework builds an instance from XML before filling its
	 * fields.
	 */
	public CapabilitiesXml() {
		super();
	}
	
	/**
	 * Copies all three values from a Capabilities; a null argument throws NullPointerException.
	 */
	public CapabilitiesXml(Capabilities capability) {
		super();
		this.doseSupportConcurrentMode = capability.isConcurrentMode();
		this.doseSupportBridge = capability.isBridge();
		this.interfaces = capability.getInterfaces();
	}
	
	public boolean isConcurrentMode() {
		return doseSupportConcurrentMode;
	}
	public void setConcurrentMode(boolean concurrentMode) {
		this.doseSupportConcurrentMode = concurrentMode;
	}
	public boolean isBridge() {
		return doseSupportBridge;
	}
	public void setBridge(boolean bridge) {
		this.doseSupportBridge = bridge;
	}
	public int getInterfaces() {
		return interfaces;
	}
	public void setInterfaces(int interfaces) {
		this.interfaces = interfaces;
	}	

	/**
	 * Builds a new Capabilities with the same three values, so converting with the copy
	 * constructor and back keeps every field.
	 */
	public Capabilities toCapabilities() {
		Capabilities capabilities = new Capabilities();
		capabilities.setConcurrentMode(doseSupportConcurrentMode);
		capabilities.setBridge(doseSupportBridge);
		capabilities.setInterfaces(interfaces);
		return capabilities;
	}
}
