/*
 * Feeds a grid of ad items in one of two layouts. In normal mode each cell is a horizontal row
 * with a checkbox, a 60dp icon, a title and a two-line intro; in multi-select mode it is a square
 * tile with the icon above a white title. The selected array keeps a 1/0 flag for each ad, which
 * GridCheckListener and GridItemClickListener write and updateChecked copies onto the checkbox.
 * getCount caps the number of items shown according to limited and multiSelect, and getView
 * rebinds listeners and content on every call so recycled views follow their current position.
 */
package com.sk.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.HostContext;
import com.sk.data.AdData;

public class LikeGridAdapter extends BaseAdapter {

	HostContext host;
	AdData items;
	/**
	 * Ids that getView looks up with findViewById; both layouts set imageId and titleId, and only
	 * the row layout sets subtitleId and checkBoxId.
	 */
	int imageId = 0x1001;
	int titleId = 0x1002;
	int subtitleId = 0x1003;
	int checkBoxId = 0x1004;
	/**
	 * Never set inside this class; getView, getCount and updateChecked read it on each call to
	 * choose the layout, the cap and whether the checkbox is synced.
	 */
	public boolean multiSelect;
	/**
	 * Set from show_limited; when true, the count is capped and each cell gets a
	 * GridItemClickListener.
	 */
	private boolean limited;
	/**
	 * Holds one entry per ad item: 1 for selected, 0 for not. Its length always equals
	 * items.ads.length.
	 */
	public int[] selected;

	/**
	 * Delegates with show_limited true, so the preselection below always runs for this
	 * constructor.
	 */
	public LikeGridAdapter(HostContext host, AdData items) {
		this(host,items,true);
	}

	public LikeGridAdapter(HostContext host,AdData items,boolean show_limited) {
		this.items = items;
		this.host = host;
		this.limited=show_limited;

		selected = new int[items.ads.length];

		// Preselect the second item, or the first one if there is only one
		if(HostContext.hasFlag(host.context,"3") || show_limited) {
			// For example, 3 ads give {0,1,0} and 1 ad gives {1}; with 0 ads, when this branch
			// runs, selected[0] throws ArrayIndexOutOfBoundsException.
			if(selected.length>1){
				selected[1]=1;
			}
			else
				selected[0]=1;
		}
		
		
	}


