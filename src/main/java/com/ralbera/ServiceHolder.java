/*
 * An Android service that forwards its lifecycle calls to the FloatService instance for its
 * context.
 */
package com.ralbera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that a host app starts: hands its calls to the FloatService. */
public class ServiceHolder extends Service {
	static FloatService instance;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service runs only through start calls.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FloatService.getInstance(this).onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return FloatService.getInstance(this).onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		FloatService.getInstance(this).onDestroy();
		// FloatService tears down first, before the platform service is destroyed.
		super.onDestroy();
	}
}
