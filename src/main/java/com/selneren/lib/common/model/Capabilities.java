/*
 * Plain holder for a resource's capabilities: concurrent-mode and bridge support flags plus an
 * interfaces integer. It serves as get-response data and is converted to and from CapabilitiesXml.
 * All fields are freely readable and writable through the accessors.
 */
package com.selneren.lib.common.model;

public class Capabilities implements IGetResponseData {

    private boolean doseSupportConcurrentMode;
    private boolean doseSupportBridge;
    private int interfaces;


    public Capabilities() {

        super();
    }

    /**
     * The first argument sets the flag read by isConcurrentMode and written by setConcurrentMode.
     */
    public Capabilities(
            boolean ccMode,
            boolean doseSupportBridge,
            int interfaces
    ) {
        super();
        this.doseSupportConcurrentMode = ccMode;
        this.doseSupportBridge = doseSupportBridge;
        this.interfaces = interfaces;
    }

    public boolean isConcurrentMode() {
        return doseSupportConcurrentMode;
    }

    public void setConcurrentMode(boolean concurrentMode) {
        this.doseSupportConcurrentMode = concurrentMode;
    }

    public boolean isBridge() {
        return doseSupportBridge;
    }

    public void setBridge(boolean bridge) {
        this.doseSupportBridge = bridge;
    }

    public int getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(int interfaces) {
        this.interfaces = interfaces;
    }
}
