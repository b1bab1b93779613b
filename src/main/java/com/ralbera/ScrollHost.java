/*
 * Adds a refresh hook to HostContext for screens that show a grid.
 */
package com.ralbera;

import android.content.Context;

/** A HostContext whose screen can refresh its grid; the screen implements it. */
public abstract class ScrollHost extends HostContext {
	public ScrollHost(Context context) {
		super(context);
	}

	public abstract void refresh();
}
