package com.selneren.lib.prov.model;

/**
 * File-system paths of the EAP-TLS certificate files to upload. A null path leaves that file out.
 */
public class EapCertificates {

	private String caRootCertPath;

	private String clientCertPath;

	private String clientKeyPath;

	public String getCaRootCertPath() {
		return caRootCertPath;
	}

	public void setCaRootCertPath(String caRootCertPath) {
		this.caRootCertPath = caRootCertPath;
	}

	public String getClientCertPath() {
		return clientCertPath;
	}

	public void setClientCertPath(String clientCertPath) {
		this.clientCertPath = clientCertPath;
	}

	public String getClientKeyPath() {
		return clientKeyPath;
	}

	public void setClientKeyPath(String clientKeyPath) {
		this.clientKeyPath = clientKeyPath;
	}
}
