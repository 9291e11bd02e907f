/*
 * Sends one POST with a fixed body and content type in the background and reports the outcome to
 * an EnhancedRestTaskCallback. The constructor builds the request with a UTF-8 body.
 * doInBackground executes it and gathers the status, content type, body and, for 201, the Location
 * header into a DetailedRestResult. It then shuts the client's connection manager down.
 * onPostExecute routes the result to the callback by status class.
 */
package com.selneren.lib.common.enhanced;

import com.selneren.lib.common.nw.RestProgress;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class EnhancedPostTask extends EnhancedBaseRestTask<RestProgress, DetailedRestResult> {
	private String mRequestBody;
	private HttpPost mHttpPost;
	private StringEntity mEntity;
	private String mContentType;

	public EnhancedPostTask(
			String restUrl, 
			EnhancedRestTaskCallback callback, 
			String requestBody, 
			String contentType) {
		
		this(restUrl, callback, requestBody, contentType, null, null);
	}
	
	public EnhancedPostTask(
			String restUrl, 
			EnhancedRestTaskCallback callback, 
			String requestBody, 
			String contentType, 
			String userName, 
			String password) {
		
		super(restUrl, callback, userName, password);

		mRequestBody = requestBody;
		mContentType = contentType;
		if (mHttpPost == null) {
			mHttpPost = new HttpPost(mRestUrl);
		}
		mHttpPost.setHeader("Content-type", mContentType);
		
		try {
			// Body text is encoded as UTF-8 whatever charset the caller's content type names.
			mEntity = new StringEntity(mRequestBody, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		mHttpPost.setEntity(mEntity);
	}

	@Override
	protected DetailedRestResult doInBackground(String... params) {
		HttpResponse ajaxResponse = null;
		// Exceptions from execute are stored rather than thrown, so a result object is returned
		// either way; responseCode stays -1 when no response arrived.
		Throwable throwable = null;
		try {
			ajaxResponse = this.mHttpClient.execute(mHttpPost);
			
		} catch (ClientProtocolException e) {
			throwable = e;
		} catch (IOException e) {
			throwable = e;
		} catch (Exception e) {
			throwable = e;
		}
		// Handle the response
		String responseBody = null;
		String contentType = null;
		String location = null;
		int responseCode = -1;

		if (ajaxResponse != null) {
			HttpEntity ajaxResponseEntity = ajaxResponse.getEntity();
			if (ajaxResponseEntity != null) {
				if (ajaxResponseEntity.getContentType() != null) {
					contentType = ajaxResponseEntity.getContentType().getValue(); 
				}
			}
			StatusLine ajaxResponseStatusLine = ajaxResponse.getStatusLine();

			responseCode = ajaxResponseStatusLine.getStatusCode();

			// Skips 204, 304, 100 and 101; a body read error is stored as the throwable while the
			// status code is kept.
			if (HttpStatus.SC_NO_CONTENT != responseCode && HttpStatus.SC_NOT_MODIFIED != responseCode && HttpStatus.SC_CONTINUE != responseCode && HttpStatus.SC_SWITCHING_PROTOCOLS != responseCode) {
				// Only read a body for status codes that may carry one.
				try {
					responseBody = mResponseHandler.handleResponse(ajaxResponse);
				} catch (ClientProtocolException e) {
					throwable = e;
				} catch (IOException e) {
					throwable = e;
				}
			}
			// Location is read only for 201 Created and stays null if the header is absent.
			if (HttpStatus.SC_CREATED == responseCode) {
				Header locationHeader = ajaxResponse.getFirstHeader("Location");
				if (locationHeader != null) {
					location = locationHeader.getValue();
				}
			}
		}
		DetailedRestResult detailedRestResult = new DetailedRestResult(
				responseCode,
				responseBody,
				contentType,
				throwable);
		if (HttpStatus.SC_CREATED == responseCode) {
			detailedRestResult.setLocation(location);
		}
		// Releases the client's connections; the client can't send again afterwards, and an
		// AsyncTask instance runs only once anyway.
		this.mHttpClient.getConnectionManager().shutdown();
		return detailedRestResult;
	}

	@Override
	protected void onPostExecute(DetailedRestResult detailedRestResult) {
		int responseCode = detailedRestResult.getResponseCode();
		final int CLIENT_ERROR = 4;
		final int SERVER_ERROR = 5;
		Throwable throwable = detailedRestResult.getThrowable();

		// Integer division gives the status class, e.g. 404/100 = 4 and 503/100 = 5; a missing
		// response gives -1/100 = 0 and falls to the throwable branch.
		if (responseCode/100 == CLIENT_ERROR) {
			mCallback.onClientError(responseCode);
		} else if (responseCode/100 == SERVER_ERROR) {
			mCallback.onServerError(responseCode);
		} else {
			// A 4xx or 5xx status is reported even if a throwable was also stored. A 2xx with a
			// body read error is reported as failure. A 1xx or 3xx with no throwable invokes no
			// callback.
			if (throwable != null) {
				mCallback.onTaskFailure(throwable);
			} else if (responseCode/100 == 2) {
				mCallback.onTaskComplete(detailedRestResult);
			}			
		}		
	}

	@Override
	public void abort() {
		super.onAbort(mHttpPost);
	}
}
