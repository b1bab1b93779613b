/*
 * Gives an ad screen the float service's image loading, reporting and download. It sets up the
 * service's image objects when no float window has made them yet. The prefs "types" and "flags"
 * are read as comma-separated lists.
 */
package com.ralbera;

import android.content.Context;
import android.widget.ImageView;

import com.sk.adapter.AdListAdapter;
import com.sk.data.AdInfo;
import com.sk.image.ImageLoader;
import com.sk.image.TaskRunner;
import com.sk.util.AdReporter;
import com.sk.util.AppUtils;
import com.sk.util.PrefsUtils;

import java.util.Arrays;

/** What the ad adapters need from the screen that shows them. */
public class HostContext {
	public Context context;
	public FloatService service;

	public HostContext(Context context) {
		this.context = context;
		service = FloatService.getInstance(context);
		// no float window made yet: ready what it would have made
		if (FloatService.density == 0) {
			FloatService.density = context.getResources().getDisplayMetrics().density;
		}
		// The loader and the runner are made together, so loadImage works before any float window
		// exists.
		if (service.imageLoader == null) {
			service.imageLoader = new ImageLoader(context.getApplicationContext());
			service.taskRunner = new TaskRunner();
		}
	}

	/** Whether the host app enabled this ad type in pref "types" ("4" is the float). */
	public static boolean isEnabled(Context context, String type) {
		return inPref(context, "types", type);
	}

	/** Whether the host app set this flag in pref "flags" ("3": check-box selection). */
	public static boolean hasFlag(Context context, String flag) {
		return inPref(context, "flags", flag);
	}

	/**
	 * Matches whole comma-separated tokens: in "1,4" the value "4" is found and "14" is not. An
	 * unset pref gives "", which splits to one empty token, so no real value matches.
	 */
	private static boolean inPref(Context context, String pref, String value) {
		String list = PrefsUtils.getPrefs(context).getString(pref, "");
		return Arrays.asList(list.split(",")).contains(value);
	}

	public void loadImage(String url, ImageView imageView) {
		service.loadImage(url, imageView);
	}

	/** Screens other than the float report with type 0. */
	public void report(String action, String id) {
		AdReporter.obtain(context, 0).send(action, id);
	}

	/** Launches the ad's app when installed, else downloads it as the float does, with install_type = type. */
	public void handleItem(AdInfo ad, int type) {
		// An installed app is opened, and nothing is downloaded or recorded.
		if (AppUtils.isAppInstalled(context, ad.packageName)) {
			AppUtils.launchApp(context, ad.packageName);
			return;
		}
		new AdListAdapter(service, null).startDownload(ad);
		// The type is stored under the package name in prefs "install_type", and commit writes it
		// before returning.
		context.getSharedPreferences("install_type", Context.MODE_PRIVATE).edit().putInt(ad.packageName, type).commit();
	}
}
