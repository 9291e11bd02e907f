package com.selneren.lib.common.enhanced;

import android.util.Log;

import com.selneren.lib.common.nw.RestProgress;

import org.apache.http.HttpStatus;

/**
 * Receives task outcomes. Only onTaskComplete must be implemented; the others log or do nothing by
 * default.
 */
public abstract class EnhancedRestTaskCallback {
	/**
	 * This method is called when the request was made successfully, but the server returned a response code that indicates the operation was not successful
	 * @param responseCode
	 */
	public void onTaskFailure(int responseCode) {
		Log.e("GSLibCommon", "Response received, but unsuccessful; Response code: " + responseCode);
	}
	/**
	 * This method is called when the request was NOT made successfully, and we do not expect a response from the server. Probably a transport or parse error.
	 * @param throwable
	 */
	public void onTaskFailure(Throwable throwable) {
		Log.e("GSLibCommon", "Exception while processing the request", throwable);
	}
	
	/**
	 * Called with the result of a request that completed with a success response code.
	 * @param detailedRestResult
	 */
	public abstract void onTaskComplete(DetailedRestResult detailedRestResult);

	/**
	 * Called to report progress of a running task.
	 * @param restProgress
	 */
	public void onTaskProgress(RestProgress restProgress) { }
	
	// Allow the named / "traditional" callbacks be made available by invoking the methods here.
	// Not all tasks will implement or override these, so they are just helper methods, not necessarily
	// abstract methods.
	
	/**
	 * Hook for the client implementation to run any activity behaviors or operations
	 * before the REST call is made.
	 */
	public void onPreRestCall() {
		
	}
	public void onAuthenticationFailure() {
		
	}
	
	public void onAuthorizationFailure() {
		
	}
	
	/**
	 * No-op by default; EnhancedPostTask calls it for any 5xx code.
	 */
	public void onServerError(int responseCode) {
		
	}

	/**
	 * 401 maps to authentication failure and 403 to authorization failure. Other 4xx codes trigger
	 * nothing further unless this is overridden.
	 */
	public void onClientError(int responseCode) {
		if(responseCode == HttpStatus.SC_UNAUTHORIZED){
			onAuthenticationFailure();
		}
		else if(responseCode == HttpStatus.SC_FORBIDDEN){
			onAuthorizationFailure();
		}
	}
}
