/*
 * Defines the keys under which components pass values as Intent extras. Each key is a short name
 * prefixed with the app's extras namespace.
 */
package com.selneren.app.provisioning;

/**
 * Intent extra string used for communication between different components
 * (Activities, Services etc)
 * 
 */
public class Extras {

    public static final String CHOSEN_DEVICES = createExtra("CHOSEN_DEVICES");
    public static final String TARGET_WIFI_CLIENT_CONFIG = createExtra("TARGET_WIFI_CLIENT_CONFIG");
    public static final String DEVICES_ARRAY = createExtra("DEVICES_ARRAY");
    public static final String WIFI_CONFIG = createExtra("WIFI_CONFIG");
    public static final String SINGLE_DEVICE_PROVISIONING_STATUS = createExtra("SINGLE_DEVICE_PROVISIONING_STATUS");
    public static final String SERVICE_NAME_DEVICE_MAP = createExtra("SERVICE_NAME_DEVICE_MAP");
    public static final String CLIENT_CONFIG_METHOD = createExtra("CLIENT_CONFIG_METHOD");

    private Extras() {
    }

    /**
     * For example, createExtra("WIFI_CONFIG") gives
     * "com.selneren.app.provisioning.extras.WIFI_CONFIG".
     */
    private static String createExtra(String name) {
        return "com.selneren.app.provisioning.extras." + name;
    }
}
