/*
 * POST callback base that seals the plain success hook as a no-op, so subclasses must handle
 * success with the returned location and a typed object. Its failure hooks do nothing by default.
 */
package com.selneren.lib.common.enhanced;

import com.selneren.lib.common.callback.PostResponseCallback;

public abstract class DetailedPostResponseCallback<T> extends PostResponseCallback {
	@Override
	public final void onPostSuccess() {
	}
	
	public abstract void onPostSuccess(String location, T returnedObject);
	
	public void onAuthenticationFailure() { }

	public void onAuthorizationFailure() { }

	public void onServerError(int responseCode) { }
	
	public void onClientError(int responseCode) { }
}
