/*
 * Small Android helpers: assets shown as images or backgrounds, network and package checks,
 * launching an app, and absolute paths.
 */
package com.sk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	/** Shows the asset as the image of an ImageView, as the background of any other view. */
	public static void setImage(Context context, View view, String asset) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(loadAsset(context, asset));
		} else {
			setBackground(context, view, asset);
		}
	}

	public static void setBackground(Context context, View view, String asset) {
		view.setBackgroundDrawable(loadAsset(context, asset));
	}

	/**
	 * Reads a drawable from the app's assets. A missing or unreadable asset is logged and gives
	 * null, which clears the image or background.
	 */
	private static Drawable loadAsset(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				return Drawable.createFromStream(in, asset);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error("AppUtils.loadAsset() " + asset + ": " + e);
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not available.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is the
			// false case.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launcher activity gives no intent, and nothing starts.
		if (intent == null) {
			Logger.error("AppUtils.launchApp() no launcher in " + packageName);
			return;
		}
		// NEW_TASK is needed because the context may be a service or the application rather than
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String resolvePath(String path) {
		// A relative path is resolved against the process's working directory.
		return new File(path).getAbsolutePath();
	}
}
