/* Stand-in for Google Play services (com.google.android.gms.common.api): a call's result, handed to the callback when set. */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		// Calls back at once, inside this call; the real PendingResult delivers the result
		// asynchronously.
		callback.onResult(result);
	}
}
