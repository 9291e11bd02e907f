package com.selneren.lib.common.nw;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * A task for Making all kinds of POST requests in a background thread.
 */
public class PostTask extends BaseRestTask {

  private static final String TAG = "GSProv PostTask";
  private static final int MAX_RETRY_COUNT = 3;
  private HttpPost mHttpPost;
  private String mRequestBody;
  private String mContentType;
  private StringEntity mEntity;

  /**
   * Constructor for PostTask class
   * @param   String restUrl
   *           restUrl to connect to for POST request.
   * @param   RestTaskCallback callback
   *           Callback object to handle various events.
   * @param   String requestBody
   *           Data to be sent for the POST request.
   * @param   String contentType
   *           application/xml / application/json / text/plain / text/html
   */
  public PostTask(String restUrl, RestTaskCallback callback, String requestBody, String contentType) {
    this(restUrl, callback, requestBody, contentType, null, null);
  }

  /**
   * Constructor for PostTask class
   * @param   String restUrl
   *           restUrl to connect to for POST request.
   * @param   RestTaskCallback callback
   *           Callback object to handle various events.
   * @param   String requestBody
   *           Data to be sent for the POST request.
   * @param   String contentType
   *           application/xml / application/json / text/plain / text/html
   * @param   String userName
   *           HTTP basic authentication - user name, defaults to null.
   * @param  String password
   *           HTTP basic authentication - password, defaults to null.
   */
  public PostTask(String restUrl, RestTaskCallback callback, String requestBody, String contentType, String userName,
      String password) {
    super(restUrl, callback, userName, password);
    mRequestBody = requestBody;
    mContentType = contentType;

    if (mHttpPost == null) {
      mHttpPost = new HttpPost(mRestUrl);
    }
    mHttpPost.setHeader("Content-type", mContentType);
    try {
      mEntity = new StringEntity(mRequestBody, "UTF-8");
    } catch (UnsupportedCharsetException e) {
      e.printStackTrace();
    }
    mHttpPost.setEntity(mEntity);
  }

  @Override
  protected RestResult doInBackground(String... params) {

    // Declare and initialize them outside try catch block
    HttpResponse ajaxResponse = null;
    Throwable throwable = null;
    int retryCount = 0;
    while (retryCount < MAX_RETRY_COUNT) {
      // Break after a non-interrupted attempt or retry count exceeded
      Object result[] = doHttpPost();
      retryCount++;
      Log.d(TAG, "Trying to post the request, re-try count " + retryCount);
      ajaxResponse = (HttpResponse)result[1];
      throwable = (Throwable)result[2];
      if ((Boolean)result[0])
        break;
    }

    int responseCode = -1;
    String responseBody = null;
    String contentType = null;
    if (ajaxResponse != null) {
      HttpEntity entity = ajaxResponse.getEntity();
      if (entity != null && entity.getContentType() != null) {
        contentType = entity.getContentType().getValue();
      }

      responseCode = ajaxResponse.getStatusLine().getStatusCode();

      if (HttpStatus.SC_NO_CONTENT != responseCode && HttpStatus.SC_NOT_MODIFIED != responseCode
          && HttpStatus.SC_CONTINUE != responseCode && HttpStatus.SC_SWITCHING_PROTOCOLS != responseCode) {
        try {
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
    super.onAbort(mHttpPost);
  }

  /**
   * Executes the POST request once.
   * @return { done, response, throwable }; done is false only when the
   *         request was interrupted (e.g. timed out) and may be retried.
   */
  public Object[] doHttpPost() {
    HttpResponse ajaxResponse = null;
    Throwable throwable = null;
    Object result[] = new Object[3];
    try {
      ajaxResponse = mHttpClient.execute(mHttpPost);
      result[1] = ajaxResponse;
    } catch (ClientProtocolException e) {
      throwable = e;
    } catch (InterruptedIOException e) {
      throwable = e;
      result[2] = throwable;
      result[0] = false;
      return result;
    } catch (IOException e) {
      throwable = e;
    } catch (Exception e) {
      throwable = e;
    }
    result[2] = throwable;
    result[0] = true;
    return result;
  }
}
