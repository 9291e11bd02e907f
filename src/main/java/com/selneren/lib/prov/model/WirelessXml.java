/*
 * Mirrors Wireless in a form the Simple XML framework reads and writes under a wireless root.
 * strict = false lets unknown elements pass, and every element is optional. Security and EAP type
 * are kept here as strings and mapped through SecurityMode.mode or getByMode and EapType.type or
 * getByType. The Wireless constructor copies a model in and toWireless builds one back, and the
 * EAP fields cross only when an EAP type is present.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO for Wireless Configuration.
 * 
 */
@Root(name = "wireless", strict = false)
public class WirelessXml {
	/** Network Name */
	@Element(required = false)
	private String ssid;
	/** BSSID */
	@Element(required = false)
	private String bssid;
	/** Wireless 802.11 frequency channel */
	@Element(required = false)
	private int channel;
	/** Wireless Security */
	@Element(required = false)
	private String security;
	/** Wireless Security key */
	@Element(required = false)
	private String password;
	/** Wireless 802.11 WEP Security key */
	@Element(required = false)
	private String wepauth;
	/** Beacon Interval */
	@Element(name = "beacon_interval", required = false)
	private int beaconInterval;
	/** Enterprise auth type */
	@Element(name = "eap_type", required = false)
	private String eapType;
	/** Enterprise auth username */
	@Element(name = "eap_username", required = false)
	private String eapUsername;
	/** Enterprise auth password */
	@Element(name = "eap_password", required = false)
	private String eapPassword;
	/** Anonymous */
	@Element(name = "anon", required = false)
	private Boolean anon;
	/** CNOU */
	@Element(name = "cnou", required = false)
	private Boolean cnou;
	/** EAP_CN */
	@Element(name = "eap_cn", required = false)
	private String eap_cn;
	/** EAP_OU */
	@Element(name = "eap_ou", required = false)
	private String eap_ou;

	public Boolean getAnon(){
		return anon;
	}

	/**
	 * Takes a primitive, so it cannot reset anon to null; only the Wireless constructor or parsed
	 * XML can leave it null.
	 */
	public void setAnon(boolean anon){
		this.anon = anon;
	}
	public Boolean getCnou(){
		return cnou;
	}
	public void setCnou(boolean cnou){
		this.cnou = cnou;
	}
	public String getEap_cn(){
		return eap_cn;
	}

	public void setEap_cn(String eap_cn){
		this.eap_cn = eap_cn;
	}
	public String getEap_ou(){
		return eap_ou;
	}
	public void setEap_ou(String eap_ou){
		this.eap_ou = eap_ou;
	}
	public WirelessXml()
	{

	}
	/**
	 * A null wl leaves every string null and both ints at 0.
	 */
	public WirelessXml(Wireless wl)
	{
		if(wl!=null){
			this.ssid = wl.getSsid();
			this.bssid = wl.getBssid();
			this.beaconInterval = wl.getBeaconInterval();
			this.channel = wl.getChannel();
			this.password = wl.getPassword();
			SecurityMode sec =wl.getSecurity();
			// A null SecurityMode leaves security null.
			if(sec!=null) {
				this.security = sec.mode();
			}
			this.wepauth = wl.getWepauth();
			EapType eapType = wl.getEapType();
			// EAP fields are copied only for a set, non-UNKNOWN type. For example, a network whose
			// type is EapType.UNKNOWN keeps eapType, the credentials, anon, cnou, eap_cn and
			// eap_ou all null.
			if ((eapType != null) && (EapType.UNKNOWN.equals(eapType) == false)) {
				this.eapType = wl.getEapType().type();
				this.eapUsername = wl.getEapUsername();
				this.eapPassword = wl.getEapPassword();
				this.anon = wl.getAnon();
				this.cnou = wl.getCnou();
				this.eap_cn = wl.getEapCn();
				this.eap_ou = wl.getEapOu();
			}
		}
	}
	public WirelessXml(String ssid, int channel,
			String security, String password, String wepauth) {
		this.ssid = ssid;
		this.channel = channel;
		this.security = security;
		this.password = password;
		this.wepauth = wepauth;
	}

	public String getSsid() {
		return ssid;
	}

	public int getChannel() {
		return channel;
	}

	public String getSecurity() {
		return security;
	}

	public String getPassword() {
		return password;
	}

	public String getWepauth() {
		return wepauth;
	}

	public int getBeaconInterval() {
		return this.beaconInterval;
	}

	public void setBeaconInterval(int beaconinterval) {
		this.beaconInterval = beaconinterval;
	}

	public void setEapType(String eapType) {
		this.eapType = eapType;
	}

	public void setEapUsername(String eapUsername) {
		this.eapUsername = eapUsername;
	}

	public void setEapPassword(String eapPwd) {
		this.eapPassword = eapPwd;
	}
	
	public Wireless toWireless(){
		Wireless wl = new Wireless(this.ssid,this.channel,SecurityMode.getByMode(this.security),this.password,this.wepauth);
		// Checks only that eap_type is present, not whether it is UNKNOWN. The string goes through
		// EapType.getByType, and anon and cnou pass as Boolean, so null stays null.
		if (this.eapType != null) {
			EapType eapt =EapType.getByType(this.eapType);
			wl.setEapType(eapt);
			wl.setEapUsername(this.eapUsername);
			wl.setEapPassword(this.eapPassword);
			wl.setEapCn(this.eap_cn);
			wl.setEapOu(this.eap_ou);
			wl.setAnon(this.anon);
			wl.setCnou(this.cnou);
		}
		// Beacon interval and BSSID are copied whether or not EAP is set.
		wl.setBeaconInterval(this.beaconInterval);
		wl.setBssid(this.bssid);
		return wl;
	}
}
