package com.selneren.lib.common.nw;

import android.util.Log;

/**
 * The class <code>PersistentGetTask</code> is A HTTP Get task with infinite
 * response timeout. This class is subclass of GetTask class.
 */
public class PersistentGetTask extends GetTask {

	public static final int INFINITE_TIMEOUT = 0;

	/**
	 * Constructor for Persistent Get task class.
	 * 
	 * @param url
	 *            : The url to make a GET request to.
	 * @param callback
	 *            : Callback invoked when a response is received.
	 */
	public PersistentGetTask(String url, RestTaskCallback callback) {
		this(url, callback, null, null);
	}

	/**
	 * Constructor for Persistent Get task class.
	 * 
	 * @param url
	 *            : The url to make a GET request to.
	 * @param callback
	 *            : Callback invoked when a response is received.
	 * @param userName
	 *            : Username for HTTP authentication.
	 * @param password
	 *            : password for HTTP authentication.
	 */
	public PersistentGetTask(String url, RestTaskCallback callback,
			String userName, String password) {
		super(url, callback, userName, password);
		Log.d("GSLibCommon", "In PersistentGet: URL = " + url);
		// Setting the response timeout to infinite.
		setResponseTimeout(INFINITE_TIMEOUT);
	}
}
