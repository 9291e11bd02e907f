package com.selneren.app.provisioning;

/**
 * Interface used for communication between a credentials screen and the
 * associated activity or fragment.
 * 
 */
public interface CredentialsCallback {

    /**
     * Notify that the credentials have been obtained.
     */
    public void onCredentialsObtained();

    /**
     * Lets the credentials screen hand back-key handling to its host.
     */
    public void onBackKeyPressed();
}
