package com.sk.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of one grid cell. subtitle and checkBox stay null in a square tile.
 */
public class GridViewHolder {
	public TextView subtitle;
    public ImageView icon;
    public TextView title;
    public CheckBox checkBox;
    final LikeGridAdapter outer;

	public GridViewHolder(LikeGridAdapter likeGridAdapter) {
		this.outer = likeGridAdapter;
	}
}
