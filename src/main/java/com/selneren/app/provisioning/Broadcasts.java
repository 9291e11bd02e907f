package com.selneren.app.provisioning;

/**
 * Intent action strings used for broadcast intents.
 * 
 */
public class Broadcasts {

    /**
     * Broadcast notifying that the Selneren node's progress status is
     * available.
     */
    public static final String PROVISIONING_PROGRESS_STATUS_AVAILABLE = createBroadcast("PROVISIONING_PROGRESS_STATUS_AVAILABLE");
    /**
     * Actions are prefixed with the app package so they cannot clash with other apps' broadcast
     * actions.
     */
    public static final String SINGLE_DEVICE_PROVISIONED = createBroadcast("SINGLE_DEVICE_PROVISIONED");

    private Broadcasts() {
    }

    private static String createBroadcast(String name) {
        return "com.selneren.app.provisioning.broadcasts." + name;
    }
}
