/*
 * Writes a checkbox change for one grid row into LikeGridAdapter.selected as 1 or 0, then calls
 * updateChecked so the checkbox shows the stored value; position and holder are fixed when getView
 * binds the listener.
 */
package com.sk.adapter;

import android.widget.CompoundButton;

class GridCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final GridViewHolder holder;
	final LikeGridAdapter outer;
    private final int position;

    GridCheckListener(LikeGridAdapter gridAdapter, int position, GridViewHolder gridViewHolder) {
    	this.outer = gridAdapter;
        this.position = position;
        this.holder=gridViewHolder;
    }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked) {
			outer.selected[position] = 0;
		} else {
			outer.selected[position] = 1;
		}
		
		outer.updateChecked(holder,position);

	}
}
