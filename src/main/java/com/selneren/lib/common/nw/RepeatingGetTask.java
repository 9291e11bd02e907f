package com.selneren.lib.common.nw;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

/**
 * The class <code>RepeatingGetTask</code> is A HTTP get that repeats after
 * certain pre-defined interval of time. This class is subclass of GetTask
 * class.
 */
public class RepeatingGetTask extends GetTask {

	protected volatile boolean mRunning = true;
	protected volatile long mTaskInterval;
	private final Object lock = new Object();

	/**
	 * Constructor for Repeating Get task class.
	 * 
	 * @param url
	 *            : The url to make a GET request to.
	 * @param callback
	 *            : Callback invoked when a response is received.
	 * @param taskInterval
	 *            : The time interval after which this task is to be repeated.
	 * @param userName
	 *            : Username for HTTP authentication.
	 * @param password
	 *            : password for HTTP authentication.
	 */

	public RepeatingGetTask(String url, RestTaskCallback callback,
			long taskInterval, String userName, String password) {
		super(url, callback, userName, password);
		mTaskInterval = taskInterval;
	}

	/**
	 * Constructor for Repeating Get task class.
	 * 
	 * @param url
	 *            : The url to make a GET request to.
	 * @param callback
	 *            : Callback invoked when a response is received.
	 * @param taskInterval
	 *            : The time interval after which this task is to be repeated.
	 */
	public RepeatingGetTask(String url, RestTaskCallback callback,
			long taskInterval) {
		this(url, callback, taskInterval, null, null);
	}

	/**
	 * This function is used to set the time interval after which this task must
	 * be repeated.
	 * 
	 * @param taskinterval
	 *            : The time interval at which the task must be repeated. (in
	 *            milliseconds.)
	 */
	public void setTaskInterval(long taskinterval) {
		synchronized (lock) {
			mTaskInterval = taskinterval;
			lock.notify();
		}
	}

	/**
	 * This is the acquisition function of task interval
	 * 
	 * @return returns the time interval after which this task is to be
	 *         performed.
	 */
	public long getTaskInterval() {
		return mTaskInterval;
	}

	/*
	 * Overridden functions are defined below
	 */

	@Override
	protected RestResult doInBackground(String... params) {
		for (; mRunning && !isCancelled();) {
			publishProgress(getRestProgress());
			synchronized (lock) {
				try {
					lock.wait(mTaskInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// private method that returns the RestProgress of the current get request.
	private RestProgress getRestProgress() {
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
				} catch (Exception e) {
					throwable = e;
				}
			}
		}
		return new RestProgress(responseCode, responseBody, contentType,
				throwable);
	}
	
	/**
	 * @return whether the task is still running as per its request
	 */
	public boolean isRunning() {
		return mRunning;
	}
	
	/**
	 * Stops the loop and the running instance of this task.
	 */
	public void stop() {
		mRunning = false;
	}
	
	// When the task is periodic we do not have a post-execute
	@Override
	protected void onPostExecute (RestResult result) {
		// do nothing
	}
}
