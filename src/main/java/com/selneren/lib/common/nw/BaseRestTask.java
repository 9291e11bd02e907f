package com.selneren.lib.common.nw;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Abstract class from which all RESTful classes can inherit
 */
public abstract class BaseRestTask extends AsyncTask<String, RestProgress, RestResult> {
  protected String mRestUrl;
  protected RestMethod mRestMethod;
  protected URI mUri;
  protected HttpParams mHttpParams;
  protected HttpClient mHttpClient;
  protected RestTaskCallback mCallback;
  protected ResponseHandler<String> mResponseHandler;
  protected AuthScope mAuthScope;

  /**
   * Constructor for BaseRest class
   * @param   String restUrl, the url to connect to
   * @param   RestTaskCallback callback
   *           callback object to handle various events.
   */
  BaseRestTask(String restUrl, RestTaskCallback callback) {
    this(restUrl, callback, null, null);
  }

  /**
   * Constructor for BaseRest class - with basic HTTP authentication.
   * @param   String restUrl
   *           Url for the RESTful service.
   * @param   RestTaskCallback callback
   *           callback object to handle various events.
   * @param   String userName
   *           HTTP basic authentication - user name, defaults to null.
   * @param   String password
             HTTP basic authentication - password, defaults to null.
   */
  BaseRestTask(String restUrl, RestTaskCallback callback, String userName, String password) {
    mRestUrl = restUrl;
    mCallback = callback;

    if (mHttpClient == null) {
      mHttpClient = new DefaultHttpClient();
    }

    mUri = URI.create(restUrl);

    // Initializing Http parameters, and setting defaults
    if (mHttpParams == null) {
      mHttpParams = mHttpClient.getParams();
      setConnectionTimeout(3000);
      setResponseTimeout(3000);
    }
    setHttpCredentials(userName, password);
    // A body whose type names no charset is read as UTF-8, the charset the requests are sent in.
    mResponseHandler = new Utf8ResponseHandler();
  }

  /**
   * Method to set the HTTP client to either HTTP or HTTPS
   * @param useHttps whether or not to use HTTPS
   * @param keystore the encrypted key store to initialize the HTTPS connection (if -useHttps is set)
   */
  public void useHttpSecure(boolean useHttps, KeyStore keystore) {
    if (useHttps) {
      try {
        initializeSecureHttpClient(keystore);
      } catch (GeneralSecurityException e) {
        e.printStackTrace();
        initializeDefaultHttpClient();
      }
    }
  }

  /**
   * Method that Initializes the secure HTTPS client
   * @param keystore the key store used by the SSL socket factory
   */
  private void initializeSecureHttpClient(KeyStore keystore) throws GeneralSecurityException {
    SSLSocketFactory sslSocketFactory = new SSLSocketFactory(keystore);
    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
    ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);

    CredentialsProvider credentials = ((DefaultHttpClient)mHttpClient).getCredentialsProvider();
    mHttpClient = new DefaultHttpClient(connectionManager, mHttpParams);
    ((DefaultHttpClient)mHttpClient).setCredentialsProvider(credentials);
  }

  /**
   * Initializes the default HTTP client:<br/>
   * This method is called when HTTPS initialization via a secure client fails.
   */
  private void initializeDefaultHttpClient() {
    mHttpClient = new DefaultHttpClient();
  }

  /**
   * Sets up a connection timeout value in milli seconds.
   * @param connectionTimeout int - connection timeout value in milli seconds.
   */
  public void setConnectionTimeout(int connectionTimeout) {
    HttpConnectionParams.setConnectionTimeout(mHttpParams, connectionTimeout);
  }

  /**
   * Sets up response timeout in milli seconds
   * @param responseTimeout int - response timeout in milli seconds.
   */
  public void setResponseTimeout(int responseTimeout) {
    HttpConnectionParams.setSoTimeout(mHttpParams, responseTimeout);
  }

  public void setHttpCredentials(String userName, String password) {
    if (userName != null && password != null) {
      UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, password);
      if (mAuthScope == null)
        mAuthScope = new AuthScope(mUri.getHost(), mUri.getPort());
      ((DefaultHttpClient)mHttpClient).getCredentialsProvider().setCredentials(mAuthScope, creds);
    }
  }

  /**
   * Abort method to abort the current request.
   */
  public abstract void abort();

  /**
   * On PreExecute - fired before the Ajax task is fired.
   */
  @Override
  protected void onPreExecute() {
    mCallback.onPreRestCall();
    super.onPreExecute();
  }

  /**
   * Updating Ajax task progress
   * publishProgress gets you here
   */
  @Override
  protected void onProgressUpdate(RestProgress... values) {
    // checking for throwable
    RestProgress progress = values[0];
    int responseCode = progress.getResponseCode();
    Throwable throwable = progress.getThrowable();
    if (HttpStatus.SC_OK != responseCode && -1 != responseCode) {
      mCallback.onTaskFailure(responseCode);
    } else if (throwable != null) {
      mCallback.onTaskFailure(throwable);
    } else {
      // For responseCode 200
      if (HttpStatus.SC_OK == responseCode) {
        mCallback.onTaskProgress(progress);
      }
    }
    super.onProgressUpdate(values);
  }

  /**
   * After the completion of Ajax call <br/>
   * Fired from return of doInBackground rest
   */
  @Override
  protected void onPostExecute(RestResult result) {
    // checking for throwable
    int responseCode = result.getResponseCode();
    Throwable throwable = result.getThrowable();
    if (HttpStatus.SC_OK != responseCode && -1 != responseCode) {
      mCallback.onTaskFailure(responseCode);
    } else if (throwable != null) {
      mCallback.onTaskFailure(throwable);
    } else {
      // For responseCode 200
      if (HttpStatus.SC_OK == responseCode) {
        mCallback.onTaskComplete(result);
      }
    }
  }

  /**
   * A helper method that encapsulates the executeOnExecutor function
   * from the AsyncTask class. This method should be used whenever possible.
   * Below API level 11 the task is always executed serially.
   * @param runConcurrent
   *       Whether the task is to be run serially or concurrently
   * @params params
   *      Input parameters to be sent to the server.
   */
  @TargetApi(11)
  public AsyncTask<String, RestProgress, RestResult> executeTask(boolean runConcurrent, String... params) {
    if (runConcurrent && Build.VERSION.SDK_INT >= 11) {
      // Concurrent mode. Supported for API level 11 and above.
      return this.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    } else {
      // Serial mode.
      return this.execute(params);
    }
  }

  /**
   * Calls executeTask with runConcurrent set to true.
   */
  public AsyncTask<String, RestProgress, RestResult> executeTask(String... params) {
    return this.executeTask(true, params);
  }

  /**
   * Abort a specific request. This method is invoked from the abort
   * method of the subclass. 
   */
  protected void onAbort(HttpRequestBase methodObj) {
    if (!methodObj.isAborted()) {
      methodObj.abort();
    }
  }
}
