/*
 * Receives the decoded size of an image once it is shown.
 */
package com.ralbera;

import android.graphics.BitmapFactory;

public interface BitmapSizeCallback {
	/** opts holds the bounds of the image that was shown. */
	void onSizeDecoded(BitmapFactory.Options opts);
}
