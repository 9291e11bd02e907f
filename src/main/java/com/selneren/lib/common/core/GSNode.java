package com.selneren.lib.common.core;

import android.content.Context;
import android.os.AsyncTask;

import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.callback.ServiceDiscoveryCallback;
import com.selneren.lib.common.model.ApiVersion;
import com.selneren.lib.common.model.Capabilities;
import com.selneren.lib.common.model.FirmwareInfo;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.nw.BaseRestTask;
import com.selneren.lib.common.nw.GetTask;
import com.selneren.lib.common.nw.MultipartPostTask;
import com.selneren.lib.common.nw.PostTask;
import com.selneren.lib.common.nw.RestResult;
import com.selneren.lib.common.nw.RestTaskCallback;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.common.parse.ParsingContext;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;

/**
 *   Represents a link-local device in the user's network. Typically this is
 *   a SelneRen-based IoT Device. Communication with this object can occur via
 *   service discovery (see {@link #discoverServices(ServiceDiscoveryCallback)} or
 *   by direct IP address using
 *   {@link #bindToAddress(String, String)}. You can also discover services and
 *   bind to the discovered service as well.
 */
@SuppressWarnings("deprecation")
public class GSNode {

	protected static final String NOT_BOUND_EXCEPTION_MESSAGE = "Must bind to a GSService, or explicitly to an IPAddress/port before calling this method.";
	static final String GS_REST_URL_CAPABILITY = "/selneren/system/capabilities";
	protected String mIpAddress = null;
	protected String mPort = null;
	protected String userName;
	protected String password;
	protected boolean mUseHttps;
	protected GSService mGsService;
	protected List<BaseRestTask> mRunningRestTasks = new ArrayList<BaseRestTask>();
	protected ParsingContext mParsingContext;
	protected DiscoveryTask mDiscoveryTask;
	protected Context mContext;
	protected KeyStore mKeystore;

	/**
	 * Leaves the context and parsing context null; every response handler dereferences
	 * mParsingContext, so it must be set before any request is made.
	 */
	protected GSNode() {

	}

	protected GSNode(Context ctx) {
		this.mContext = ctx;
		this.mParsingContext = new ParsingContext();
	}
	
	/**
	 * True if either a service or an explicit address is bound; no reachability check is made.
	 */
	public boolean isBound(){
		return mGsService != null || mIpAddress != null;
	}

	/**
	 * Binds this GSNode to the provided {@link GSService}. Calls to
	 * fetch/put data then route to the provided {@link GSService}.
	 * 
	 * @param service
	 *            - Host device to bind to.
	 * @returns True if bind is successful, false otherwise.
	 */
	public boolean bindToService(GSService service) {
		// Always returns true. An explicit address set earlier is kept, but this service takes
		// precedence over it.
		this.mGsService = service;
		return true;
	}

	/**
	 * Obtain a reference to the {@link GSService} that this library's
	 * interaction is bound to, if any (for discovered services)<br>
	 * <br>
	 * Can be null (if bound to an explicit IP address or not bound)
	 */
	public GSService getBoundService() {
		return this.mGsService;
	}

	/**
	 * Binds this GSNode to the provided address and port. Calls to fetch/put
	 * data then route to the provided IP address and port.
	 * 
	 * @param address
	 *            - IP address to bind to.
	 * @param port
	 *            - Port address to bind to.
	 * @returns True if bind is successful, false otherwise.
	 */
	public boolean bindToAddress(String address, String port) {
		// Always returns true; the values are not validated. A bound service, if any, still takes
		// precedence over this address.
		this.mIpAddress = address;
		this.mPort = port;
		return true;
	}

	protected StringBuilder constructUrlPrefix(String address, String port) {
		StringBuilder urlPrefixSb = new StringBuilder();
		String prefix = mUseHttps ? "https://"
				: "http://";
		if (!address.startsWith(prefix)) {
			urlPrefixSb.append(prefix);
		}
		urlPrefixSb.append(address);
		if (port != null && !"".equals(port.trim()))
			urlPrefixSb.append(":").append(port);
		return urlPrefixSb;
	}

	public void discoverServices(ServiceDiscoveryCallback callback) {
		discoverServices(callback, null);
	}

