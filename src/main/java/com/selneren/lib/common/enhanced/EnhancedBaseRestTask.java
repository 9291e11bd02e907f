/*
 * Base for background REST tasks that each own one HTTP client set up at construction. The
 * constructor parses the URL, applies 3000 ms connect and read timeouts, registers optional
 * credentials for the URL's host and port, and installs a UTF-8 response handler. Subclasses build
 * and run their request in the background. Before that, onPreExecute notifies the callback, and
 * abort() lets a subclass cancel its request through onAbort.
 */
package com.selneren.lib.common.enhanced;

import android.os.AsyncTask;

import com.selneren.lib.common.nw.RestMethod;
import com.selneren.lib.common.nw.RestProgress;
import com.selneren.lib.common.nw.RestResult;
import com.selneren.lib.common.nw.Utf8ResponseHandler;

import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class EnhancedBaseRestTask<P extends RestProgress, S extends RestResult> extends AsyncTask<String, P, S> {
	protected HttpClient mHttpClient;
	protected HttpParams mHttpParams;
	protected AuthScope mAuthScope;
	protected ResponseHandler<String> mResponseHandler;
	protected String mRestUrl;
	protected EnhancedRestTaskCallback mCallback;
	protected RestMethod mRestMethod;
	protected URI mUri;

	protected EnhancedBaseRestTask(
			String restUrl,
			EnhancedRestTaskCallback callback) {
		
		this(restUrl, callback, null, null);
	}

	protected EnhancedBaseRestTask(
			String restUrl, 
			EnhancedRestTaskCallback callback, 
			String userName, 
			String password) {
		mRestUrl = restUrl;
		mCallback = callback;
		
		// No field has an initializer, so these fields are still null when the constructor runs
		// and a new client is created here.
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		
		// URI.create throws IllegalArgumentException on a malformed URL, so construction fails
		// before any request is built.
		mUri = URI.create(restUrl);
		
		if (mHttpParams == null) {
			// Timeouts are written into the client's own parameters, so they apply to every
			// request that client executes; the setters below can change them later.
			mHttpParams = mHttpClient.getParams();
			setConnectionTimeout(3000);
			setResponseTimeout(3000);
		}
		
		setHttpCredentials(userName, password);
				
		// A body whose type names no charset is read as UTF-8, the charset the requests are sent in.
		mResponseHandler = new Utf8ResponseHandler();

	}

	public void setConnectionTimeout(int connectionTimeout) {
		HttpConnectionParams.setConnectionTimeout(mHttpParams, connectionTimeout);
	}

	public void setResponseTimeout(int responseTimeout) {
		HttpConnectionParams.setSoTimeout(mHttpParams, responseTimeout);
	}

	public void setHttpCredentials(String userName, String password) {
		// Credentials are registered only when both name and password are non-null. The scope is
		// built once from the URL's host and port and reused on later calls. A URL with no
		// explicit port gives -1, which AuthScope treats as any port.
		if (userName != null && password != null) {
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, password);
			
			if (null == mAuthScope) {
				mAuthScope = new AuthScope(mUri.getHost(), mUri.getPort());
			}
			
			// The cast relies on mHttpClient being the DefaultHttpClient created in the
			// constructor.
			DefaultHttpClient defaultHttpClient = ((DefaultHttpClient)mHttpClient);
			defaultHttpClient.getCredentialsProvider().setCredentials(mAuthScope, creds);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the callback can prepare its screen
		// first; mCallback must be non-null.
		mCallback.onPreRestCall();
		super.onPreExecute();
	}

	public abstract void abort();
	/**
	 * Skips requests that are already aborted, so repeated abort() calls have no further effect.
	 */
	protected void onAbort(HttpRequestBase httpRequestBase) {
		if (!httpRequestBase.isAborted()) {
			httpRequestBase.abort();
		}
	}
}
