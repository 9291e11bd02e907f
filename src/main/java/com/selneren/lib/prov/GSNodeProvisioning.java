package com.selneren.lib.prov;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.selneren.lib.common.callback.GetResponseDataCallback;
import com.selneren.lib.common.callback.PostResponseCallback;
import com.selneren.lib.common.core.GSNode;
import com.selneren.lib.common.enhanced.DetailedPostResponseCallback;
import com.selneren.lib.common.enhanced.DetailedRestResult;
import com.selneren.lib.common.enhanced.EnhancedPostTask;
import com.selneren.lib.common.enhanced.EnhancedRestTaskCallback;
import com.selneren.lib.common.model.SystemIdentification;
import com.selneren.lib.common.nw.AsyncTaskUtils;
import com.selneren.lib.common.nw.GetTask;
import com.selneren.lib.common.nw.MultipartPostTask;
import com.selneren.lib.common.nw.PostTask;
import com.selneren.lib.common.nw.RestResult;
import com.selneren.lib.common.nw.RestTaskCallback;
import com.selneren.lib.common.parse.ParseException;
import com.selneren.lib.prov.model.ApList;
import com.selneren.lib.prov.model.EapCertificates;
import com.selneren.lib.prov.model.Httpd;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.ScanParams;
import com.selneren.lib.prov.model.UtcTime;
import com.selneren.lib.prov.model.Verification;
import com.selneren.lib.prov.model.Wps;
import com.selneren.lib.prov.parse.ParsingContextProvisioning;
import com.selneren.lib.prov.util.EapUtils;

import java.util.concurrent.TimeoutException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Provisioning REST calls against a node. Each public method checks that a target is known and
 * then delegates to a protected overload that takes an explicit address and port. GETs parse the
 * response with mParsingContext; POSTs serialize with it.
 */
public class GSNodeProvisioning extends GSNode {

    /**
     * Path used by nodes with API major version below 1. The field is public and not final, so
     * callers can reassign it.
     */
    public static String GS_REST_URL_CERT_UPLOAD = "/selneren/system/wpacert";
    /**
     * Path used by nodes with API major version 1 or higher.
     */
    public static String GS_REST_URL_CERT_UPLOAD_V1_0 = "/selneren/system/wpacertupload";
    /**
     * Shared by the UTC time GET and POST.
     */
    static final String GS_REST_URL_UTC_TIME = "/selneren/system/time";

    /**
     * A Handler made with no arguments binds to the Looper of the constructing thread. This object
     * must therefore be built on a thread that has a Looper, normally the main thread, or
     * construction fails.
     */
    private final Handler mHandler = new Handler();
    private MultipartPostTask mEapCertsUploadTask;
    private UploadTimeoutRunnable mTimeoutRunnable;

    /**
     * Upload timeout in milliseconds: 30000 ms is 30 seconds.
     */
    private static final long UPLOAD_TIMEOUT = 30000L;

    private ParsingContextProvisioning mParsingContext = new ParsingContextProvisioning();

    /**
     * Each call returns a new instance, not a shared one.
     */
    public static GSNode getInstance(Context ctx) {
        return GSNodeProvisioning.newProvisioningInstance(ctx);
    }

    public GSNodeProvisioning(Context ctx) {
        super(ctx);
    }

    /**
     * Creates a fresh GSNodeProvisioning on every call.
     */
    public static GSNodeProvisioning newProvisioningInstance(Context ctx) {
        return new GSNodeProvisioning(ctx);
    }

