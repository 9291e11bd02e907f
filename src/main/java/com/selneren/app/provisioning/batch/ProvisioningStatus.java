package com.selneren.app.provisioning.batch;

public enum ProvisioningStatus {
	/**
	 * No attempt to connect yet, or query status
	 */
	NOT_ATTEMPTED,

	/**
	 * Attempting to associate with the device
	 */
	ASSOCIATING,
	/**
	 * Association with the device did not succeed.
	 */
	ASSOCIATION_FAILED,

	/**
	 * Associated and starting to request configuration
	 */
	CONFIGURING,
	CONFIGURATION_FAILED,
	/**
	 * Successfully triggered configuration.
	 */
	CONFIGURED,

	/**
	 * Device has been configured and we are waiting for it to join the target network.
	 */
	VERIFYING,
	/**
	 * The device was not discovered on the target network before the retries ran out.
	 */
	VERIFICATION_FAILED,

	/**
	 * Device joined the network, given IP address and can be accessed
	 */
	VERIFIED,
	/**
	 * Sent once, with no devices, when the whole verification phase ends.
	 */
	VERIFICATION_COMPLETE;
}
