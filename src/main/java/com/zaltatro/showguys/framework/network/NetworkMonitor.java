/*
 * Tracks the device's active connection and tells registered listeners when it changes. The
 * constructor reads the current state once and starts a ConnectionMonitor whose callback reads it
 * again. refreshNetworkState turns the active NetworkInfo into a NetworkState and swaps it in
 * through updateState. On a change, it refreshes the carrier and BSSID and posts listener
 * notification to the main looper. The current and previous states, carrier, handler and listener
 * list are static, so all instances share them, and updates lock on the class object.
 */
package com.zaltatro.showguys.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类是一个同步类，可以动态监听网络变化
 */
public class NetworkMonitor {

	private static Carrier carrier = null;
	private static NetworkState currentState;
	private static NetworkState previousState;
	private WeakReference<Context> contextRef;
	private WifiBssidProvider stateStore;
	/**
	 * Listeners are held through weak references, and entries whose listener has been collected
	 * are skipped when notifying.
	 */
	private static final List<WeakReference<NetworkStateListener>> listeners = new ArrayList<WeakReference<NetworkStateListener>>();
	private ConnectionMonitor connectionMonitor = null;
	private static Handler mainHandler;

	public NetworkMonitor(Context context) {
		contextRef = new WeakReference<Context>(context);
		stateStore = new WifiBssidProvider(context);
		connectionMonitor = new ConnectionMonitor(contextRef.get()) {

			@Override
			public void onConnectivityChanged() {
				refreshNetworkState();
			}
		};

		// The first refresh runs before monitoring starts. It always counts as a change from null,
		// so currentState is set and listeners are notified once at startup.
		refreshNetworkState();
		connectionMonitor.startMonitoring();
	}

	public int getAccessPointFlag() {
		return getAccessPoint().getFlag();
	}

	public int getNetworkTypeFlag() {
		return getNetworkType().getFlag();
	}

	public AccessPoint getAccessPoint() {
		NetworkState state = getCurrentState();
		// NONE is the fallback when no state has been recorded yet.
		return (state != null) ? state.getAccessPoint() : AccessPoint.NONE;
	}

	public NetworkType getNetworkType() {
		NetworkState state = getCurrentState();
		return (state != null) ? state.getType() : NetworkType.NONE;
	}

	public Carrier getCarrier() {
		try {
			synchronized (NetworkMonitor.class) {
				// Any failure, such as a missing phone permission or a cleared context reference,
				// gives Carrier.NONE.
				String subscriberId = getSubscriberId(contextRef.get());
				NetworkMonitor.carrier = Carrier.fromSubscriberId(subscriberId);
				return NetworkMonitor.carrier;
			}
		} catch (Exception e) {
			return Carrier.NONE;
		}

	}

	/**
	 * Returns null on any failure, including a null context.
	 */
	public static String getSubscriberId(Context mContext) {
		String subscriberId = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
		} catch (Exception e) {
		}
		return subscriberId;
	}

	/**
	 * Adds a listener for network state changes. It is held weakly, so the caller keeps it alive.
	 */
	public static void addListener(NetworkStateListener listener) {
		synchronized (NetworkMonitor.listeners) {
			NetworkMonitor.listeners.add(new WeakReference<NetworkStateListener>(listener));
		}
	}

	/**
	 * notify listeners network changed
	 * 
	 */
	private void notifyListeners() {
		if (NetworkMonitor.listeners != null) {
			synchronized (NetworkMonitor.listeners) {
				for (WeakReference<NetworkStateListener> ref : NetworkMonitor.listeners) {
					NetworkStateListener listener;
					if ((listener = ref.get()) != null) {
						// Both states are read when the posted task runs, so if another refresh
						// happened in between, listeners see the newer pair.
						listener.onStateChanged(getPreviousState(),
								getCurrentState());
					}
				}
			}
		}
	}

	/**
	 * refresh network state
	 * 
	 * @return true if changed, otherwise false.
	 */
	public boolean refreshNetworkState() {
		synchronized (NetworkMonitor.class) {
			NetworkInfo networkInfo = null;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) contextRef
						.get().getSystemService(Context.CONNECTIVITY_SERVICE);
				// Without the connectivity service, the stored state is left unchanged and false
				// is returned.
				if (connectivityManager == null) {
					return false;
				}
				// Errors are swallowed, leaving networkInfo null, which fromNetworkInfo maps to
				// the disconnected EMPTY state.
				networkInfo = connectivityManager.getActiveNetworkInfo();
			} catch (java.lang.Error e) {
			} catch (Exception e) {
			}
			NetworkState newState = NetworkState.fromNetworkInfo(networkInfo);
			boolean changed = updateState(newState);
			if (changed) {
				// Carrier lookup and BSSID reading happen only when the state actually changed;
				// the carrier result is cached in the static field.
				getCarrier();
				stateStore.getBssid();

				// notify listener
				if (mainHandler == null) {
					// Created on the first change and reused, so later notifications post to the
					// same main-thread handler.
					mainHandler = new Handler(contextRef.get().getMainLooper());
				}
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						notifyListeners();
					}
				});
			}
			return changed;
		}
	}

	public NetworkState getCurrentState() {
		return currentState;
	}

	/**
	 * Only used for notifying listeners.
	 */
	protected NetworkState getPreviousState() {
		return previousState;
	}

	/**
	 * update current network state
	 * 
	 * @param state
	 * @return true if changed, otherwise false.
	 */
	protected boolean updateState(final NetworkState state) {
		synchronized (NetworkMonitor.class) {
			boolean changed = false;
			// The first update always counts as a change and leaves previousState null. The
			// following equals check then compares the state with itself, so it does not change
			// anything again.
			if (currentState == null) {
				previousState = currentState;
				currentState = state;
				changed = true;
			}
			// Equality here compares the connected flag, type and APN name, so a change in access
			// point alone is not reported.
			if (!currentState.equals(state)) {
				previousState = currentState;
				currentState = state;
				changed = true;
			}
			return changed;
		}
	}
}
