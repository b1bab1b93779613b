/*
 * Caches one AdListAdapter row's icon and label views, stored as the row's tag.
 */
package com.sk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolder {
    public ImageView icon;
    public TextView label;
    
	final AdListAdapter outer;

	public AdViewHolder(AdListAdapter adListAdapter) {
		this.outer = adListAdapter;
	}
}
