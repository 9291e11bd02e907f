/*
 * Base callback for a GET request: subclasses implement onDataReceived, onPreGet does nothing, and
 * both onFailure overloads only log an error unless overridden.
 */
package com.selneren.lib.common.callback;

import android.util.Log;

import com.selneren.lib.common.model.IGetResponseData;

public abstract class GetResponseDataCallback<T extends IGetResponseData>
{
    public void onPreGet()
    {
    }

    public void onFailure(int responseCode)
    {
        Log.e("GSLibCommon", "Response received, but unsuccessful; Response code: " + responseCode);
    }

    public void onFailure(Throwable throwable)
    {
        Log.e("GSLibCommon", "Exception while processing the request", throwable);
    }

    public abstract void onDataReceived(T data);
}
