/*
 * Sends show and click reports of ads to the server, each as a GET with type, action and id. One
 * reporter is kept per type, and the answer is only logged.
 */
package com.sk.util;

import android.content.Context;

import com.sk.data.AdInfo;
import com.sk.data.AdRequest;
import com.sk.data.AdResponseListener;

import java.util.HashMap;

/** Sends "show" and "click" reports of ads to the ad server, off the main thread. */
public class AdReporter implements AdResponseListener {
	private static final HashMap<Integer, AdReporter> kept = new HashMap<Integer, AdReporter>();
	private final Context context;
	private final int type;

	private AdReporter(Context context, int type) {
		this.context = context.getApplicationContext();
		this.type = type;
	}

	/**
	 * create always makes a new reporter and does not keep it.
	 */
	public static AdReporter create(Context context, int type) {
		return new AdReporter(context, type);
	}

	/** The reporter kept for this type (made anew when the application context changed). */
	public static synchronized AdReporter obtain(Context context, int type) {
		AdReporter reporter = kept.get(type);
		if (reporter == null || reporter.context != context.getApplicationContext()) {
			reporter = create(context, type);
			kept.put(type, reporter);
		}
		return reporter;
	}

	public void report(AdInfo ad) {
		// A shown ad is reported as "show" with its id; showing the float sends one report per ad,
		// with type 4.
		send("show", ad.id);
	}

	public void report(String id) {
		send("click", id);
	}

	public void send(String action, String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// A click in the float on ad 102 sends type=4, action=click and id=102 to ORIGIN +
		// "/report.php".
		params.put("type", String.valueOf(type));
		params.put("action", action);
		params.put("id", id);
		AdRequest.send(context, AdRequest.ORIGIN + "/report.php", params, this);
	}

	@Override
	public void onRequestResult(Object result) {
		Logger.log("AdReporter.onRequestResult() " + result);
	}
}
