/*
 * Lists network types with their text names and maps text back to a type, ignoring case.
 */
package com.selneren.lib.prov.model;

public enum NetworkType {

	INFRA("infra"), IBSS("ad-hoc"), UNKNOWN("unknown");

	private final String type;

	private NetworkType(String name) {
		type = name;
	}

	public String type() {
		return type;
	}

	/**
	 * Returns the first type whose name equals the text, ignoring case. Null or unmatched text,
	 * such as "adhoc", gives UNKNOWN.
	 */
	public static NetworkType getByType(String type) {
		for (NetworkType n : NetworkType.values()) {
			if (n.type().equalsIgnoreCase(type)) {
				return n;
			}
		}
		return UNKNOWN;
	}
}
