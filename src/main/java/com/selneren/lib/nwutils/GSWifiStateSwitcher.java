/*
 * Drives Wi-Fi to a requested state through WifiManager and reports completion through a callback
 * once the matching state-change broadcast arrives. start takes a Wi-Fi lock and builds one
 * receiver per direction. It then either enables Wi-Fi or, for SWITCH_OFF and RESTART, disables it
 * first. Each receiver reacts only to its own target state; its handler unregisters it and then
 * either fires the callback or starts the opposite switch, so RESTART runs off and then on. detach
 * clears the callback, unregisters any receivers still registered and releases the lock; within
 * this class the lock is released only there.
 */
package com.selneren.lib.nwutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The code logic is simple.
 * In the {@link #start()} method of this class, WifiManager is called with the
 * required operation.
 * <p/>
 * Registered broadcast receivers should listen to actual intent and take appropriate action.
 * <pre>
 * Dependencies: <strong>android.permission.CHANGE_WIFI_STATE</strong>
 * </pre>
 *
 */
public class GSWifiStateSwitcher
{
	/**
	 * Requested end state; RESTART is carried out as off then on, and the callback receives
	 * RESTART, not the last step.
	 */
	public enum Operation
	{
		SWITCH_ON,
		SWITCH_OFF,
		RESTART
	}

	/**
	 * Invoked from a receiver's onReceive with the operation given to the constructor.
	 */
	public interface WifiOperationCallback
	{
		public void onWifiOperationComplete(final Operation operation);
	}

	private static final String LOG_TAG = GSWifiStateSwitcher.class.getSimpleName();
	private static final boolean DEBUG = true;

	private final Context mContext;
	private final Operation mWifiOperation;
	private final WifiManager mWifiManager;
	private final GSWifiLockHelper mLockHelper;
	/**
	 * Not final so detach can null it; a broadcast arriving after detach then completes without
	 * notifying anyone.
	 */
	private WifiOperationCallback mCallback;
	/**
	 * Tracks which receivers are currently registered, so registering twice is skipped and
	 * unregistering an unregistered receiver never reaches Context.unregisterReceiver, which would
	 * throw IllegalArgumentException.
	 */
	private EnumSet<Operation> mIsRegisteredSet;
	private EnumMap<Operation, WifiReceiver> mWifiReceiverMap;

	public GSWifiStateSwitcher(final Context context, final Operation wifiOperation, final WifiOperationCallback callback)
	{
		mContext = context;
		mWifiOperation = wifiOperation;
		mCallback = callback;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mLockHelper = new GSWifiLockHelper(mWifiManager, LOG_TAG);
		mIsRegisteredSet = EnumSet.noneOf(Operation.class);
		mWifiReceiverMap = new EnumMap<Operation, WifiReceiver>(Operation.class);
	}

	/**
	 * The lock acquired here stays held until detach is called.
	 */
	public void start()
	{
		Log.d(LOG_TAG, "Operation: " + mWifiOperation);
		mLockHelper.acquireWifiLock();
		// Must run before any switch, because registerReceiver looks receivers up in this map and
		// would otherwise pass null.
		initMaps();
		switch (mWifiOperation)
		{
			case SWITCH_ON:
				switchWifiOn();
				break;

			case SWITCH_OFF:
			// RESTART falls through to switching off; onSwitchedOff then switches back on.
			case RESTART:
				switchWifiOff();
				break;
		}
	}

	public void detach()
	{
		// Cleared first so that no completion can be delivered once the caller has detached.
		mCallback = null;
		unregisterAllReceivers();
		mLockHelper.releaseWifiLock();
	}

	private void initMaps()
	{
		mWifiReceiverMap.put(Operation.SWITCH_OFF, new WifiReceiver(Operation.SWITCH_OFF));
		mWifiReceiverMap.put(Operation.SWITCH_ON, new WifiReceiver(Operation.SWITCH_ON));
	}

	private void switchWifiOff()
	{
		Log.d(LOG_TAG, "Switching WiFi OFF");
		// Registered before setWifiEnabled so the resulting broadcast cannot be missed. The Wi-Fi
		// state broadcast is sticky, so registering also replays the last state, and a device
		// already off completes at once.
		registerReceiver(Operation.SWITCH_OFF);
		// The return value is only logged; progress depends solely on the broadcast.
		boolean status = mWifiManager.setWifiEnabled(false);
		Log.d(LOG_TAG, "setWifiEnabled returned " + status);
	}

	private void switchWifiOn()
	{
		Log.d(LOG_TAG, "Switching WiFi ON");
		registerReceiver(Operation.SWITCH_ON);
		boolean status = mWifiManager.setWifiEnabled(true);
		Log.d(LOG_TAG, "setWifiEnabled returned " + status);
	}

	private void onSwitchedOn()
	{
		Log.d(LOG_TAG, "onSwitchedOn");
		// Unregistered first so repeated ENABLED broadcasts do not re-enter this handler.
		unregisterReceiver(Operation.SWITCH_ON);
		switch (mWifiOperation)
		{
			case SWITCH_ON:
			case RESTART:
				if (mCallback != null)
				{
					mCallback.onWifiOperationComplete(mWifiOperation);
				}
				break;

			case SWITCH_OFF:
				switchWifiOff();
				break;
		}
	}

	private void onSwitchedOff()
	{
		Log.d(LOG_TAG, "onSwitchedOff");
		// Unregistered first so repeated DISABLED broadcasts do not re-enter this handler, and the
		// SWITCH_ON receiver registered next is the only one active.
		unregisterReceiver(Operation.SWITCH_OFF);
		switch (mWifiOperation)
		{
			case SWITCH_ON:
			case RESTART:
				switchWifiOn();
				break;

			case SWITCH_OFF:
				if (mCallback != null)
				{
					mCallback.onWifiOperationComplete(mWifiOperation);
				}
				break;
		}
	}

	private void registerReceiver(final Operation operation)
	{
		if (!mIsRegisteredSet.contains(operation))
		{
			mIsRegisteredSet.add(operation);
			mContext.registerReceiver(mWifiReceiverMap.get(operation),
					new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}

	private void unregisterReceiver(final Operation operation)
	{
		if (mIsRegisteredSet.contains(operation))
		{
			mContext.unregisterReceiver(mWifiReceiverMap.get(operation));
			mIsRegisteredSet.remove(operation);
		}
	}

	private void unregisterAllReceivers()
	{
		unregisterReceiver(Operation.SWITCH_OFF);
		unregisterReceiver(Operation.SWITCH_ON);
	}

	/**
	 * Each instance is bound to one direction and ignores every state except its own target.
	 */
	private class WifiReceiver extends BroadcastReceiver
	{
		private final Operation operation;

		WifiReceiver(final Operation operation)
		{
			super();
			this.operation = operation;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				// A default of -1 equals no WIFI_STATE constant, so an intent missing the extra
				// matches neither branch.
				int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
				if (DEBUG)
				{
					Log.d(LOG_TAG, String.format("previousState = %d, newState= %d", previousState, newState));
				}
				// Intermediate states such as ENABLING or DISABLING fall through here and are only
				// logged.
				if (operation == Operation.SWITCH_ON && WifiManager.WIFI_STATE_ENABLED == newState)
				{
					onSwitchedOn();
				}
				else if (operation == Operation.SWITCH_OFF && WifiManager.WIFI_STATE_DISABLED == newState)
				{
					onSwitchedOff();
				}
			}
		}
	}
}
