/*
 * Holds one label and value pair; the adapter reads its package-private fields directly.
 */
package com.selneren.app.provisioning;

public class SummaryItem {
	String value;
	String label;

	public SummaryItem(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
