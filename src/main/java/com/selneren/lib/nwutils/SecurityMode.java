/*
 * Names network security kinds by lowercase mode strings; getByMode maps free text back to a kind.
 */
package com.selneren.lib.nwutils;

/**
 *
 * Lists the network security types
 */
public enum SecurityMode
{
	NONE("none"),
	WPA_PERSONAL("wpa-personal"),
	WPA_ENTERPRISE("wpa-enterprise"),
	WEP("wep"),
	UNKNOWN("unknown");

	private final String mode;

	private SecurityMode(final String mode)
	{
		this.mode = mode;
	}

	public String mode()
	{
		return mode;
	}

	/**
	 * Substring match on the lowercased text, with the first kind in declaration order winning;
	 * for example, "WPA-Personal" gives WPA_PERSONAL, and null or no match gives UNKNOWN.
	 */
	public static SecurityMode getByMode(String value)
	{
		for (final SecurityMode securityMode : values())
		{
			if ((value != null) && value.toLowerCase().contains(securityMode.mode()))
			{
				return securityMode;
			}
		}
		return UNKNOWN;
	}
}
