package com.selneren.lib.common.nw;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * A task for executing HTTP Get requests In a background thread.
 */
public class GetTask extends BaseRestTask {

  protected HttpGet mHttpGet;

  /**
   * Constructor for GetTask class
   * @param   String restUrl
   *           URL to make the Get request on
   * @param   RestTaskCallback callback
   *           callback object to handle various events.
   */
  public GetTask(String restUrl, RestTaskCallback callback) {
    this(restUrl, callback, null, null);
  }

  /**
   * Constructor for GetTask class
   * @param   String restUrl
   *           Url to execute the get.
   * @param   RestTaskCallback callback
   *           callback object to handle various events.
   * @param   String userName
   *           HTTP basic authentication - user name, defaults to null.
   * @param   String password
   *           HTTP basic authentication - password, defaults to null.
   */
  public GetTask(String restUrl, RestTaskCallback callback, String userName, String password) {
    super(restUrl, callback, userName, password);

    if (mHttpGet == null) {
      mHttpGet = new HttpGet(mRestUrl);
    }
  }

  @Override
  protected RestResult doInBackground(String... params) {

    // Declare and initialize them outside try catch block
    HttpResponse ajaxResponse = null;
    Throwable throwable = null;

    // Execute the GET request
    try {
      ajaxResponse = mHttpClient.execute(mHttpGet);
    } catch (ClientProtocolException e) {
      throwable = e;
    } catch (IOException e) {
      throwable = e;
    } catch (Exception e) {
      throwable = e;
    }

    String responseBody = null;
    int responseCode = -1;
    String contentType = null;
    if (ajaxResponse != null) {
      responseCode = ajaxResponse.getStatusLine().getStatusCode();
      HttpEntity entity = ajaxResponse.getEntity();
      if (entity != null && entity.getContentType() != null) {
        contentType = entity.getContentType().getValue();
      }

      if (HttpStatus.SC_OK == responseCode) {
        try {
          // Handle response for all kinds of media-types.
          responseBody = mResponseHandler.handleResponse(ajaxResponse);
        } catch (ClientProtocolException e) {
          throwable = e;
        } catch (IOException e) {
          throwable = e;
        }
      }
    }
    // Close the HTTP connection
    mHttpClient.getConnectionManager().shutdown();
    return new RestResult(responseCode, responseBody, contentType, throwable);
  }

  @Override
  public void abort() {
    super.onAbort(mHttpGet);
  }
}
