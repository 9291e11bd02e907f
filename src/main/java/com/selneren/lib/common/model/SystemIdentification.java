package com.selneren.lib.common.model;

/**
 * Name and uid of a device. SystemIdXml converts it to and from XML.
 */
public class SystemIdentification implements IGetResponseData {
	private String name;
	private String uid;
	public SystemIdentification() {
		super();
	}
	public SystemIdentification(String name, String uid) {
		super();
		this.name = name;
		this.uid = uid;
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
}
