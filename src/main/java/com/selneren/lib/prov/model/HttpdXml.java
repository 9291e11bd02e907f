/*
 * Maps an Httpd to and from the "httpd" element with optional password, username and port
 * children.
 */
package com.selneren.lib.prov.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO for httpd
 */
@Root(name = "httpd", strict = false)
public class HttpdXml
{
	@Element(required = false)
	private String password;

	@Element(required = false)
	private String username;

	@Element(required = false)
	private String port;

	public HttpdXml()
	{
	}

	public HttpdXml(String username, String password, String port)
	{
		this.username = username;
		this.password = password;
		this.port = port;
	}

	public HttpdXml(String username, String password)
	{
		this(username, password, "");
	}

	/**
	 * Port is read through Httpd.getPort, so it is copied as empty rather than null; a null httpd
	 * leaves all three fields null.
	 */
	public HttpdXml(Httpd httpd)
	{
		if (httpd != null)
		{
			password = httpd.getPassword();
			username = httpd.getUsername();
			port = httpd.getPort();
		}
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPort()
	{
		return port != null ? port : "";
	}

	/**
	 * Passes the raw port, possibly null, which Httpd.getPort later turns into an empty string.
	 */
	public Httpd toHttpd()
	{
		return new Httpd(username, password, port);
	}
}
