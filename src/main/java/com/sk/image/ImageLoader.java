/*
 * Keeps decoded images in memory by url and finds their files in the folder "images" under the
 * app's cache dir. getBitmap checks memory first, then the file.
 */
package com.sk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

/** Images in memory, and in a cache folder as the last path segment of their url + "_pic". */
public class ImageLoader {
	private final String cacheDir;
	private final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		cacheDir = dir.getAbsolutePath() + "/";
	}

	public String getCacheDir() {
		return cacheDir;
	}

	/** The cache file of the image at url. */
	public File getCacheFile(String url) {
		// Only the last path segment is used: ".../icon101.png" maps to "icon101.png_pic", so two
		// urls with the same last segment share one file.
		return new File(cacheDir + url.substring(url.lastIndexOf("/") + 1) + "_pic");
	}

	/** The image from memory, else decoded from the cache folder, else null. */
	public synchronized Bitmap getBitmap(ImageKey key) {
		Bitmap bitmap = memory.get(key.url);
		File file = getCacheFile(key.url);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memory.put(key.url, bitmap);
			}
		}
		return bitmap;
	}
}
