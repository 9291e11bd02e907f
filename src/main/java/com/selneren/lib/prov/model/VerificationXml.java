/*
 * Maps the verification XML element to and from Verification. The element holds client settings,
 * status text, a numeric error code and a reason. The root is non-strict and every element is
 * optional, so a missing error_code leaves the code at 0.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "verification", strict = false)
public class VerificationXml {

	@Element(name = "client", required = false)
	private ClientXml clientXml;

	@Element(name = "status", required = false)
	private String status;

    @Element(name = "error_code", required = false)
    private int errorCode;

    @Element(name = "reason", required = false)
    private String reason;

	public VerificationXml(){

	}

	public ClientXml getClientXml() {
		return clientXml;
	}

	public void setClientXml(ClientXml clientXml) {
		this.clientXml = clientXml;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * A non-null verification always produces a client child object, even when its client is null.
     */
    public VerificationXml(Verification verification){
		if(verification != null){
			this.clientXml = new ClientXml(verification.getClient());
			this.status = verification.getStatus();
            this.errorCode = verification.getErrorCode();
            this.reason = verification.getReason();
		}
	}
	/**
	 * A missing client stays null in the result. Status, error code and reason are copied
	 * unchanged, so an absent error_code arrives as 0.
	 */
	public Verification toVerification(){
		Verification verify = new Verification();
		if(clientXml != null) {
            verify.setClient(this.clientXml.toClient());
        }
		verify.setStatus(this.status);
        verify.setErrorCode(this.errorCode);
        verify.setReason(this.reason);
		return verify;
	}
}
