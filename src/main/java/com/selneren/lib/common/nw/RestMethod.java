/*
 * Lists the HTTP verbs GET and POST, each keeping its name as a string.
 */
package com.selneren.lib.common.nw;

/**
 * Enum HttpMethods. GET, POST
 */
public enum RestMethod {
  GET("GET"), POST("POST");

  private final String method;

  private RestMethod(String name) {
    method = name;
  }

  String method() {
    return method;
  }
}
