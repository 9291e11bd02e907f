package com.selneren.lib.common.nw;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Utility class for async tasks
 * 
 */
public class AsyncTaskUtils {

  /**
   * Executes async task in parallel. For API level 11 and above
   * it executes on the executor THREAD_POOL_EXECUTOR
   * @param task
   *      Async task
   * @param params
   *      Input parameters to the task.
   * @return
   *      The task being executed.
   */
  @TargetApi(11)
  public static <P> AsyncTask<P, ?, ?> executeAsyncTaskInParallel(AsyncTask<P, ?, ?> task, P... params) {
    if (Build.VERSION.SDK_INT >= 11) {
      return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    } else {
      return task.execute(params);
    }
  }
}