	/**
	 * Builds the normal-mode row: a horizontal LinearLayout holding a checkbox, an icon of 60
	 * times host.service.density pixels, and a RelativeLayout with a black single-line title over
	 * a two-line intro that ends in an ellipsis.
	 */
	private View createItemView(String title,String msg,String imgUrl) {
		LinearLayout l = new LinearLayout(host.context);
    	l.setOrientation(LinearLayout.HORIZONTAL);
    	l.setGravity(Gravity.CENTER_VERTICAL);
    	l.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
    	
    	CheckBox checkBox = new CheckBox(host.context);
    	checkBox.setId(checkBoxId);
        l.addView(checkBox);

        {
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			(int)(60*host.service.density),(int)(60*host.service.density));
        	lp.setMargins(10, 10, 10, 10);

        	ImageView image = new ImageView(host.context);
        	image.setId(imageId);
        	image.setScaleType(ImageView.ScaleType.FIT_XY);
        	image.setLayoutParams(lp);
            l.addView(image);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(2, 2, 2, 2);

            RelativeLayout ll = new RelativeLayout(host.context);
            ll.setLayoutParams(lp);
            l.addView(ll);

            RelativeLayout.LayoutParams lp2;

            {
            	TextView title_textView = new TextView(host.context);
            	title_textView.setId(titleId);
            	title_textView.setTextColor(Color.BLACK);
            	title_textView.setTextSize(11);
            	title_textView.setSingleLine();
            	title_textView.setText(title);

            	lp2 = new RelativeLayout.LayoutParams(
            			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            	title_textView.setLayoutParams(lp2);
            	ll.addView(title_textView);
            }
            
            {
            	lp2 = new RelativeLayout.LayoutParams(
                		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            	// BELOW titleId stacks the intro under the title, so the title must keep that id
            	// inside the same RelativeLayout.
            	lp2.addRule(RelativeLayout.BELOW, titleId);

                TextView sub_textView = new TextView(host.context);
                sub_textView.setId(subtitleId);
                sub_textView.setTextColor(0xff393939);
                sub_textView.setTextSize(13);
                sub_textView.setText(msg);
                sub_textView.setLines(2);
                sub_textView.setEllipsize(TextUtils.TruncateAt.END);
                
                sub_textView.setLayoutParams(lp2);
                ll.addView(sub_textView);
            }
        }

		return l;
		
	}
	
	/**
	 * Skipped in multi-select mode, where tile holders leave checkBox null.
	 */
	final void updateChecked(GridViewHolder holder, int position) {
		if(!multiSelect)
			holder.checkBox.setChecked(selected[position]==1);
	}
	
	/**
	 * Builds the multi-select tile: a vertical LinearLayout with the 60dp icon above a centered
	 * single-line white title, with no checkbox or subtitle.
	 */
	private View createSquareView(String title,String msg,String imgUrl) {
		LinearLayout l = new LinearLayout(host.context);
    	l.setOrientation(LinearLayout.VERTICAL);
    	l.setGravity(Gravity.CENTER_HORIZONTAL);
    	l.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
    	l.setBackgroundColor(0xffffff);
    	
        {
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			(int)(60*host.service.density),(int)(60*host.service.density));
        	lp.setMargins(10, 10, 10, 10);

        	ImageView image = new ImageView(host.context);
        	image.setId(imageId);
        	image.setScaleType(ImageView.ScaleType.FIT_XY);
        	image.setLayoutParams(lp);
            l.addView(image);
        }

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(2, 2, 2, 2);

            RelativeLayout ll = new RelativeLayout(host.context);
            ll.setLayoutParams(lp);
            l.addView(ll);

            RelativeLayout.LayoutParams lp2;

            {
            	TextView title_textView = new TextView(host.context);
            	title_textView.setId(titleId);
            	title_textView.setTextColor(Color.WHITE);
            	title_textView.setGravity(Gravity.CENTER_HORIZONTAL);
            	title_textView.setTextSize(12);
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
	 * Worked cases with 10 ads: limited with multiSelect shows 6, limited without multiSelect
	 * shows 2, and not limited shows 6. Fewer ads than the cap are all shown.
	 */
	public int getCount() {
		if (limited) {
			if (multiSelect) {
				if (items.ads.length > 6)
					return 6;
			} else {
				if (items.ads.length > 2)
					return 2;
			}
		} else {
			if (items.ads.length > 6)
				return 6;
		}

		return items.ads.length;
	}

	public Object getItem(int position) {
		return items.ads[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		
		// A new view takes its layout from multiSelect; its holder is stored as the tag so
		// recycled views skip findViewById.
		if (convertView == null) {
			holder = new GridViewHolder(this);
			
			if(multiSelect) {
				convertView = createSquareView("title","msg","url");
			} else
				convertView = createItemView("title","msg","url");
	    	
			holder.icon = (ImageView) convertView.findViewById(imageId);
			holder.title = (TextView) convertView.findViewById(titleId);
			
			// Every row has a subtitle and checkBox; square tiles leave these holder fields null.
			if (!multiSelect) {
				holder.subtitle = (TextView) convertView.findViewById(subtitleId);
				holder.checkBox = (CheckBox) convertView.findViewById(checkBoxId);
			}

			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		// The listeners are bound on every call, so a recycled view writes into selected and
		// handles clicks for its current position.
		if (!multiSelect)
			holder.checkBox.setOnCheckedChangeListener(new GridCheckListener(this, position,holder));

		// Only limited adapters attach GridItemClickListener to each cell.
		if (limited)
			convertView.setOnClickListener(new GridItemClickListener(this, position,holder));

		// This shows the selection of the current position. setChecked fires the listener,
		// which stores the same value back.
		updateChecked(holder, position);
		
		holder.title.setText(items.ads[position].name);

		if (!multiSelect)
			holder.subtitle.setText(items.ads[position].intro);
		
		// loadImage receives the icon address and the view to fill.
		host.loadImage(items.ads[position].icon, holder.icon);
		
		return convertView;
	}
}
