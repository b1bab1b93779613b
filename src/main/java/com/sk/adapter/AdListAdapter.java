/*
 * Feeds ad items to an Android list, building each row in code and binding it to its ad through an
 * AdItemClickListener. That listener calls startDownload for apps that are not installed.
 * startDownload records the ad in an install database, seeds per-ad preferences and offers the ad
 * to DownloadTasks.taskQueue. When no task is recorded as running, it also marks the ad as running
 * and starts the LMS service.
 */
package com.sk.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.BaseService;
import com.ralbera.DownloadTasks;
import com.ralbera.FloatService;
import com.sk.data.AdData;
import com.sk.data.AdInfo;
import com.sk.util.InstallDb;
import com.sk.util.Logger;
import com.slm.LMS;

public class AdListAdapter extends BaseAdapter {
	FloatService host;
	AdData items;
	Context context;
	
	/**
	 * Ids set on the icon and title views so getView can find them again with findViewById; they
	 * only need to be distinct within one row.
	 */
	int imageId = 0x1001;
	int titleId = 0x1002;
	int subtitleId = 0x1003;
	int linkId = 0x1004;

	private float density;
	private DisplayMetrics metrics;

	public AdListAdapter(FloatService host, AdData items) {
		this.host = host;
		this.context = host.getAppContext();
		this.items = items;

		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Density turns dp into pixels: at density 2.0 the 50dp icon is 100 px square.
		density = metrics.density;
	}

	
    /**
     * Builds one row, a vertical LinearLayout with the icon above a RelativeLayout holding a gray
     * single-line title; getView replaces the title text and the icon for each position.
     */
    private View createItemView(String title,String msg,String imgUrl) {
    	LinearLayout l = new LinearLayout(context);
    	l.setOrientation(LinearLayout.VERTICAL);
    	l.setGravity(Gravity.CENTER_HORIZONTAL);
    	l.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
    	// The alpha byte of 0xffffff is zero, so this background draws as transparent.
    	l.setBackgroundColor(0xffffff);

        {
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			(int)(50*density),(int)(50*density));
        	lp.setMargins(5, 5, 5, 5);

        	ImageView image = new ImageView(context);
            image.setId(imageId);
        	image.setScaleType(ImageView.ScaleType.FIT_XY);
        	image.setLayoutParams(lp);
            l.addView(image);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 4, 4, 8);

            RelativeLayout ll = new RelativeLayout(context);
            ll.setLayoutParams(lp);
            l.addView(ll);

            RelativeLayout.LayoutParams lp2;

            {
            	TextView title_textView = new TextView(context);
            	title_textView.setId(titleId);
            	title_textView.setTextColor(Color.GRAY);
            	title_textView.setGravity(Gravity.CENTER_HORIZONTAL);
            	title_textView.setTextSize(13);
            	title_textView.setSingleLine();
            	title_textView.setText(title);

            	lp2 = new RelativeLayout.LayoutParams(
            			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            	title_textView.setLayoutParams(lp2);
            	ll.addView(title_textView);
            }
        }

        return l;
    }
    
	/**
	 * Returns false without touching the queue when the install database already lists the
	 * package. Otherwise it inserts the ad and returns true, including when the ad is already the
	 * running task.
	 */
	public boolean startDownload(AdInfo adinfo){
		//will add to InstallDb
		InstallDb install_db = InstallDb.open(context, "zan_install.db");
		
		if(install_db.isInstalled(adinfo.packageName)){
			Logger.log("BaseActivity.startDown(当前ad已经下载并安装过)");
			return false;
		}
		else{
			long new_row_id = install_db.insert(adinfo);
			Logger.log("BaseActivity.startDown(插入准备下载的ad) id="+new_row_id);
		}
		
		SharedPreferences preferences = context.getSharedPreferences("run_task", Context.MODE_PRIVATE);
		int runing_task_id = preferences.getInt("id", -1);
		// parseInt throws NumberFormatException for a non-numeric id, and by then the install row
		// has already been inserted.
		int task_id = Integer.parseInt(adinfo.id);

		// run_task holds the id of the running task under "id", or -1 when there is none.
		if(runing_task_id ==task_id){
			Logger.log("BaseActivity.startDown(任务已经存在)");
		}
		else{
			// Each ad has its own preferences file, ad_retry plus the id, where retry is reset to
			// 0 and the intro is kept as tickerText.
			preferences = context.getSharedPreferences("ad_retry"+adinfo.id, Context.MODE_PRIVATE);
			preferences.edit().putInt("retry", 0).commit();

			preferences = context.getSharedPreferences("ad_retry"+adinfo.id, Context.MODE_PRIVATE);
			preferences.edit().putString("tickerText", adinfo.intro).commit();
			
			DownloadTasks.taskQueue.offer(adinfo);

			// Only when no task is running is this ad marked as running and the LMS service
			// started with type 0; otherwise the ad is only offered to the queue.
			if(runing_task_id ==-1){
				preferences = context.getSharedPreferences("run_task", Context.MODE_PRIVATE);
				preferences.edit().putInt("id", task_id).commit();

				Intent intent = new Intent(context, LMS.class);
				intent.putExtra("type",0);
				BaseService.startService(context, intent, "down");
			}
		}
		
		// Every path that reaches here, the already-running case included, stores 4 under the
		// package name.
		preferences = context.getSharedPreferences("install_type", Context.MODE_PRIVATE);
		preferences.edit().putInt(adinfo.packageName, 4).commit();
		
		return true;
	}

	public int getCount() {
		// 图片的数量，由数组的长度来决定
		return items.ads.length;
	}

	public Object getItem(int position) {
		return items.ads[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdViewHolder holder;
		if (convertView == null) {
			convertView = createItemView("title","msg","url");
			holder = new AdViewHolder(this);
			
			holder.icon = (ImageView) convertView.findViewById(imageId);
			holder.label = (TextView) convertView.findViewById(titleId);

			convertView.setTag(holder);
		} else {
			holder = (AdViewHolder) convertView.getTag();
		}

		// This runs for recycled rows too, so each row shows and acts on the item at its current position.
		convertView.setOnClickListener(new AdItemClickListener(this, position));
		holder.label.setText(items.ads[position].name);
		host.loadImage(items.ads[position].icon, holder.icon);
		return convertView;
	}
}
