/*
 * Stand-in for Google Play billing (jp.valdefen.iab): receives PURCHASES_UPDATED and tells its
 * listener.
 */
package jp.valdefen.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) listener.receivedBroadcast();
	}
}
