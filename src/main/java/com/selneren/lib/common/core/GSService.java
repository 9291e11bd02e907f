package com.selneren.lib.common.core;

/**
 * A node found over mDNS or entered by hand. The port is kept as a String, as it travels in
 * Intent extras. Server name and api TXT record are set only for services found over mDNS.
 */
public class GSService {

	private String name;
	private String address;
	private String port;
	private String serverName;
	private String apiTxtRecord;

	public GSService(String name, String address, String port) {
		this.name = name;
		this.address = address;
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPort() {
		return port;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getApiTxtRecord() {
		return apiTxtRecord;
	}

	public void setApiTxtRecord(String apiTxtRecord) {
		this.apiTxtRecord = apiTxtRecord;
	}
}
