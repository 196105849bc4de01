/* Stand-in for Google Play services (com.google.android.gms.common.api): a call's status code; 0 is success, 4 sign-in required. */
package com.google.android.gms.common.api;

public class Status {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() { return statusCode; }
	public boolean isSuccess() { return statusCode == SUCCESS; }
}
