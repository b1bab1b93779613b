/*
 * Supplies a Gallery with full-size ad images that repeat in a loop. The constructor keeps a
 * sample of sampleCount ads, getCount reports Integer.MAX_VALUE, and each position maps to an ad
 * by taking it modulo the sample length.
 */
package com.sk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralbera.HostContext;
import com.sk.data.AdData;
import com.sk.util.AppUtils;

public class GalleryAdapter extends BaseAdapter {

	private HostContext host;
	private AdData items;
	public static int sampleCount = 5;

	public GalleryAdapter(HostContext host,AdData items) {
		this.host=host;
		this.items = items.sample(sampleCount);
	}

	// Effectively endless so the gallery can scroll in circles
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// For example, with 5 sampled ads position 12 maps to index 12 % 5 = 2; an empty sample
		// makes the modulo throw ArithmeticException.
		return items.ads[position%items.ads.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(host.context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The background is set only on new views; recycled ones keep it.
			AppUtils.setBackground(host.context, imageView, "img_bg.png");

		} else {
			imageView = (ImageView) convertView;
		}
		host.loadImage(items.ads[position%items.ads.length].bigPic, imageView);

		return imageView;
	}
}
