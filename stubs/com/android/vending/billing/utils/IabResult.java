/* Stand-in for the store's in-app billing client: the result of a billing call. */
package com.android.vending.billing.utils;

public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public String getMessage() { return message; }
	public boolean isSuccess() { return response == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + message + " (response " + response + ")"; }
}
