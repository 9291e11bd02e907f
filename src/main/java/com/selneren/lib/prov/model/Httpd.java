/*
 * Holds the HTTP server username, password and port. The two-argument constructor sets an empty
 * port, and getPort turns null into an empty string, so callers never get a null port.
 */
package com.selneren.lib.prov.model;

import com.selneren.lib.common.model.IGetResponseData;

/**
 * POJO class for holding httpd data
 */
public class Httpd implements IGetResponseData
{
	private String username;
	private String password;
	private String port;

	public Httpd()
	{
	}

	public Httpd(final String uname, final String pwd, final String port)
	{
		this.username = uname;
		this.password = pwd;
		this.port = port;
	}

	public Httpd(final String uname, final String pwd)
	{
		this(uname, pwd, "");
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
}
