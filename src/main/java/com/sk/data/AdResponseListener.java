/*
 * Receives the result of one AdRequest.send call.
 */
package com.sk.data;

public interface AdResponseListener {
	/** Called off the main thread with an AdData or an AdMessage. */
	void onRequestResult(Object result);
}
