/*
 * Holds a task's final outcome; onPostExecute reports a code other than 200 or -1 as failure, then
 * any throwable, and only a clean 200 as completion.
 */
package com.selneren.lib.common.nw;

public class RestResult {

  private String responseBody;
  private String contentType;
  private int responseCode;
  /**
   * Can be set alongside code 200 when reading the body failed.
   */
  private Throwable throwable;

  public RestResult(int code, String body, String contentType) {
    this(code, body, contentType, null);
  }

  public RestResult(int code, String body, String contentType, Throwable throwable) {
    responseBody = body;
    this.contentType = contentType;
    responseCode = code;
    this.throwable = throwable;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getContentType() {
    return contentType;
  }

  public String getResponseBody() {
    return responseBody;
  }

  public Throwable getThrowable() {
    return throwable;
  }

}
