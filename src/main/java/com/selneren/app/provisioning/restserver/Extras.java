/*
 * Intent extra keys: REQUEST_DATA carries the NetworkConfig into RestService, and the other two
 * carry back its success body or failure Throwable.
 */
package com.selneren.app.provisioning.restserver;

public class Extras
{
    public static final String REQUEST_DATA = "com.gs.asyntaskinserviceexample.REQUEST_DATA";
    public static final String RESPONSE_DATA = "com.gs.asyntaskinserviceexample.RESPONSE_DATA";

    public static final String FAILURE_REASON = "com.gs.asyntaskinserviceexample.FAILURE_REASON";
}