    /**
     * Request the access point list.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void requestApList(final GetResponseDataCallback<ApList> requester) throws IllegalStateException {
        // Either a bound GSService or an explicitly set IP address is required. getIpAddress and
        // getPort then supply the target for the protected overload.
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        requestApList(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the access point list and executes REST discovery.
     * @param requester
     */
    protected void requestApList(final GetResponseDataCallback<ApList> requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/ap_list");
        // Appends the current IP address query parameter, as every request in this class does.
        builder.append(getCurrentIpAddressQueryParam());

        GetTask apListRequest = new GetTask(builder.toString(), new RestTaskCallback() {
            
            @Override
            public void onTaskComplete(RestResult restResult) {
                // The response's content type is stored on the shared parsing context. Later
                // submits serialize in that format and label their body with it, so the most
                // recent GET, or setContentType, decides the wire format.
                mParsingContext.setContentType(restResult.getContentType());
                // This starts as an empty ApList, so a ParseException still hands the requester an
                // empty list rather than null. The other request methods deliver null in that
                // case.
                ApList data = new ApList();
                try {
                    data = mParsingContext.parseApList(restResult.getResponseBody());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                // Reached on parse failure as well, with the empty list.
                requester.onDataReceived(data);
            }
            
            @Override
            public void onTaskFailure(int statusCode) {
                requester.onFailure(statusCode);
            }
            
            @Override
            public void onTaskFailure(Throwable error) {
                requester.onFailure(error);
            }
            
            @Override
            public void onPreRestCall() {
                requester.onPreGet();
            }
        }, this.userName, this.password);

        // Like the other plain GET and POST requests here, it is started through
        // executeTaskAndAddToRunningList.
        this.executeTaskAndAddToRunningList(apListRequest);
    }

    /**
     * Request the httpd configuration.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void requestHttpd(final GetResponseDataCallback<Httpd> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        requestHttpd(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the httpd configuration and executes REST discovery.
     * @param requester
     */
    protected void requestHttpd(final GetResponseDataCallback<Httpd> requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/httpd");
        builder.append(getCurrentIpAddressQueryParam());

        GetTask httpdRequest = new GetTask(builder.toString(), new RestTaskCallback() {
            
            @Override
            public void onTaskComplete(RestResult restResult) {
                mParsingContext.setContentType(restResult.getContentType());
                // Null is delivered to the requester when the body cannot be parsed.
                Httpd data = null;
                try {
                    data = mParsingContext.parseHttpd(restResult.getResponseBody());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                requester.onDataReceived(data);
            }
            
            @Override
            public void onTaskFailure(int statusCode) {
                requester.onFailure(statusCode);
            }
            
            @Override
            public void onTaskFailure(Throwable error) {
                requester.onFailure(error);
            }
            
            @Override
            public void onPreRestCall() {
                requester.onPreGet();
            }
        }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(httpdRequest);
    }

    /**
     * Submit a Httpd configuration to node.
     * @param httpd
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void submitHttpd(Httpd httpd, final PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        submitHttpd(httpd, requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Submit a Httpd configuration to the node at the given address.
     * @param httpd
     * @param requester
     * @param port
     */
    protected void submitHttpd(Httpd httpd, final PostResponseCallback requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/httpd");
        builder.append(getCurrentIpAddressQueryParam());

        String httpdStr = null;
        try {
            httpdStr = mParsingContext.serializeHttpd(httpd);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask httpdRequest = new PostTask(builder.toString(), new RestTaskCallback() {
            @Override
            public void onTaskComplete(RestResult restResult) {
                // Success is reported from task completion alone; the response body is not read.
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }
            
            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }
            
            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, httpdStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(httpdRequest);
    }

    /**
     * Builds an URI for the configuration and executes REST discovery.
     * @param requester
     */
    protected void requestNetworkConfig(final GetResponseDataCallback<NetworkConfig> requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/network");
        builder.append(getCurrentIpAddressQueryParam());

        GetTask networkRequest = new GetTask(builder.toString(),
                new RestTaskCallback() {

                    @Override
                    public void onTaskComplete(RestResult restResult) {
                        // The content type recorded here is the one later used by
                        // submitNetworkConfig.
                        mParsingContext.setContentType(restResult.getContentType());                                // Get the type of the message body
                        NetworkConfig config = null;
                        try {
                            config = mParsingContext.parseNetwork(restResult.getResponseBody());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        requester.onDataReceived(config);
                    }

                    @Override
                    public void onTaskFailure(int statusCode) {
                        requester.onFailure(statusCode);
                    }

                    @Override
                    public void onTaskFailure(Throwable error) {
                        requester.onFailure(error);
                    }

                    @Override
                    public void onPreRestCall() {
                        requester.onPreGet();
                    }
                }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(networkRequest);
    }

    /**
     * Request the network configuration.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void requestNetworkConfig(final GetResponseDataCallback<NetworkConfig> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        requestNetworkConfig(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the configuration and posts it to the node.
     * @param requester
     */
    protected void submitNetworkConfig(NetworkConfig networkConfig, final PostResponseCallback requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/network");
        builder.append(getCurrentIpAddressQueryParam());

        String configStr = null;
        try {
            configStr = mParsingContext.serializeNetwork(networkConfig);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask networkRequest = new PostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, configStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(networkRequest);
    }

    /**
     * Submit the network configuration.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void submitNetworkConfig(NetworkConfig networkConfig, final PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        submitNetworkConfig(networkConfig, requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the WPS configuration and executes REST discovery.
     * @param requester
     */
    protected void requestWps(final GetResponseDataCallback<Wps> requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/wps");
        builder.append(getCurrentIpAddressQueryParam());

        GetTask wpsRequest = new GetTask(builder.toString(),
                new RestTaskCallback() {

                    @Override
                    public void onTaskComplete(RestResult restResult) {
                        mParsingContext.setContentType(restResult.getContentType());
                        Wps data = null;
                        try {
                            data = mParsingContext.parseWps(restResult.getResponseBody());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        requester.onDataReceived(data);
                    }

                    @Override
                    public void onTaskFailure(int statusCode) {
                        requester.onFailure(statusCode);
                    }

                    @Override
                    public void onTaskFailure(Throwable error) {
                        requester.onFailure(error);
                    }

                    @Override
                    public void onPreRestCall() {
                        requester.onPreGet();
                    }
                }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(wpsRequest);
    }

    /**
     * Request the WPS configuration.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void requestWps(final GetResponseDataCallback<Wps> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        requestWps(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the WPS configuration and posts it to the node.
     * @param requester
     */
    protected void submitWps(Wps wps, final PostResponseCallback requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/wps");
        builder.append(getCurrentIpAddressQueryParam());

        String wpsStr = null;
        try {
            wpsStr = mParsingContext.serializeWps(wps);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask wpsRequest = new PostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, wpsStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(wpsRequest);
    }

    /**
     * Submit the WPS configuration.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void submitWps(Wps wps, final PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        submitWps(wps, requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the system identification and executes REST discovery.
     * @param requester
     */
    @Override
    protected void requestSystemIdentification(final GetResponseDataCallback<SystemIdentification> requester, String ipAddress, String port) {
        // Overrides the base class version so the response is parsed with the provisioning parsing
        // context.
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/id");
        builder.append(getCurrentIpAddressQueryParam());

        GetTask sysIdRequest = new GetTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                mParsingContext.setContentType(restResult.getContentType());
                SystemIdentification data = null;
                try {
                    data = mParsingContext.parseSystemIdentification(restResult.getResponseBody());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                requester.onDataReceived(data);
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPreGet();
            }
        }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(sysIdRequest);
    }

    /**
     * Request the system identification.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    @Override
    public void requestSystemIdentification(final GetResponseDataCallback<SystemIdentification> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        this.requestSystemIdentification(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Submit system identification to the node.
     * @param sysId
     * @param requester
     * @param ipAddress
     * @param port
     */
    @Override
    protected void submitSystemIdentification(SystemIdentification sysId,
            final PostResponseCallback requester, String ipAddress, String port) {
        // Overrides the base class version so the body is serialized with the provisioning parsing
        // context.
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/id");
        builder.append(getCurrentIpAddressQueryParam());

        String sysIdStr = null;
        try {
            sysIdStr = mParsingContext.serializeSystemIdentification(sysId);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask sysIdRequest = new PostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, sysIdStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(sysIdRequest);
    }

    /**
     * Posts the serialized time to GS_REST_URL_UTC_TIME using the content type held by
     * mParsingContext.
     */
    protected void submitUTCTime(UtcTime utcTime,
            final PostResponseCallback requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append(GS_REST_URL_UTC_TIME);
        builder.append(getCurrentIpAddressQueryParam());

        String utcTimeStr = null;
        try {
            utcTimeStr = mParsingContext.serializeUtcTime(utcTime);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask utcTimeRequest = new PostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, utcTimeStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(utcTimeRequest);
    }

    /**
     * Submit the system identification.
     * @param sysId
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    @Override
    public void submitSystemIdentification(SystemIdentification sysId, final PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        this.submitSystemIdentification(sysId, requester, this.getIpAddress(), this.getPort());
    }


    /**
     * This function allows to request system's current UTC time.
     * @throws IllegalStateException If no SelneRen service was explicitly bound, or IP explicitly set before.
     */
    public void requestUtcTime(final GetResponseDataCallback<UtcTime> requester) {
        if (mGsService == null && mIpAddress == null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        requestUtcTime(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * This function allows to request system's current UTC time.
     * @param requester The callback to execute when this task completes.
     * @param ipAddress The ip address to perform the request on.
     * @param port The port to perform the request on.
     */
    protected void requestUtcTime(final GetResponseDataCallback<UtcTime> requester, String ipAddress, String port) {
        // Uses the same path as submitUTCTime; only the HTTP method differs.
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append(GS_REST_URL_UTC_TIME);
        builder.append(getCurrentIpAddressQueryParam());

        GetTask utcTimeRequest = new GetTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onPreRestCall() {
                requester.onPreGet();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onFailure(error);
            }

            @Override
            public void onTaskComplete(RestResult restResult) {
                mParsingContext.setContentType(restResult.getContentType());
                UtcTime data = null;
                try {
                    // A ParseException leaves data null, and null is passed to onDataReceived.
                    data = mParsingContext.parseUtcTime(restResult.getResponseBody());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                requester.onDataReceived(data);
            }
        }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(utcTimeRequest);
    }

    /**
     * This function allows to submit the current UTC time.
     * @param utcTime - the time to submit.
     * @param requester - the callback to be executed after request completes.
     * @throws IllegalStateException if service or IP had not been set.
     */
    public void submitUTCTime(UtcTime utcTime, PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        this.submitUTCTime(utcTime, requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Request the scan parameters.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void requestScanParams(final GetResponseDataCallback<ScanParams> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        this.requestScanParams(requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds an URI for the scan params and executes REST discovery.
     * @param requester
     */
    protected void requestScanParams(final GetResponseDataCallback<ScanParams> requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/scan_params");
        builder.append(getCurrentIpAddressQueryParam());

        GetTask scanParamsRequest = new GetTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                mParsingContext.setContentType(restResult.getContentType());
                ScanParams data = null;
                try {
                    data = mParsingContext.parseScanParams(restResult.getResponseBody());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                requester.onDataReceived(data);
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPreGet();
            }
        }, this.userName, this.password);

        this.executeTaskAndAddToRunningList(scanParamsRequest);
    }

    /**
     * Submit the scan params to the node.
     * @param scanParams
     * @param requester
     * @param ipAddress
     * @param port
     */
    protected void submitScanParams(ScanParams scanParams, final PostResponseCallback requester, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/scan_params");
        builder.append(getCurrentIpAddressQueryParam());

        String scanParamStr = null;
        try {
            scanParamStr = mParsingContext.serializeScanParams(scanParams);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        PostTask scanParamsRequest = new PostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                requester.onPostSuccess();
            }

            @Override
            public void onTaskFailure(int statusCode) {
                requester.onPostFailure(statusCode);
            }

            @Override
            public void onTaskFailure(Throwable error) {
                requester.onPostFailure(error);
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }
        }, scanParamStr, mParsingContext.getContentType(), this.userName, this.password);

        this.executeTaskAndAddToRunningList(scanParamsRequest);
    }

    /**
     * Submit the scan parameters.
     * @param scanParams
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void submitScanParams(ScanParams scanParams, final PostResponseCallback requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }

        this.submitScanParams(scanParams, requester, this.getIpAddress(), this.getPort());
    }

    /**
     * Sets the content type to be used in submit.
     * @param contentType
     */
    public void setContentType(String contentType) {
        // Sets the format used by later submits. It is overwritten the next time any GET response
        // arrives.
        mParsingContext.setContentType(contentType);
    }

    /**
     * Throws IllegalStateException when neither a service nor an IP address is set, even though
     * the signature does not declare it.
     */
    public void submitEapCerts(EapCertificates eapCertificates, final PostResponseCallback requester, int apiMajorVersion) {
        if (mGsService == null && mIpAddress == null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }

        submitEapCerts(eapCertificates, requester, apiMajorVersion, this.getIpAddress(), this.getPort());
    }

    /**
     * Builds a multipart body from the certificates and posts it with a 30 s timeout. Success,
     * failure or timeout is reported through requester.
     */
    protected void submitEapCerts(EapCertificates eapCertificates, final PostResponseCallback requester, int apiMajorVersion, String ipAddress, String port) {
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        // Nodes reporting an API major version below 1 take the older certificate path. For
        // example, 0 posts to GS_REST_URL_CERT_UPLOAD, while 1 or 2 post to
        // GS_REST_URL_CERT_UPLOAD_V1_0.
        builder.append(apiMajorVersion < 1 ? GS_REST_URL_CERT_UPLOAD : GS_REST_URL_CERT_UPLOAD_V1_0);
        builder.append(getCurrentIpAddressQueryParam());

        MultipartEntity multipartPostBody = EapUtils.eapCertsToMultipartEntity(eapCertificates);

        //Make sure no other multi-part posts are running.
        if (mEapCertsUploadTask != null && !mEapCertsUploadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            // Only one certificate upload is tracked at a time. Starting a new one cancels any
            // earlier upload that has not yet reached FINISHED, so at most one multipart post is
            // kept in mEapCertsUploadTask.
            mEapCertsUploadTask.cancel(true);
        }

        mEapCertsUploadTask = new MultipartPostTask(builder.toString(), new RestTaskCallback() {

            @Override
            public void onTaskComplete(RestResult restResult) {
                // The pending timeout is removed first, so a later timer tick cannot report a
                // timeout for an upload that already succeeded.
                mHandler.removeCallbacks(mTimeoutRunnable);
                requester.onPostSuccess();
            }

            @Override
            public void onPreRestCall() {
                requester.onPrePost();
            }

            @Override
            public void onTaskFailure(Throwable error) {
                // The base failure handler runs before the timer is cleared and the requester is
                // notified.
                super.onTaskFailure(error);
                // The timer is cleared on failure too, so the requester hears about one outcome
                // per upload.
                mHandler.removeCallbacks(mTimeoutRunnable);
                requester.onPostFailure(error);
            }

            @Override
            public void onTaskFailure(int statusCode) {
                // As with Throwable failures, the base handler runs first, then the timer is
                // cleared, then the requester is told.
                super.onTaskFailure(statusCode);
                mHandler.removeCallbacks(mTimeoutRunnable);
                requester.onPostFailure(statusCode);
            }

        }, multipartPostBody, this.userName, this.password);

        // The timeout is armed before the task starts, so the 30 s window covers connection,
        // upload and response. The runnable holds this call's requester, so a timeout is reported
        // to the caller that started this upload. An earlier upload's timeout is removed first, so
        // it cannot abort this upload.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mTimeoutRunnable = new UploadTimeoutRunnable(requester);
        // mHandler runs the runnable on the thread whose Looper it was bound to, not on the
        // upload's worker thread.
        mHandler.postDelayed(mTimeoutRunnable, UPLOAD_TIMEOUT);


        // The upload is started directly on the parallel executor, not through
        // executeTaskAndAddToRunningList. Only mEapCertsUploadTask and the timeout runnable keep
        // track of it.
        AsyncTaskUtils.executeAsyncTaskInParallel(mEapCertsUploadTask, new String[0]);
    }

    /**
     * Called from UploadTimeoutRunnable when UPLOAD_TIMEOUT elapses. It reports a TimeoutException
     * only if the upload is still RUNNING. If it is PENDING or already FINISHED, nothing is sent
     * to the requester here.
     */
    protected void onUploadTimedOut(PostResponseCallback requester) {
        mHandler.removeCallbacks(mTimeoutRunnable);

        // A task that completed just before the timer fired is no longer RUNNING, so the caller
        // never gets both a success and a timeout.
        if (mEapCertsUploadTask != null && mEapCertsUploadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            // The task is both aborted and cancelled with interruption before the failure is
            // reported to the requester.
            mEapCertsUploadTask.abort();
            mEapCertsUploadTask.cancel(true);
            requester.onPostFailure(new TimeoutException("The operation timed out"));
        }
    }

    /**
     * Binds a timeout to the callback of the upload that armed it. The task it acts on is still
     * read from mEapCertsUploadTask when it runs.
     */
    private class UploadTimeoutRunnable implements Runnable {
        private PostResponseCallback callback;

        public UploadTimeoutRunnable(PostResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            onUploadTimedOut(callback);
        }
    }

    /**
     * Passes the outcome of a verified submit on to its requester: the parsed Verification (null
     * when the response cannot be parsed) with the response's location, a Throwable, or the
     * status code of an error answer.
     */
    private class VerificationCallback extends EnhancedRestTaskCallback {
        private final DetailedPostResponseCallback<Verification> requester;

        VerificationCallback(DetailedPostResponseCallback<Verification> requester) {
            this.requester = requester;
        }

        @Override
        public void onTaskComplete(DetailedRestResult restResult) {
            Verification verification = null;
            try {
                verification = mParsingContext.parseVerify(restResult.getResponseBody());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            requester.onPostSuccess(restResult.getLocation(), verification);
        }

        @Override
        public void onTaskFailure(Throwable error) {
            super.onTaskFailure(error);
            requester.onPostFailure(error);
        }

        @Override
        public void onClientError(int responseCode) {
            super.onClientError(responseCode);
            requester.onPostFailure(responseCode);
        }

        @Override
        public void onServerError(int responseCode) {
            requester.onPostFailure(responseCode);
        }
    }




    /**
     * Builds an URI for the configuration, posts it and parses the verification response.
     * @param requester
     */
    protected void enhanceSubmitNetworkConfig(NetworkConfig networkConfig, final DetailedPostResponseCallback<Verification> requester, String ipAddress, String port) {
        // Same endpoint as submitNetworkConfig. It differs in its longer timeouts and in passing a
        // parsed Verification to the requester.
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/config/network");
        builder.append(getCurrentIpAddressQueryParam());

        String configStr = null;
        try {
            configStr = mParsingContext.serializeNetwork(networkConfig);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // The body is sent with the content type mParsingContext serialized it in. The
        // Verification passed on is null when the response cannot be parsed.
        EnhancedPostTask networkRequest = new EnhancedPostTask(builder.toString(), new VerificationCallback(requester),
                configStr, mParsingContext.getContentType(), this.userName, this.password);

        // Verified submits wait at most 5000 ms (5 s) to connect. They then allow 150000 ms (150
        // s, two and a half minutes) for the response, which carries the verification result.
        networkRequest.setConnectionTimeout(5000);
        networkRequest.setResponseTimeout(150000);

        // This request is started directly on the parallel executor, not through
        // executeTaskAndAddToRunningList.
        AsyncTaskUtils.executeAsyncTaskInParallel(networkRequest, new String[0]);
    }

    /**
     * Submit the network configuration and receive the verification result.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void enhanceSubmitNetworkConfig(NetworkConfig networkConfig, final DetailedPostResponseCallback<Verification> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        enhanceSubmitNetworkConfig(networkConfig, requester, this.getIpAddress(), this.getPort());
    }



    /**
     * Builds an URI for the WPS configuration, posts it and parses the verification response.
     * @param requester
     */
    protected void enhancedSubmitWps(Wps wps, final DetailedPostResponseCallback<Verification> requester, String ipAddress, String port) {
        // Same endpoint as submitWps. It differs in its longer timeouts and in passing a parsed
        // Verification to the requester.
        StringBuilder builder = constructUrlPrefix(ipAddress, port);
        builder.append("/selneren/system/prov/wps");
        builder.append(getCurrentIpAddressQueryParam());

        String wpsStr = null;
        try {
            wpsStr = mParsingContext.serializeWps(wps);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // The body is sent with the content type mParsingContext serialized it in.
        EnhancedPostTask wpsRequest = new EnhancedPostTask(builder.toString(), new VerificationCallback(requester),
                wpsStr, mParsingContext.getContentType(), this.userName, this.password);

        // Same limits as the network verify: 5 s to connect and 150 s for the verification
        // response.
        wpsRequest.setConnectionTimeout(5000);
        wpsRequest.setResponseTimeout(150000);

        AsyncTaskUtils.executeAsyncTaskInParallel(wpsRequest, new String[0]);
    }

    /**
     * Submit the WPS configuration and receive the verification result.
     * @param requester
     * @throws IllegalStateException if service was not provided, and IP is not set manually.
     */
    public void enhancedSubmitWps(Wps wps, final DetailedPostResponseCallback<Verification> requester) throws IllegalStateException {
        if (mGsService == null && mIpAddress==null) {
            throw new IllegalStateException(NOT_BOUND_EXCEPTION_MESSAGE);
        }
        enhancedSubmitWps(wps, requester, this.getIpAddress(), this.getPort());
    }
}
