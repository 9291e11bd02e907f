/*
 * Simple XML mapping of an id element with optional name and uid, converted to and from
 * SystemIdentification.
 */
package com.selneren.lib.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "id", strict = false)
public class SystemIdXml {
	@Element(name="name", required=false)
	private String name;
	@Element(name="uid", required=false)
	private String uid;
	/**
	 * A null argument leaves both fields null instead of throwing.
	 */
	public SystemIdXml(SystemIdentification sysid) {
		if(sysid != null){
			this.name = sysid.getName();
			this.uid = sysid.getUid();
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public SystemIdXml(String name, String uid) {
		super();
		this.name = name;
		this.uid = uid;
	}
	public SystemIdXml() {
		super();
	}
	public SystemIdentification toSystemId() {
		return new SystemIdentification(name, uid);
	}
}
