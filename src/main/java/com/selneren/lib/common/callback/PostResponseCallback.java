/*
 * Base callback for a POST: subclasses implement onPostSuccess, onPrePost does nothing, and both
 * failure overloads only log at debug level by default.
 */
package com.selneren.lib.common.callback;

import android.util.Log;

public abstract class PostResponseCallback
{
    public void onPrePost()
    {
    }

    public void onPostFailure(int responseCode)
    {
        Log.d("GSLibCommon", "Response received, but unsuccessful; Response code: " + responseCode);
    }

    public void onPostFailure(Throwable throwable)
    {
        Log.d("GSLibCommon", "Exception while processing the request", throwable);
    }

    public abstract void onPostSuccess();
}
