package com.selneren.lib.common.nw;

import android.util.Log;

/**
 * Abstract class with all the required methods for handling events in an
 * AjaxTask.
 */
public abstract class RestTaskCallback {

  /**
   * Called on the onPreExecute method of the ajax call
   */
  public abstract void onPreRestCall();

  /**
   * Called on the onPostExecute method of the Ajax call
   * @param result
   *          The result of the task.
   */
  public abstract void onTaskComplete(RestResult result);

  /**
   * Called when a failure response is received.
   * @param responseCode
   *      The response code for the failure.
   */
  public void onTaskFailure(int responseCode) {
    Log.e("GSLibCommon", "Response received, but unsuccessful; Response code: " + responseCode);
  }

  /**
   * Called when a failure response is received.
   * @param throwable
   *      The exception (if any) that occurred.
   */
  public void onTaskFailure(Throwable throwable) {
    Log.e("GSLibCommon", "Exception while processing the request", throwable);
  }

  /**
   * Called on the onProgressUpdate method of the Ajax call
   */
  public void onTaskProgress(RestProgress values) {
    // To be overridden.
  }
}
