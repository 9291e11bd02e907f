/*
 * Holds the intent action that makes RestService submit a request.
 */
package com.selneren.app.provisioning.restserver;

public class Actions
{
    public static final String ISSUE_REQUEST_DATA = "com.selneren.app.provisioning.restserver.ISSUE_REQUEST_DATA";
}
