/*
 * Stand-in for Google Play billing (jp.valdefen.iab): the result of a billing operation, a Play
 * response code (0 success) and a message.
 */
package jp.valdefen.iab;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() { return response; }
	public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + message + " (response: " + response + ")"; }
}
