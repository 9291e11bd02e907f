/*
 * Lists EAP methods with the strings used to name them.
 */
package com.selneren.lib.prov.model;

/**
 * Enum list for Eap type.
 */

public enum EapType
{
	EAP_FAST("eap-fast"),
	EAP_FAST_GTC("eap-fast-gtc"),
	EAP_FAST_MSCHAP("eap-fast-mschap"),
	EAP_TTLS("eap-ttls"),
	EAP_PEAP("eap-peap"),
	EAP_TLS("eap-tls"),
	EAP_PEAP_V0("eap-peap0"),
	EAP_PEAP_V1("eap-peap1"),
	UNKNOWN("unknown");

	EapType(String type)
	{
		this.type = type;
	}

	private String type;

	public String type()
	{
		return this.type;
	}

	/**
	 * Exact case-insensitive match; for example, "EAP-PEAP0" gives EAP_PEAP_V0, while partial text
	 * gives UNKNOWN. eaptype must be non-null, because equalsIgnoreCase is called on it.
	 */
	public static EapType getByType(String eaptype)
	{
		for (final EapType eap : values())
		{
			if (eaptype.equalsIgnoreCase(eap.type()))
			{
				return eap;
			}
		}
		return UNKNOWN;
	}
}
