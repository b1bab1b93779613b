/*
 * Does the host side for the tests. Each TestHost clears the static state left by earlier tests,
 * starts an AdServerStub and points the prefs at it. It then offers helpers to start
 * ServiceHolder, fetch ad pages as the SDK does, register installed packages, count server
 * requests and read views. waitFor is how the tests wait: it pumps the main looper so that results
 * posted to it get delivered.
 */
package com.ralbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.data.AdData;
import com.sk.data.AdRequest;
import com.sk.util.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import adserver.AdServerStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does a host app's part for the tests: prefs, the ad server's stand-in, starting ServiceHolder. */
class TestHost {
	final Application app = RuntimeEnvironment.getApplication();
	final AdServerStub server;

	TestHost(int ads) throws Exception {
		// Without this reset, a float view left by an earlier test would make waitFor on
		// FloatService.floatView pass at once, and leftover tasks would skew queue counts.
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
		// Start id 1 is passed with the caller's flags. The controller is returned so a test can
		// drive the service further.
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

	/** how many requests the server answered whose path and query hold all these parts */
	long requests(String... parts) {
		// An entry counts only if it contains every part as a substring, in any order. For
		// example, "/report.php?action=clikc&id=101" matches "/report.php", "action=clikc" and
		// "id=101".
		return server.requests.stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).count();
	}

	/** page of the server's ads, requested as the SDK requests them */
	AdData page(int page) throws Exception {
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("type", "float");
		AdRequest.send(app, AdRequest.ORIGIN + "/getAds.php", params, result::add);
		// Gives null if no result arrives within ten seconds. Any object that is not AdData fails
		// at this cast.
		return (AdData) result.poll(10, TimeUnit.SECONDS);
	}

	/** installs a package with a launcher activity */
	ComponentName install(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN and LAUNCHER filter lets launcher lookups for this package find its Main
		// activity.
		pm.addIntentFilterForActivity(main, launcher);
		return main;
	}

	String label(int position) {
		return text(grid().getAdapter().getView(position, null, grid()), 0x1002);
	}

	static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	static Bitmap bitmap(ImageView view) {
		// Returns null while the view has no drawable; otherwise the drawable must be a
		// BitmapDrawable.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			// Idling runs the tasks queued on the main looper, including results posted from other
			// threads, before each check. The 10 ms sleep gives background threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