	/**
	 * Discovers local network services of the service type
	 * "_http._tcp.local." and reports them to the provided
	 * {@link ServiceDiscoveryCallback}.
	 * 
	 * @param callback
	 *            - Callback function to notify if a service is found/not found
	 *            via service discovery.
	 */
	public void discoverServices(ServiceDiscoveryCallback callback,
			String[] searchStrings) {
		// A new DiscoveryTask is created for every call and replaces the stored one, so
		// cleanupDiscovery reaches only the most recent discovery.
		if (searchStrings == null) {
			this.mDiscoveryTask = new DiscoveryTask(mContext, callback);
		} else {
			this.mDiscoveryTask = new DiscoveryTask(mContext, callback,
					searchStrings);
		}

		this.mDiscoveryTask
				.execute(new String[] { "_http._tcp.local." });
	}

	/**
	 * Unbinds any REST call tasks that are running and detaches this
	 * {@link GSNode} from any bound {@link GSService}
	 */
	public void unbindFromService() {
		// Clear rest calls
		for (BaseRestTask aTask : mRunningRestTasks) {
			if (isTaskRunning(aTask)) {
				aTask.cancel(true);
				aTask.abort();
			}
		}

		mRunningRestTasks.clear();

		// clear the service
		this.mGsService = null;
		this.mIpAddress = null;
		this.mPort = null;
	}

	private boolean isTaskRunning(BaseRestTask aTask) {
		return aTask != null
				&& AsyncTask.Status.RUNNING.equals(aTask.getStatus());
	}

	public void cleanupDiscovery() {
		if (mDiscoveryTask != null) {
			mDiscoveryTask.cleanup();
		}
	}

	/**
	 * Obtains a new instance of this library
	 * 
	 * @param ctx
	 *            , operating {@link Context}
	 * @return instance of this library
	 */
    
    public static GSNode getInstance(Context ctx) {
		// Returns a new, independent instance on every call; bindings and credentials are not
		// shared between instances.
		return new GSNode(ctx);
	}

	/**
	 * Sets if this library uses HttpSecure for all network calls.
	 * 
	 * @param useHttpSecure
	 */
	public void useHttpSecure(boolean useHttpSecure, KeyStore keyStore) {
		this.mUseHttps = useHttpSecure;
		this.mKeystore = keyStore;
	}

	/**
	 * @return True if this library uses HttpSecure, false otherwise.
	 */
	public boolean isUseHttpSecure() {
		return mUseHttps;
	}

	/**
	 * Ensure that content type was sent by server.
	 * 
	 * @param ipAddress
	 */
	protected void ensureContentTypeInitialized(String ipAddress, String port) {
		// Fires an API version request whose only effect is to record the content type when it
		// completes. It is asynchronous, so the type is not yet set when this method returns.
		if (mParsingContext == null
				|| mParsingContext.getContentType() == null) {
			requestServerApiVersion(new GetResponseDataCallback<ApiVersion>() {

				@Override
				public void onFailure(int responseCode) {

				}

				@Override
				public void onDataReceived(ApiVersion data) {

				}

				@Override
				public void onFailure(Throwable throwable) {
					
				}
			}, ipAddress, port);
		}
	}

