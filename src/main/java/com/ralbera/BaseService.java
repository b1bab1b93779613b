/*
 * Gives the SDK's services one plain lifecycle, which an android.app.Service hands its calls on
 * to, and starts services with a log line.
 */
package com.ralbera;

import android.content.Context;
import android.content.Intent;

import com.sk.util.Logger;

/** Plain base of the SDK's services; an android.app.Service such as ServiceHolder hands its calls on. */
public abstract class BaseService {
	/**
	 * The application context, which is kept instead of the context passed in.
	 */
	protected Context appContext;

	public BaseService(Context context) {
		appContext = context.getApplicationContext();
	}

	public abstract void onCreate();

	public abstract void onStart(Intent intent, int startId);

	public abstract int onStartCommand(Intent intent, int flags, int startId);

	public abstract void onDestroy();

	/**
	 * name goes only into the log line.
	 */
	public static void startService(Context context, Intent intent, String name) {
		Logger.info("BaseService.startService(" + name + ")");
		context.startService(intent);
	}
}
