package com.selneren.lib.common.nw;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A task for sending a multi part POST request
 * in a background thread.
 */
public class MultipartPostTask extends BaseRestTask {

  private MultipartEntity mMultipartEntity;
  private HttpPost mHttpPost;

  /**
   * Constructor for MultipartPostTask class
   * @param restUrl
   *            URL to POST the data to.
   * @param callback
   *            callback object to handle various events.
   */
  public MultipartPostTask(String restUrl, RestTaskCallback callback, MultipartEntity multipart) {
    this(restUrl, callback, multipart, null, null);
  }

  /**
   * Constructor of MultipartPostTask class
   * @param restUrl
   *            URL to post to.
   * @param callback
   *            callback object to handle various events.
   * @param userName
   *            HTTP basic authentication - user name, defaults to null.
   * @param password
   *            HTTP basic authentication - password, defaults to null.
   */
  public MultipartPostTask(String restUrl, RestTaskCallback callback, MultipartEntity multipart, String userName,
      String password) {
    super(restUrl, callback, userName, password);
    mMultipartEntity = multipart;

    if (mHttpPost == null) {
      mHttpPost = new HttpPost(mRestUrl);
    }

    mHttpPost.setEntity(mMultipartEntity);
  }

  @Override
  protected RestResult doInBackground(String... params) {

    // Declare and initialize them outside try catch block
    HttpResponse ajaxResponse = null;
    Throwable throwable = null;

    // Execute the POST request
    try {
      ajaxResponse = mHttpClient.execute(mHttpPost);
    } catch (ClientProtocolException e) {
      throwable = e;
    } catch (IOException e) {
      throwable = e;
    } catch (Exception e) {
      throwable = e;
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
    return new RestResult(responseCode, responseBody,
        contentType, throwable);
  }

  @Override
  public void abort() {
    super.onAbort(mHttpPost);
  }

}
