/*
 * Action strings of the local broadcasts RestService sends after a request succeeds or fails.
 */
package com.selneren.app.provisioning.restserver;

public class Broadcasts
{
    public static final String DATA_RECEIVED = "com.gs.asyntaskinserviceexample.DATA_RECEIVED";
    public static final String REQUEST_FAILED = "com.gs.asyntaskinserviceexample.REQUEST_FAILED";
}
