package com.selneren.lib.common.core;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selneren.lib.common.impl.StringUtils;
import com.selneren.lib.common.nw.AsyncTaskUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * This service is used to discover devices advertising mDNS services (HTTP by default)
 * <p>
 * This uses the JmDNS library.
 * <p>
 * A WiFi MulticastLock is held while the service runs so multicast packets are received.
 */
public class DiscoveryService extends Service
{

    /**
     * The provisioning process in specific is looking for devices that have txt records which contain api
     *
     */

    public static final String TXT_RECORD_PROPERTY_KEY_API = "api";

    /**
     * You can send an array of strings with this extra. When an HTTP service is resolved, its api txt
     * record (or its name, if there is no api record) is searched for any of these strings. If found
     * it matches the requested filter.
     */
    public static final String EXTRA_SEARCH_STRINGS = "com.selneren.lib.common.EXTRA_SEARCH_STRINGS";

    /**
     * String array of mDNS service types to listen for; when it is absent, onStartCommand uses
     * "_http._tcp.local.".
     */
    public static final String EXTRA_MDNS_SERVICE_TYPES = "com.selneren.lib.common.EXTRA_MDNS_SERVICE_TYPES";
    public static final String ACTION_DISCOVERY_SERVICE_RESOLVED = "com.selneren.lib.common.ACTION_DISCOVERY_SERVICE_RESOLVED";
    public static final String ACTION_DISCOVERY_SERVICE_GONE = "com.selneren.lib.common.ACTION_DISCOVERY_SERVICE_GONE";
    public static final String ACTION_RESTART_DISCOVERY = "com.selneren.lib.common.ACTION_RESTART_DISCOVERY";

    public static final String EXTRA_SERVICE_NAME = "com.selneren.lib.common.EXTRA_SERVICE_NAME";
    public static final String EXTRA_SERVICE_ADDRESS = "com.selneren.lib.common.EXTRA_SERVICE_ADDRESS";
    public static final String EXTRA_SERVICE_PORT = "com.selneren.lib.common.EXTRA_SERVICE_PORT";
    public static final String EXTRA_MATCHED_API_TXT_RECORD = "com.selneren.lib.common.EXTRA_MATCHED_API_TXT_RECORD";
    public static final String EXTRA_SERVER_NAME = "com.selneren.lib.common.EXTRA_SERVER_NAME";

    /**
     * Compile-time switch for the verbose logging blocks.
     */
    private static final boolean DEBUG = false;


    private WifiManager mWifi;
    private WifiManager.MulticastLock mLock;
    private Context mContext;
    private JmDNS mJmdns;
    /**
     * Both lists are synchronized because they are touched from JmDNS listener threads, background
     * tasks and the main thread.
     */
    private List<String> mKnownServices = Collections.synchronizedList(new ArrayList<String>());
    private List<ResolveMdnsServiceTask> mRunningResolveMdnsServiceTasks = Collections
            .synchronizedList(new ArrayList<ResolveMdnsServiceTask>());
    private String[] mSearchStrings;
    private String[] mServiceTypes;
    private boolean mIsJmdnsValid;
    InitJmdnsTask initJmdnsTask;

    /** Always returns information from currently connected WiFi interface. */
    private InetAddress getBestInetAddress() throws SocketException, UnknownHostException
    {
        return getCurrentlyConnectedWifiAddress();
    }

    private InetAddress getCurrentlyConnectedWifiAddress() throws UnknownHostException
    {
        // DhcpInfo keeps the first octet in the low byte, so 0x0501A8C0 gives {192,168,1,5}, which
        // is 192.168.1.5. A value of zero yields 0.0.0.0.
        int ipAddress = mWifi.getDhcpInfo().ipAddress;
        byte[] addressBytes = {
                (byte) (ipAddress & 0xff),
                (byte) (ipAddress >> 8 & 0xff),
                (byte) (ipAddress >> 16 & 0xff),
                (byte) (ipAddress >> 24 & 0xff)
        };
        return InetAddress.getByAddress(addressBytes);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static InetAddress getBestInetAddressApi9AndAbove() throws SocketException, UnknownHostException
    {
        for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            if (netint.isLoopback() || !netint.isUp() || !netint.supportsMulticast())
            {
                continue;
            }
            for (InetAddress addr : Collections.list(netint.getInetAddresses()))
            {
                if (addr instanceof Inet4Address)
                {
                    return addr;
                }
            }
        }

        // We didn't find anything else, return whatever
        return Inet4Address.getLocalHost();
    }

