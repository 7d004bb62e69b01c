/*
 * Callback that receives the previous and current network state on each change.
 */
package com.zaltatro.showguys.framework.network;

public interface NetworkStateListener {
	public void onStateChanged(NetworkState previous, NetworkState current);
}
