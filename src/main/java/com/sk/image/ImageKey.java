/*
 * Pairs an image url with a request time.
 */
package com.sk.image;

/** An image by its url, with the time it was asked for. */
public class ImageKey {
	public final String url;
	public final long time;

	public ImageKey(String url, long time) {
		this.url = url;
		this.time = time;
	}
}
