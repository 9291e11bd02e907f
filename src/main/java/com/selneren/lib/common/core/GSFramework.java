package com.selneren.lib.common.core;

import android.content.Context;

import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.callback.ServiceDiscoveryCallback;
import com.selneren.lib.common.impl.Constants;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.nw.GetTask;
import com.selneren.lib.common.nw.MultipartPostTask;
import com.selneren.lib.common.nw.RestResult;
import com.selneren.lib.common.nw.RestTaskCallback;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.ParsingContext;

import java.util.regex.Matcher;

import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class GSFramework{

	/**
	 * Thrown by the public request methods when neither a service nor an address is bound.
	 */
	protected static final String NOT_BOUND_EXCEPTION_MESSAGE = "Must bind to a GSService, or explicitly to an IPAddress/port before calling this method.";
	
	/**
	 * Passed to every GetTask and MultipartPostTask; null until setCredentials is called.
	 */
	protected String userName;
	protected String password;

	protected GSService mGsService;
	protected ParsingContext mParsingContext;
	protected Context mContext;
	protected DiscoveryTask mDiscoveryTask;

	/**
	 * Explicit binding, consulted only while mGsService is null.
	 */
	protected String mIpAddress = null;
	protected String mPort = null;



	/**
	 * Leaves the context and parsing context null.
	 */
	protected GSFramework(){}

	protected GSFramework(Context ctx){
		mContext = ctx;
		mParsingContext = new ParsingContext();

	}


	/**
	 * Always returns true and leaves any explicit address in place; getIpAddress prefers the
	 * service.
	 */
	public boolean bindToService(GSService gss){
		mGsService = gss;
		return true;
	}

	/**
	 * Only the address is checked against Constants.IP_ADDRESS; on a mismatch nothing changes and
	 * false is returned, and the port is stored unchecked.
	 */
	public boolean bindToAddress(String ipaddress, String port){
		boolean result = true;
		Matcher m = Constants.IP_ADDRESS.matcher(ipaddress);
		if (m.matches() == false){
			result = false;

		}else{
			mIpAddress = ipaddress;
			mPort = port;
		}
		return result;
	}

	protected StringBuilder constructUrlPrefix(String ipaddress, String port){
		StringBuilder urlprefix = new StringBuilder();
		if (ipaddress.startsWith("http://") == false){
			urlprefix.append("http://");
		}
		urlprefix.append(ipaddress);

		if (port != null && ("".equals(port.trim())) == false){
			urlprefix
			.append(":")
			.append(port);
		}
		return urlprefix;
	}
	/**
	 * Makes a new instance on each call, so bindings and credentials are not shared between
	 * callers.
	 */
	public static GSFramework getInstance(Context ctx){
		return new GSFramework(ctx);
	}



	public void discoverServices(ServiceDiscoveryCallback callback){
		discoverServices(callback,null);
	}

	/**
	 * A null filter uses the two-argument constructor and its empty array. Each call replaces
	 * mDiscoveryTask, so cleanupDiscovery only reaches the latest task.
	 */
	public void discoverServices(ServiceDiscoveryCallback callback, String[] containsAnyOf){
		if (containsAnyOf == null)
			mDiscoveryTask = new DiscoveryTask(mContext, callback);
		else
			mDiscoveryTask = new DiscoveryTask(mContext, callback, containsAnyOf);
		mDiscoveryTask.execute("_http._tcp.local.");
	}

	/**
	 * Clears both kinds of binding; credentials and the parsing context are kept.
	 */
	public void unbindFromService(){
		mGsService = null;
		mIpAddress = null;
		mPort = null;

	}

	/**
	 * Frees the multicast lock and JmDNS of the last discovery, and does nothing if discovery
	 * never started.
	 */
	public void cleanupDiscovery(){
		if (mDiscoveryTask != null)
			mDiscoveryTask.cleanup();
	}

	/**
	 * Sends a version request only for its side effect of recording the content type, so the
	 * callback ignores every result.
	 */
	protected void ensureContentTypeInitialized(String ipaddress, String port){
		if (mParsingContext == null || mParsingContext.getContentType() == null){
			requestServerApiVersion(new GetResponseDataCallback<ApiVersion>() {

				@Override
				public void onDataReceived(ApiVersion apiVersion) {}

				@Override
				public void onFailure(int responseCode) {}

				@Override
				public void onFailure(Throwable throwable) {}
			}, ipaddress, port);
		}
	}

	/**
	 * Takes an explicit address, while the public overload resolves the current binding first.
	 */
	protected void requestServerApiVersion(final GetResponseDataCallback<ApiVersion> callback, String ipaddress, String port){
		StringBuilder uri = constructUrlPrefix(ipaddress, port);
		uri.append("/selneren/system/api/version");
		GetTask gt = new GetTask(uri.toString(), new RestTaskCallback() {
			@Override
			public void onTaskFailure(Throwable throwable) {
				callback.onFailure(throwable);
			}
			@Override
			public void onTaskFailure(int responseCode) {
				callback.onFailure(responseCode);
			}
			@Override
			public void onTaskComplete(RestResult result) {
				// Stored before parsing, so it is kept for later parses even when this body fails
				// to parse.
				mParsingContext.setContentType(result.getContentType());
				ApiVersion apiVersion = null;
				try {
					apiVersion = mParsingContext.parseApiVersion(result.getResponseBody());
				} catch (ParseException e) {
					// A parse failure goes to the Throwable overload and onDataReceived is
					// skipped.
					callback.onFailure(e);
					return;
				}
				callback.onDataReceived(apiVersion);
			}
			@Override
			public void onPreRestCall() {
				callback.onPreGet();
			}
		}, userName, password);
		gt.execute();
	}


	/**
	 * Request the API version of the server at the currently bound ip address &amp; port.
	 * @param callback to deliver error or success (with data) events.
	 */
	public void requestServerApiVersion(GetResponseDataCallback<ApiVersion> callback) throws IllegalStateException{
		if (mGsService == null && mIpAddress == null)
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		// getPort supplies "80" when the bound port is null or empty.
		requestServerApiVersion(callback, getIpAddress(), getPort());
	}

	
	
	/**
	 * Same flow as the version request, with the firmware path and parser.
	 */
	protected void requestFirmwareInfo(final GetResponseDataCallback<FirmwareInfo> callback, String ipaddress, String port){
		StringBuilder uri = constructUrlPrefix(ipaddress, port);
		uri.append("/selneren/system/firmware/version");
		GetTask gt = new GetTask(uri.toString(), new RestTaskCallback() {
			@Override
			public void onTaskFailure(Throwable throwable) {
				callback.onFailure(throwable);
			}
			@Override
			public void onTaskFailure(int responseCode) {
				callback.onFailure(responseCode);
			}
			@Override
			public void onTaskComplete(RestResult result) {
				// Updates the shared content type on each firmware response as well.
				mParsingContext.setContentType(result.getContentType());
				FirmwareInfo fwinfo = null;
				try {
					fwinfo = mParsingContext.parseFirmwareInfo(result.getResponseBody());
				} catch (ParseException e) {
					callback.onFailure(e);
					return;
				}
				callback.onDataReceived(fwinfo);
			}
			@Override
			public void onPreRestCall() {
				callback.onPreGet();
			}
		}, userName, password);
		gt.execute();
	}


	/**
	 * Request the firmware information at the currently bound ip address &amp; port.
	 * @param callback to deliver error or success (with data) events.
	 * @throws IllegalStateException when not bound ip address/port or GSService
	 */
	public void requestFirmwareInfo(GetResponseDataCallback<FirmwareInfo> callback) throws IllegalStateException{
		if (mGsService == null && mIpAddress == null)
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		requestFirmwareInfo(callback, getIpAddress(), getPort());
	}
	/**
	 * Set the user name/password combo to be used for authentication
	 */
	public void setCredentials(String userName, String password){
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * @return the ip address
	 */
	protected String getIpAddress(){
		// A bound service's address takes precedence over an explicit address.
		if (mGsService != null){
			return mGsService.getAddress();
		}
		return mIpAddress;
	}
	
	/**
	 * @return the port
	 */
	protected String getPort(){
		// A service with port "" or an explicit binding with no port both yield "80".
		String passedInPort = mPort;
		if (mGsService != null)
			passedInPort = mGsService.getPort();
		if (passedInPort == null || "".equals(passedInPort)){
			passedInPort = "80";
		}
		return passedInPort;
	}


	/**
	 * submits the multipart data to the service
	 * @param multipartEntity - a multipart entity
	 * @param callback - a post response callback specifies what is done when the request completes.
	 * @throws IllegalStateException - when not bound to ip address/port or GSService
	 */
	public void submitMultipartForm(MultipartEntity multipartEntity, PostResponseCallback callback) throws IllegalStateException {
		if (mGsService == null && mIpAddress == null)
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		// Uses the same binding rules as the GET requests.
		submitMultipartForm(multipartEntity, callback, getIpAddress(), getPort());
	}
	
	protected void submitMultipartForm(MultipartEntity multiPartEntity, final PostResponseCallback callback, String ipAddress, String port){
		StringBuilder url = constructUrlPrefix(ipAddress, port);
		// Fixed path for form submission.
		url.append("/selneren/system/config/id");
		
		MultipartPostTask task = new MultipartPostTask(url.toString(), new RestTaskCallback() {
			@Override
			public void onTaskComplete(RestResult result) {
				// The response body is ignored; only success is reported.
				callback.onPostSuccess();
			}
			@Override
			public void onTaskFailure(int responseCode) {
				callback.onPostFailure(responseCode);
			}
			@Override
			public void onTaskFailure(Throwable throwable) {
				callback.onPostFailure(throwable);
			}
			@Override
			public void onPreRestCall() {
				callback.onPrePost();
			}
		}, multiPartEntity, userName, password);
		task.execute(new String[]{});
	}
}
