package com.ralbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sk.util.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import adserver.AdServerStub;

import java.util.concurrent.Callable;

/** Does a host app's part for the tests: prefs, the ad server's stand-in, starting ServiceHolder. */
class TestHost {
	final Application app = RuntimeEnvironment.getApplication();
	final AdServerStub server;

	TestHost(int ads) throws Exception {
		ServiceHolder.instance = null;
		FloatService.adapter = null;
		FloatService.windowManager = null;
		FloatService.floatView = null;
		DownloadTasks.taskQueue.clear();
		server = new AdServerStub(ads);
		PrefsUtils.getPrefs(app).edit().putString("types", "4").putString("server", server.origin()).commit();
	}

	ServiceController<ServiceHolder> start(int flags) {
		ServiceController<ServiceHolder> controller = Robolectric.buildService(ServiceHolder.class).create();
		controller.startCommand(flags, 1);
		return controller;
	}

	FloatService startAndShow() throws Exception {
		start(0);
		waitFor(() -> FloatService.floatView != null);
		return ServiceHolder.instance;
	}

	GridView grid() {
		return (GridView) FloatService.floatView.findViewById(1006);
	}

	String label(int position) {
		ViewGroup cell = (ViewGroup) grid().getAdapter().getView(position, null, grid());
		return ((TextView) ((ViewGroup) cell.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
