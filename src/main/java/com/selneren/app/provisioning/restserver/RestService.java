/*
 * Started service that submits a network configuration through the application's shared
 * provisioning node and reports the outcome with local broadcasts. onStartCommand checks for the
 * ISSUE_REQUEST_DATA action and takes the NetworkConfig extra, and issueRequestForData passes it
 * to enhanceSubmitNetworkConfig along with a callback. The callback sends DATA_RECEIVED with the
 * Verification body, or REQUEST_FAILED with a Throwable, and then stops the service for that start
 * id. The node is fetched once in onCreate, and the broadcast manager is created on the first
 * start.
 */
package com.selneren.app.provisioning.restserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.lib.common.enhanced.DetailedPostResponseCallback;
import com.selneren.lib.prov.GSNodeProvisioning;
import com.selneren.lib.prov.model.NetworkConfig;
import com.selneren.lib.prov.model.Verification;

import java.io.IOException;

public class RestService extends Service
{
    /**
     * Set in onStartCommand before any request is issued, so the callbacks below always find it
     * assigned.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private GSNodeProvisioning mGsNodeProvisioning;

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding for this service
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mGsNodeProvisioning = ((ProvisioningApplication) getApplication()).getNode();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (mLocalBroadcastManager == null)
        {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        }

        // A sticky restart after the process was killed brings no intent.
        String action = intent != null ? intent.getAction() : null;

        if (Actions.ISSUE_REQUEST_DATA.equals(action))
        {
            issueRequestForData(intent.getParcelableExtra(Extras.REQUEST_DATA), startId);
        }

        // The superclass picks the restart mode; a restart with a null intent matches no action,
        // so it sends no request.
        return super.onStartCommand(intent, flags, startId);
    }

    private void issueRequestForData(NetworkConfig nwconfig, final int startId)
    {
    	mGsNodeProvisioning.enhanceSubmitNetworkConfig(nwconfig, new DetailedPostResponseCallback<Verification>()
        {
            @Override
            public void onPostSuccess(String location, Verification body)
            {
                Intent intent = new Intent(Broadcasts.DATA_RECEIVED).putExtra(Extras.RESPONSE_DATA, body);
                mLocalBroadcastManager.sendBroadcast(intent);
                // Either outcome ends the service once its broadcast has been sent, unless a later
                // request is still pending.
                stopSelf(startId);
            }

            @Override
            public void onPostFailure(Throwable throwable)
            {
                super.onPostFailure(throwable);

                Intent intent = new Intent(Broadcasts.REQUEST_FAILED).putExtra(Extras.FAILURE_REASON, throwable);
                mLocalBroadcastManager.sendBroadcast(intent);
                stopSelf(startId);
            }

            @Override
            public void onPostFailure(int responseCode)
            {
                super.onPostFailure(responseCode);
                // The status code travels in an IOException, as the receiver reads a Throwable.
                onPostFailure(new IOException("HTTP " + responseCode));
            }
        });
    }
}