    private static InetAddress getBestInetAddressApiLegacy() throws SocketException, UnknownHostException
    {
        for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InetAddress addr : Collections.list(netint.getInetAddresses()))
            {
                if (addr.isLoopbackAddress() || addr.isAnyLocalAddress())
                {
                    continue;
                }
                else if (addr instanceof Inet4Address)
                {
                    return addr;
                }
            }
        }

        // We didn't find anything else, return whatever
        return Inet4Address.getLocalHost();
    }

    /**
     * JmDNS calls these methods on its own threads, not on the main thread.
     */
    private ServiceListener mServiceListener = new ServiceListener()
    {
        @Override
        public void serviceResolved(ServiceEvent event)
        {
            if (DEBUG)
            { Log.d("GSLibCommon", "serviceResolved: " + event); }
            ServiceInfo svcInfo = event.getInfo();
            processServiceResolved(svcInfo);
        }

        @Override
        public void serviceRemoved(ServiceEvent event)
        {
            if (DEBUG)
            { Log.d("GSLibCommon", "serviceRemoved: " + event); }
            ServiceInfo svcInfo = event.getInfo();
            String name = svcInfo.getName();
            if (isKnownService(name))
            {
                Intent svcGoneIntent = new Intent();
                svcGoneIntent.setAction(ACTION_DISCOVERY_SERVICE_GONE);
                svcGoneIntent.putExtra(EXTRA_SERVICE_NAME, name);
                // GONE is sent only for names that earlier passed the filter, and the name is
                // removed only after the broadcast.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(svcGoneIntent);
                mKnownServices.remove(name);
            }
        }

        @Override
        public void serviceAdded(ServiceEvent event)
        {
            if (DEBUG)
            { Log.d("GSLibCommon", "serviceAdded: " + event); }
            // Resolution runs on its own task so the listener thread isn't blocked. The task stays
            // listed so closeJmDns can wait for it.
            mRunningResolveMdnsServiceTasks.add(
                    (ResolveMdnsServiceTask) AsyncTaskUtils.executeAsyncTaskInParallel(
                            new ResolveMdnsServiceTask(), event));
        }
    };

    /**
     * Synchronized because it is reached both from the JmDNS thread (serviceResolved) and from the
     * main thread (the resolve task's onPostExecute). A null info means resolution failed or was
     * skipped, and it is ignored.
     */
    private synchronized void processServiceResolved(ServiceInfo svcInfo)
    {
        if ((svcInfo != null) && doesServicePassRequestedFilter(svcInfo))
        {
            Log.d("GSLibCommon", String.format(
                    "Service PASSED filter: Name= %s, Domain=%s, Server=%s",
                    svcInfo.getName(), svcInfo.getDomain(), svcInfo.getServer()));
            // Recording the name lets serviceRemoved announce only services that passed the
            // filter.
            mKnownServices.add(svcInfo.getName());
            GSService found = StringUtils.extractGSService(svcInfo);

            Intent svcResolvedIntent = new Intent();
            svcResolvedIntent.setAction(ACTION_DISCOVERY_SERVICE_RESOLVED);
            svcResolvedIntent.putExtra(EXTRA_SERVICE_NAME, found.getName());
            svcResolvedIntent.putExtra(EXTRA_SERVICE_ADDRESS, found.getAddress());
            svcResolvedIntent.putExtra(EXTRA_SERVICE_PORT, found.getPort());
            svcResolvedIntent.putExtra(EXTRA_SERVER_NAME, found.getServerName());

            // The extra is added only when the service has an api record, so receivers must handle
            // its absence.
            if (found.getApiTxtRecord() != null)
            {
                svcResolvedIntent.putExtra(EXTRA_MATCHED_API_TXT_RECORD, found.getApiTxtRecord());
            }

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(svcResolvedIntent);
            if (DEBUG)
            {
                Log.d("GSLibCommon",
                        "DiscoveryService Sent ACTION_DISCOVERY_SERVICE_RESOLVED: " + svcResolvedIntent.getExtras());
            }
        }
    }

    private boolean isKnownService(String name)
    {
        return mKnownServices.contains(name);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d("GSLibCommon", "In DiscoveryService onCreate()");
        mContext = getApplicationContext();
        mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        releaseMulticastLock();
        if (mLock == null)
        {
            mLock = mWifi.createMulticastLock("GSLibCommon");
            // Not reference counted, so one release frees the lock however many times it was
            // acquired.
            mLock.setReferenceCounted(false);
        }
        if (!mLock.isHeld())
        {
            mLock.acquire();
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mSearchStrings = intent.getStringArrayExtra(EXTRA_SEARCH_STRINGS);
        mServiceTypes = intent.getStringArrayExtra(EXTRA_MDNS_SERVICE_TYPES);
        // If there was no service type string array provided, use a common HTTP default
        if (mServiceTypes == null)
        {
            mServiceTypes = new String[]{ "_http._tcp.local." };
        }

        if (DEBUG)
        {
            if (mSearchStrings != null)
            {
                Log.d("GSLibCommon", "*******************************************************");
                Log.d("GSLibCommon", "Service Search Strings:");

                for (String s : mSearchStrings)
                {
                    Log.d("GSLibCommon", "String: " + s);
                }

                Log.d("GSLibCommon", "*******************************************************");
            }
            else
            {
                Log.d("GSLibCommon", "No search strings given");
            }
        }
        String action = intent.getAction();
        // A restart closes the current instance, and CloseJmdnsTask reinitialises afterwards. Any
        // other action, or none, starts discovery directly.
        if ((action != null) && ACTION_RESTART_DISCOVERY.equals(action))
        {
            closeJmDns(true);
        }
        else
        {
            initJmdns();
        }

        // Not sticky: the system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Initializes mJmdns variable starts the AsyncTask that will get the InetAdress
     * for the JmDns and gets the JmDns created
     */
    private void initJmdns()
    {
        if (initJmdnsTask == null)
        {
            initJmdnsTask = new InitJmdnsTask();
        }
        AsyncTask.Status status = initJmdnsTask.getStatus();
        // A cancelled task never reaches onPostExecute, so only the newest task assigns mJmdns;
        // the cancelled one closes what it created.
        if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING)
        {
            initJmdnsTask.cancel(true);
            initJmdnsTask = new InitJmdnsTask();
        }
        // An AsyncTask can execute only once, so a finished task must be replaced.
        if (status == AsyncTask.Status.FINISHED)
        {
            initJmdnsTask = new InitJmdnsTask();
        }
        // When an instance already exists, nothing new is started and the existing listeners stay
        // in place.
        if (mJmdns == null)
        {
            AsyncTaskUtils.executeAsyncTaskInParallel(initJmdnsTask);
        }
    }

    /*
   * This starts the listener for any services
  */
    private void startListeningForJmdnsServices()
    {
        // If creation failed, mJmdns is null and no listener is registered.
        if ((mJmdns != null) && mIsJmdnsValid)
        {
            for (String type : mServiceTypes)
            {
                mJmdns.addServiceListener(type, mServiceListener);
            }
        }
    }

    private void stopListeningForJmdnsServices()
    {
        // We aren't listening if we don't have a JmDns object
        if (mJmdns != null)
        {
            for (String type : mServiceTypes)
            {
                mJmdns.removeServiceListener(type, mServiceListener);
            }
        }
    }

    /**
     * If there are any search filters set, this checks if the given ServiceInfo fits the
     * filter.
     *
     * @param serviceInfo ServiceInfo to check
     * @return true if service passes filter, otherwise false
     */
    private boolean doesServicePassRequestedFilter(ServiceInfo serviceInfo)
    {
        boolean passes = true;
        String serviceType = serviceInfo.getType();
        // The filter applies only to HTTP services; every other type passes.
        if ("_http._tcp.local.".equals(serviceType))
        {
            String txtRecordApi = serviceInfo.getPropertyString(DiscoveryService.TXT_RECORD_PROPERTY_KEY_API);
            if (txtRecordApi != null)
            {
                // Only the part before the first colon is matched, so a record of "abc:2" is
                // tested as "abc".
                String apiName = txtRecordApi.split(":")[0];
                if (!StringUtils.doesStringContainAnyOf(apiName, mSearchStrings))
                {
                    passes = false;
                }
            }
            else
            {
                if (!StringUtils.doesStringContainAnyOf(serviceInfo.getName(), mSearchStrings))
                {
                    passes = false;
                }
            }
        }
        if (DEBUG)
        {
            Log.d("GSLibCommon", "Service :" + serviceInfo.getName() + " is" + (passes ? " " : " not ") + "passed");

        }
        return passes;
    }

    void cleanup(boolean restartAfterClose)
    {
        closeJmDns(restartAfterClose);
    }

    private void releaseMulticastLock()
    {
        if ((mLock != null) && mLock.isHeld())
        {
            mLock.release();
        }
    }

    /**
     * This method handles cleaning up the mJmdns object. Closing it can happen more quickly than
     * a JmDns service can finish a request to resolve a service, and as a result resolving throws
     * an IllegalStateException (DNS state not established).
     * <p>
     * There are two things in place to try to cope with this
     * <p>
     *     1. mRunningResolveMdnsServiceTasks List: When the JmDns ServiceListener's serviceAdded
     *        method is called, an AsyncTask with that ServiceEvent is run to resolve a ServiceInfo
     *        with more information about the service. The task itself is kept in this list until
     *        the result has been processed. Before closing the mJmdns session, this blocks until
     *        each of these tasks has finished.
     *     2. mIsJmdnsValid flag: used to flag if the mJmdns object is valid. A ResolveMdnsServiceTask
     *        checks it before resolving its ServiceEvent.
     */
    private void closeJmDns(boolean restartAfterClose)
    {

        // Cleanup any leftover ResolveMdnsServiceTask
        for (int i = mRunningResolveMdnsServiceTasks.size() - 1; i >= 0; i--)
        {
            try
            {
                // Blocks until the task's background work ends. Tasks remove themselves in
                // onPostExecute on the main thread, where this also runs, so the list cannot
                // shrink during the loop.
                mRunningResolveMdnsServiceTasks.get(i).get();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        }
        mRunningResolveMdnsServiceTasks.clear();

        // Closing runs off the main thread because JmDNS.close does network I/O.
        AsyncTaskUtils.executeAsyncTaskInParallel(new CloseJmdnsTask(restartAfterClose), mJmdns);
    }

    private class CloseJmdnsTask extends AsyncTask<JmDNS, Void, Void>
    {
        private boolean mRestartAfterClose;

        CloseJmdnsTask(boolean restartAfterClose)
        {
            super();
            mRestartAfterClose = restartAfterClose;
        }

        @Override
        protected Void doInBackground(JmDNS... params)
        {
            stopListeningForJmdnsServices();
            // Cleared before closing so that resolve tasks starting from now on skip the lookup.
            mIsJmdnsValid = false;
            try
            {
                if (mJmdns != null)
                {
                    mJmdns.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Nulled even when close throws, so initJmdns will create a fresh instance.
                mJmdns = null;
            }
            mKnownServices.clear();
            releaseMulticastLock();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Runs on the main thread after the close has finished, so initJmdns sees mJmdns as
            // null and starts a new task. The close released the multicast lock; it is taken again.
            if (mRestartAfterClose)
            {
                mLock.acquire();
                initJmdns();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d("GSLibCommon", "DiscoveryService: onDestroy()");
        cleanup(false);
        super.onDestroy();
    }

    /**
     * This AsyncTask will get the InetAdress for the JmDns and get the JmDns created,
     * once this is done onPostExecute() starts listening for the requested service types
     */
    private class InitJmdnsTask extends AsyncTask<Void, Void, JmDNS>
    {
        @Override
        protected JmDNS doInBackground(Void... params)
        {
            JmDNS dns = null;

            try
            {
                // JmDNS is bound to the address currently assigned over Wi-Fi DHCP.
                InetAddress inetaddr = getBestInetAddress();
                Log.d("GSLibCommon", "Creating JmDNS on " + inetaddr.getHostAddress());
                dns = JmDNS.create(inetaddr);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return dns;
        }

        @Override
        protected void onPostExecute(JmDNS jmdns)
        {
            super.onPostExecute(jmdns);
            Log.d("GSLibCommon", "Created JmDNS instance: " + jmdns);
            // The instance may be null if creation threw; startListeningForJmdnsServices checks
            // for that.
            mJmdns = jmdns;
            mIsJmdnsValid = true;
            startListeningForJmdnsServices();
        }

        /**
         * A task replaced by a newer one never assigns its instance, so it is closed here, off the
         * main thread as CloseJmdnsTask closes.
         */
        @Override
        protected void onCancelled(final JmDNS jmdns)
        {
            if (jmdns != null)
            {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            jmdns.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private class ResolveMdnsServiceTask extends AsyncTask<ServiceEvent, Void, ServiceInfo>
    {

        @Override
        protected ServiceInfo doInBackground(ServiceEvent... params)
        {
            ServiceInfo info = null;
            // After a close has begun this returns null, which processServiceResolved ignores.
            if (mIsJmdnsValid)
            {
                ServiceEvent event = params[0];
                try
                {
                    info = event.getDNS().getServiceInfo(event.getType(), event.getName(), true);
                }
                catch (java.lang.IllegalStateException e)
                {
                    // JmDNS was closed while resolving; nothing to report
                }
            }
            return info;
        }

        /**
         * This method is called on the UI thread
         * It will remove this task from the mRunningResolveMdnsServiceTasks list and then
         * process the service using processServiceResolved()
         *
         * @param svcInfo ServiceInfo resolved
         */
        @Override
        protected void onPostExecute(ServiceInfo svcInfo)
        {
            super.onPostExecute(svcInfo);
            // Removed first so the list holds only tasks that are still unfinished.
            mRunningResolveMdnsServiceTasks.remove(this);
            processServiceResolved(svcInfo);
        }

    }
}
