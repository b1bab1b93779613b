/*
 * Handles a tap on one AdListAdapter row: if the ad's package is installed it launches that app,
 * otherwise it reports the ad id with AdReporter, shows a short toast and passes the ad to
 * startDownload.
 */
package com.sk.adapter;

import android.view.View;
import android.widget.Toast;

import com.sk.util.AdReporter;
import com.sk.util.AppUtils;

class AdItemClickListener implements View.OnClickListener {
    private final int position;
	final AdListAdapter outer;

    AdItemClickListener(AdListAdapter gridAdapter, int position) {
    	this.outer = gridAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
    	boolean isInstalled = AppUtils.isAppInstalled(outer.context, outer.items.ads[position].packageName);
    	
    	if(isInstalled){
			AppUtils.launchApp(outer.context, outer.items.ads[position].packageName);
    	}
    	else {
    		AdReporter.create(outer.context, 4).report(outer.items.ads[position].id);
    		
			Toast.makeText(outer.context, "开下下载", Toast.LENGTH_SHORT).show();
			outer.startDownload(outer.items.ads[position]);
    	}

    	// Outside both branches, so every tap collapses the host.
    	outer.host.collapse();
    }
}