	protected void requestServerApiVersion(
			final GetResponseDataCallback<ApiVersion> callback, String address,
			String port) {
		StringBuilder urlPrefixSb = constructUrlPrefix(address, port);
		urlPrefixSb.append("/selneren/system/api/version")
				.append(getCurrentIpAddressQueryParam());
		GetTask getTask = new GetTask(urlPrefixSb.toString(),
				new RestTaskCallback() {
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
						// The content type of every parsed response is recorded, and later POST
						// bodies are serialized and labelled with it.
						mParsingContext.setContentType(result
								.getContentType());

						// A parse failure goes to onFailure, not onDataReceived.
						ApiVersion apiVersion = null;
						try {
							apiVersion = mParsingContext.parseApiVersion(result.getResponseBody());
						} catch (ParseException e) {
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
		executeTaskAndAddToRunningList(getTask);
	}

	/**
	 * Must be bound to a GSService, or have explicitly used bindTo(address, port)
	 * 
	 * @throws IllegalStateException
	 *             if service is not bound
	 * @param callback
	 *            - Callback handler which called once the version is
	 *            obtained/fails.
	 */
	public void requestServerApiVersion(
			final GetResponseDataCallback<ApiVersion> callback) throws IllegalStateException {
		// Every public request method checks the same condition as isBound before building a URL,
		// since getIpAddress would be null otherwise.
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		requestServerApiVersion(callback, getIpAddress(), getPort());
	}

	protected void requestFirmwareInfo(
			final GetResponseDataCallback<FirmwareInfo> callback,
			String ipAddress, String port) {
		StringBuilder urlPrefixSb = constructUrlPrefix(ipAddress, port);
		urlPrefixSb
				.append("/selneren/system/firmware/version")
				.append(getCurrentIpAddressQueryParam());
		GetTask getTask = new GetTask(urlPrefixSb.toString(),
				new RestTaskCallback() {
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
						mParsingContext.setContentType(result
								.getContentType());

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
		executeTaskAndAddToRunningList(getTask);
	}

	public void requestFirmwareInfo(
			final GetResponseDataCallback<FirmwareInfo> callback) throws IllegalStateException {
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		requestFirmwareInfo(callback, getIpAddress(), getPort());
	}

	/**
	 * Credentials are read when each task is built, so changing them affects only later requests.
	 */
	public void setCredentials(String username, String password) {
		this.userName = username;
		this.password = password;
	}

	/**
	 * When both a service and an explicit address are set, the service wins; binding one never
	 * clears the other.
	 */
	protected String getIpAddress() {
		return mGsService != null ? mGsService.getAddress() : mIpAddress;
	}

	/**
	 * A null or empty port falls back to "80", or "443" with HTTPS, so the public request methods
	 * always pass a port to constructUrlPrefix.
	 */
	protected String getPort() {
		String port = mGsService != null ? mGsService.getPort() : mPort;
		if (port == null || "".equals(port))
			port = mUseHttps ? "443" : "80";
		return port;
	}

	public void submitMultipartForm(MultipartEntity multipartEntity,
			final PostResponseCallback callback) throws IllegalStateException {
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		submitMultipartForm(multipartEntity, callback, getIpAddress(), getPort());
	}
	
	protected void submitMultipartForm(MultipartEntity multipartEntity,
			final PostResponseCallback callback, String ipAddress, String port) {
		StringBuilder postTaskUrl = constructUrlPrefix( ipAddress, port);
		// Posts to the same path that submitSystemIdentification uses.
		postTaskUrl.append("/selneren/system/config/id")
				.append(getCurrentIpAddressQueryParam());

		MultipartPostTask postTask = new MultipartPostTask(
				postTaskUrl.toString(), new RestTaskCallback() {

					@Override
					public void onTaskComplete(RestResult result) {
						callback.onPostSuccess();
					}

					@Override
					public void onTaskFailure(int response) {
						callback.onPostFailure(response);
					}
					@Override
					public void onTaskFailure(Throwable throwable) {
						callback.onPostFailure(throwable);
					}

					@Override
					public void onPreRestCall() {
						callback.onPrePost();
					}
				}, multipartEntity, userName, password);

		executeTaskAndAddToRunningList(postTask);
	}

	protected void requestSystemIdentification(
			final GetResponseDataCallback<SystemIdentification> callback,
			String ipAddress, String port) {
		StringBuilder urlPrefixSb = constructUrlPrefix(ipAddress, port);
		urlPrefixSb.append("/selneren/system/config/id")
				.append(getCurrentIpAddressQueryParam());

		GetTask getTask = new GetTask(urlPrefixSb.toString(),
				new RestTaskCallback() {
					@Override
					public void onTaskComplete(RestResult result) {
						mParsingContext.setContentType(result.getContentType());

						SystemIdentification systemIdentification = null;
						try {
							systemIdentification = mParsingContext.parseSystemIdentification(result.getResponseBody());
						} catch (ParseException e) {
							callback.onFailure(e);
							return;
						}
						callback.onDataReceived(systemIdentification);
					}

					@Override
					public void onTaskFailure(int response) {
						callback.onFailure(response);
					}
					@Override
					public void onTaskFailure(Throwable throwable) {
						callback.onFailure(throwable);
					}

					@Override
					public void onPreRestCall() {
						callback.onPreGet();
					}
				}, userName, password);

		executeTaskAndAddToRunningList(getTask);
	}

	public void requestSystemIdentification(
			final GetResponseDataCallback<SystemIdentification> callback) throws IllegalStateException {
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		requestSystemIdentification(callback, getIpAddress(), getPort());
	}

	protected void submitSystemIdentification(
			SystemIdentification systemIdentification,
			final PostResponseCallback callback, String ipAddress, String port) {
		StringBuilder postTaskUrl = constructUrlPrefix(ipAddress, port);
		postTaskUrl.append("/selneren/system/config/id")
				.append(getCurrentIpAddressQueryParam());

		// If serialization fails nothing is sent, and the callback gets onPostFailure.
		String postBody = null;
		try {
			postBody = mParsingContext
					.serializeSystemIdentification(systemIdentification);
		} catch (ParseException e) {
			callback.onPostFailure(e);
			return;
		}
		PostTask postTask = new PostTask(postTaskUrl.toString(),
				new RestTaskCallback() {

					@Override
					public void onTaskComplete(RestResult result) {
						callback.onPostSuccess();
					}

					@Override
					public void onTaskFailure(int response) {
						callback.onPostFailure(response);
					}
					@Override
					public void onTaskFailure(Throwable throwable) {
						callback.onPostFailure(throwable);
					}

					@Override
					public void onPreRestCall() {
						callback.onPrePost();
					}
				}, postBody, mParsingContext.getContentType(), userName,
				password);

		executeTaskAndAddToRunningList(postTask);
	}

	/**
	 * Sends the provided systemId entity over HTTP POST to a bound device/address
	 * 
	 * @param systemIdentification
	 *            , the entity to be sent to a bound device
	 * @param callback
	 *            , callback to indicate a success or failure
	 * @throws IllegalStateException if neither an IP address nor GSService is bound to this GSNode
	 * 
	 */
	public void submitSystemIdentification(
			SystemIdentification systemIdentification,
			final PostResponseCallback callback) throws IllegalStateException{
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		submitSystemIdentification(systemIdentification, callback, getIpAddress(), getPort());
	}

	/**
	 * Adds a task to the list of running tasks for this device
	 * 
	 * @param task
	 *            - The task to track
	 */
	protected void addToRunningTasksList(BaseRestTask task) {
		this.mRunningRestTasks.add(task);
	}

	/**
	 * This task bypasses executeTaskAndAddToRunningList: the useHttpSecure settings are not
	 * applied, and unbindFromService cannot cancel it. The content type is always
	 * "application/xml".
	 */
	protected void executePostTask(String postTaskUrl,
			final PostResponseCallback callback, String requestBody) {
		new PostTask(postTaskUrl, new RestTaskCallback() {

			@Override
			public void onTaskComplete(RestResult result) {
				callback.onPostSuccess();
			}

			@Override
			public void onPreRestCall() {
				callback.onPrePost();
			}
			
			@Override
			public void onTaskFailure(int response) {
				super.onTaskFailure(response);
				callback.onPostFailure(response);
			}
			
			@Override
			public void onTaskFailure(Throwable throwable) {
				super.onTaskFailure(throwable);
				callback.onPostFailure(throwable);
			}

		}, requestBody, "application/xml", userName,
				password).executeTask();
	}

	/**
	 * Sends a GET request to the bound device/address in order to request from
	 * it it's device capabilities object.
	 * 
	 * @param callback
	 *            , callback for when the data is available.
	 * @throws IllegalStateException if neither an IP address nor GSService is bound to this GSNode
	 * 
	 */
	public void requestCapability(final GetResponseDataCallback<Capabilities> callback) {
		if (mGsService == null && mIpAddress == null) {
			throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
		}
		requestCapability(callback, getIpAddress(), getPort());
	}

	private void requestCapability(
			final GetResponseDataCallback<Capabilities> callback, String ipAddress,
			String port) {
		StringBuilder urlPrefixSb = constructUrlPrefix(ipAddress, port);
		urlPrefixSb.append(GS_REST_URL_CAPABILITY)
				.append(getCurrentIpAddressQueryParam());

		GetTask getTask = new GetTask(urlPrefixSb.toString(),
				new RestTaskCallback() {
					@Override
					public void onTaskComplete(RestResult result) {
						mParsingContext.setContentType(result.getContentType());

						// Any exception from parsing, not only ParseException, goes to onFailure.
						Capabilities capabilities = null;
						try {
							capabilities = mParsingContext
									.parseCapabilities(result
											.getResponseBody());
						} catch (Exception e) {
							callback.onFailure(e);
							return;
						}
						callback.onDataReceived(capabilities);
					}

					@Override
					public void onPreRestCall() {
						callback.onPreGet();
					}
					
					@Override
					public void onTaskFailure(int response) {
						super.onTaskFailure(response);
						callback.onFailure(response);
					}
					
					@Override
					public void onTaskFailure(Throwable throwable) {
						super.onTaskFailure(throwable);
						callback.onFailure(throwable);
					}

				}, userName, password);

		executeTaskAndAddToRunningList(getTask);
	}
	
	/**
	 * Order matters: HTTPS settings go onto the task before it starts, so a later call to
	 * useHttpSecure affects only tasks started after it. Tasks stay in the tracking list until
	 * unbindFromService clears it.
	 */
	protected void executeTaskAndAddToRunningList(BaseRestTask task){
		task.useHttpSecure(mUseHttps, mKeystore);
		task.executeTask();
		addToRunningTasksList(task);
	}

	protected String getCurrentIpAddressQueryParam() {
		return String.format("?current_ip=%s", getIpAddress());
	}
}
