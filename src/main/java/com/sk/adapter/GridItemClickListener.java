/*
 * Handles a tap on a LikeGridAdapter cell. In multi-select mode it reports the ad, hands it to the
 * host with 5 and refreshes the host as a ScrollHost. Otherwise, when the context has flag "3", it
 * toggles the cell's selection and checkbox; without that flag it reports the ad and hands it over
 * with 3.
 */
package com.sk.adapter;

import android.view.View;

import com.ralbera.HostContext;
import com.ralbera.ScrollHost;
import com.sk.util.Logger;

class GridItemClickListener implements View.OnClickListener {
    private final GridViewHolder holder;
	final LikeGridAdapter outer;
    private final int position;


    GridItemClickListener(LikeGridAdapter gridAdapter, int position, GridViewHolder gridViewHolder) {
    	this.outer = gridAdapter;
        this.position = position;
        this.holder=gridViewHolder;
    }

    @Override
    public void onClick(View v) {
		Logger.log("LikeGridItemAdapter.onClick()"+position+" "+outer.selected[position]+" "+outer.multiSelect);

		if(outer.multiSelect){
			outer.host.report("clikc",
					outer.items.ads[position].id);
			outer.host.handleItem(outer.items.ads[position], 5);
			
			((ScrollHost) outer.host).refresh();
		}
		else{
			if (HostContext.hasFlag(outer.host.context, "3")) {
				if (outer.selected[position] == 1) {
					outer.selected[position] = 0;
				} else {
					outer.selected[position] = 1;
				}
	
				outer.updateChecked(holder, position);
			} else {
				outer.host.report("clikc",
						outer.items.ads[position].id);
				outer.host.handleItem(outer.items.ads[position], 3);
			}
		}

    }
}
