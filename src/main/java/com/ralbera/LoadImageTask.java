/*
 * Fetches one image on a background thread and shows it through the service's handler. The cache
 * file is downloaded when missing and decoded through the ImageLoader. The bitmap is set on the
 * view only if the view's tag still equals the tag given at creation. A size callback, when given,
 * then gets the file's bounds.
 */
package com.ralbera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.sk.data.AdRequest;
import com.sk.image.ImageKey;
import com.sk.image.ImageLoader;
import com.sk.util.Logger;

import java.io.File;
import java.io.IOException;

/** Downloads an image into the cache unless it is there, and shows it where the view still waits for it. */
public class LoadImageTask implements Runnable {
	final FloatService service;
	final ImageLoader imageLoader;
	final String url;
	final ImageKey key;
	final View view;
	final Object tag;
	final boolean clear;
	final BitmapSizeCallback callback;

	public LoadImageTask(FloatService service, String url, ImageKey key, View view, Object tag, boolean clear,
			BitmapSizeCallback callback) {
		this.service = service;
		this.imageLoader = service.imageLoader;
		this.url = url;
		this.key = key;
		this.view = view;
		this.tag = tag;
		this.clear = clear;
		this.callback = callback;
	}

	@Override
	public void run() {
		final File file = imageLoader.getCacheFile(url);
		try {
			// A cached file is used as it is; a failed download is logged and leaves the view
			// unchanged.
			if (!file.exists()) {
				AdRequest.download(service.getAppContext(), url, file);
			}
		} catch (IOException e) {
			Logger.error("LoadImageTask.run() " + url + ": " + e);
			return;
		}
		final Bitmap bitmap = imageLoader.getBitmap(key);
		if (bitmap == null) {
			return;
		}
		service.handler.post(new Runnable() {
			@Override
			public void run() {
				// The view may have been reused for another image since the task was queued, so a
				// changed tag drops this result. tag must be non-null, and view must be an
				// ImageView.
				if (!tag.equals(view.getTag())) {
					return;
				}
				((ImageView) view).setImageBitmap(bitmap);
				if (clear) {
					view.setBackgroundDrawable(null);
				}
				if (callback != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Bounds only: decodeFile fills outWidth and outHeight without making a second
					// bitmap.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getPath(), opts);
					callback.onSizeDecoded(opts);
				}
			}
		});
	}
}
