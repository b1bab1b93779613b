/*
 * Shows an ad overlay, a floating icon in a system alert window that expands into a grid of ads.
 * onStartCommand calls initFloat, which either posts window creation at once or starts
 * DataLoadThread to load saved ads or query the server through AdCallback; createFloat then runs
 * on the handler. The preference float_is_show guards against showing the window twice and is
 * cleared on destroy, on a redelivered restart and when no ads arrive. The window manager, layout
 * params, view and adapter are static and shared with the touch and click listeners.
 */
package com.ralbera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.adapter.AdListAdapter;
import com.sk.image.ImageLoader;
import com.sk.image.ImageKey;
import com.sk.image.TaskRunner;
import com.sk.data.AdData;
import com.sk.data.AdInfo;
import com.sk.data.AdDataLoader;
import com.sk.data.AdResponseListener;
import com.sk.util.AdReporter;
import com.sk.util.AppUtils;
import com.sk.util.Logger;
import com.sk.util.PrefsUtils;
import com.slm.tools.SaveFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatService extends BaseService implements View.OnClickListener
{
    /**
     * Set to the application context in createFloat; BallTouchListener uses it to swap the icon
     * image.
     */
    protected Context context;
    LinearLayout rootLayout ; //浮层全局的布局
    LinearLayout panel;
    /**
     * Read from the display in createFloat before buildView, which sizes the panel from them.
     */
    private int screenWidth;
    private int panelHeight;
    private int screenHeight;
    ImageView spiritIcon;
    private float posX;
    private float posY;
    /**
     * Non-null only while the window is shown; createFloat uses this as its already-shown check
     * and onDestroy resets it.
     */
    public static WindowManager windowManager = null;
    public static WindowManager.LayoutParams layoutParams = null;
    public static View floatView; // 定义浮动窗口布局
    public static float density;
    /**
     * True while the ad panel is open; BallClickListener uses it to choose between expand and
     * collapse.
     */
    boolean expanded ;
    public ImageLoader imageLoader ;
    public TaskRunner taskRunner ;
    protected  static AdListAdapter adapter;
    protected AdData adData;
    protected SharedPreferences prefs;
    /**
     * Next page to request, starting at 1; AdCallback raises it by one before each further
     * request.
     */
    protected int adPage = 1;
    boolean ready = true;
    boolean loading = false;
    public Handler handler=new FloatHandler(this);
    AdResponseListener adCallback=new AdCallback(this);
    /**
     * Raw pointer points from the last touch down and up on the icon, filled in by
     * BallTouchListener.
     */
    float downRawX; 
    float downRawY; 
    float upRawX;
    float upRawY;


	/**
	 * Sends message 1 so createFloat runs on the handler's thread even when this is called from
	 * DataLoadThread or a network callback.
	 */
	final void postCreateFloat() {
		Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
        SharedPreferences.Editor editor = PrefsUtils.getPrefs(appContext).edit();
        editor.putBoolean("change",false);
        editor.commit();
	}

	/**
	 * Message -1 makes FloatHandler clear the show flag before showing the text.
	 */
	void showToast(String msg) {
		Message message = handler.obtainMessage();
        message.what = -1;
        message.obj = msg;
        handler.sendMessage(message);
	}
	
    private FloatService(Context context) {
		super(context);
        Logger.info("FloatService.onCreate(bat)");
	}
    
    /**
     * The instance is made on the first call with that context, and later calls return it whatever
     * context they pass.
     */
    public static FloatService getInstance(Context context) {
    	if(ServiceHolder.instance == null) {
    		ServiceHolder.instance = new FloatService(context);
    	}
    	return ServiceHolder.instance;
    }
    
    private void initFloat() {
    	prefs = PrefsUtils.getPrefs(appContext);
        boolean floatShown = prefs.getBoolean("float_is_show", false);
        Logger.info("FloatService.init()"+this+" "+floatShown);
        // Already showing, or an earlier run left the flag set, so nothing is done.
        if(floatShown){
        	Logger.info("FloatService.init(已经显示悬浮窗)");
			return;
		}
        
        boolean enabled = HostContext.isEnabled(appContext,"4");
        if(enabled){
        	// The flag is set before loading so a second start during the load does not begin
        	// another one.
        	prefs.edit().putBoolean("float_is_show", true).commit(); 
        	if(adapter != null ) {
        		postCreateFloat();
        	} else {
        		new DataLoadThread(this).start();
        	}
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = Service.START_REDELIVER_INTENT;
        Logger.info("FloatService.onStartCommand(==========)"+flags+" "+startId);
        
        // A redelivered start follows a run that ended abnormally, so the leftover show flag is
        // reset; otherwise initFloat would return early and nothing would be shown.
        if(flags == Service.START_FLAG_REDELIVERY || flags == (Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY)){
        	if(prefs == null){
        		prefs = PrefsUtils.getPrefs(appContext);
        	}
        	prefs.edit().putBoolean("float_is_show", false).commit(); 
        }//异常重启
       
        if(!AppUtils.isNetworkAvailable(appContext)){
        	Logger.info("FloatService.onStartCommand(没有网络连接)");
        	// Without network the service asks not to be restarted and shows nothing.
        	result = Service.START_NOT_STICKY;
        } else {
        	initFloat();
        }
        return result;
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
    	 Logger.info("FloatService.onStart()");
	}

	@Override
    public void onCreate() {
		
    }

	@Override
	public void onClick(View v) {
		if(v == rootLayout) {
			Toast.makeText(appContext, "floatservice on clikc 123", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * If the update fails, the view is removed from the window manager.
	 */
	final void updateLayout() {
		try {
			windowManager.updateViewLayout(floatView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
			windowManager.removeView(floatView);
		}
	}

	
	public void loadImage(String url,View imageView){
		loadImageInto(url, imageView, null, true, 0);
    }
	/**
	 * Empty or null URLs are skipped; imageView must be an ImageView, otherwise the cast throws
	 * and the error is only logged.
	 */
	public void loadImageInto(String imgurl,View imageView,BitmapSizeCallback cb,boolean clear,int flag){
		if(imgurl == null || imgurl.equals("")){
			Logger.error("inflateimage imgurl=null");
			return;
		}
		try{
			imageView.setTag(imgurl);
			ImageKey imageKey = new ImageKey(imgurl,
					 System.currentTimeMillis());
			
			Bitmap bitmap = imageLoader.getBitmap(imageKey);

			// On a cache hit the bitmap is shown and the method returns; a recycled bitmap falls
			// through to a fresh load.
			if (bitmap != null) {
				if(!bitmap.isRecycled()){
					((ImageView)imageView).setImageBitmap(bitmap);
					//假如为背景图片 清掉背景色 显示完整图片
					((ImageView)imageView).setBackgroundDrawable(null);
					if(imageLoader != null && cb != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						// Example: URL ending in "/a/b.png" gives "b.png", so bounds are read from
						// the cache dir plus "b.png_pic" without decoding pixels.
						String imgpath = imgurl.substring(imgurl.lastIndexOf("/")+1);
						BitmapFactory.decodeFile(imageLoader.getCacheDir()+imgpath+"_pic",opts);
						// A file that is missing or cannot be decoded gives zero bounds, so the
						// callback is skipped.
						if(opts.outHeight == 0 || opts.outWidth == 0) {
							return;
						}
						cb.onSizeDecoded(opts);
					}
					return;
				}
			} else {
				( (ImageView) imageView).setImageBitmap(null);
			}
			// Cache miss: the image is cleared first, so a recycled view does not show an old
			// picture while the task runs.
			taskRunner.execute(new LoadImageTask(this, imgurl,imageKey, imageView, imgurl,clear,cb),
					flag);
		}catch(Exception e){
			e.printStackTrace();
			Logger.error("Error --> BaseActivity.inflateImage(): e = "+e.toString());
		}
		
		
	}
    
	@Override
	public void onDestroy() {
		if(prefs == null){
			prefs = PrefsUtils.getPrefs(appContext);
		}
		// Cleared first so the next start can show the window again.
		prefs.edit().putBoolean("float_is_show", false).commit();
		Logger.info("FloatService.onDestroy()"+windowManager);
		if(windowManager != null) {
			windowManager.removeView(floatView);
			windowManager = null;
			// The position is saved for createFloat, which reads x and y back with defaults 0 and
			// 60.
			prefs.edit().putInt("x", layoutParams.x).commit();
			prefs.edit().putInt("y", layoutParams.y).commit();
			if(taskRunner != null) {
				taskRunner.shutdown();
			}
			if(imageLoader != null) {
	 			imageLoader = null;
			}
		}
		
	}
	
	
	
	/**
	 * Returns true only when the saved file has at least one ad, and then replaces the static
	 * adapter; any exception gives false. adData is assigned even when it is empty.
	 */
	protected boolean loadData(boolean f) {
		boolean dataReady = false;

		try {
			AdDataLoader loader = new AdDataLoader();
			adData = loader.load(appContext,
					AppUtils.resolvePath(appContext.getFilesDir()+ "/zan_addata"));

			if (adData.ads == null
					|| adData.ads.length < 1) {
				Logger.info("FloatService.dataLoad2SDCard()"
						+ dataReady);
				return dataReady;
			}

			adapter = new AdListAdapter(this,adData);
			adapter.notifyDataSetChanged();
			dataReady = true;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("FloatService.dataLoad2SDCard()" + dataReady);
		return dataReady;
	}
	
	 /**
	  * Builds a horizontal row holding the hidden panel and then the icon; screenWidth and
	  * screenHeight must already be set.
	  */
	 public View buildView(Context context){
	        
	        rootLayout=new LinearLayout(context);
	        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT, 
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        rootLayout.setLayoutParams(rootParams);
	        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
	        rootLayout.setOnClickListener(this);
	        
	        
	        
	        panel = new LinearLayout(context);
	        panel.setOrientation(LinearLayout.VERTICAL);
	        // Example: portrait width 1080 gives a 972 by 810 panel; in landscape the screen
	        // height takes the place of the width.
	        panelHeight = (int)(screenWidth * 0.75);
	        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
	        		(int) (screenWidth * 0.9),
	        		 panelHeight);
	        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	panelHeight = (int)(screenHeight * 0.75);
	        	panelParams = new LinearLayout.LayoutParams(
		        		(int) (screenHeight * 0.9),
		        		 panelHeight);
	        }
	        panel.setLayoutParams(panelParams);
	        panel.setVisibility(View.GONE);
	        panel.setGravity(Gravity.CENTER);
	        // Called after panelHeight is final, because every section height in the panel is a
	        // fraction of it.
	        buildPanel(context);
	        rootLayout.addView(panel);
	        
	        spiritIcon=new ImageView(context);
	        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT, 
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        spiritIcon.setLayoutParams(iconParams);
	        AppUtils.setImage(context, spiritIcon, "spirit_front_left.png");
	        spiritIcon.setOnClickListener(new BallClickListener(this));
	        spiritIcon.setOnTouchListener(new BallTouchListener(this)); 
	        rootLayout.addView(spiritIcon);
	    
	        return rootLayout;
	    }
	 
	 /**
	  * Stacks a header with title and close button, a four-column ad grid and a footer; the static
	  * adapter must be set before this runs. Example: panelHeight 810 gives a 202 header, a 542
	  * grid and a 121 footer.
	  */
	 public void buildPanel(Context context) {
		 	RelativeLayout header = new RelativeLayout(context);
		 	
		 	AppUtils.setImage(context, header, "flow_ball_ani_full_green.png");
			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT, 
	        		 (int) (panelHeight * 0.25));
	        header.setLayoutParams(headerParams);
	        
	        TextView adtip = new TextView(context);
	        adtip.setId(1008);
	        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	        titleParams.leftMargin = 15;
	        titleParams.topMargin = (int) (panelHeight * 0.25 / 2);
	        adtip.setLayoutParams(titleParams);
	        adtip.setText("推荐您使用以下应用");
	        adtip.setTextSize(16.0f);
	        adtip.setTextColor(Color.WHITE);
	        header.addView(adtip);
	        
	        ImageView line = new ImageView(context);
	        AppUtils.setImage(context, line, "line.png");
	        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	        lineParams.leftMargin = 135;
	        lineParams.topMargin = (int) (6 + panelHeight * 0.25 / 2);
	        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	        line.setLayoutParams(lineParams);
	        
	        TextView gametip = new TextView(context);
	        gametip.setId(1009);
	        RelativeLayout.LayoutParams g_titleParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
	        g_titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	        g_titleParams.leftMargin = 160;
	        g_titleParams.topMargin = (int) (panelHeight * 0.25 / 2);
	        gametip.setLayoutParams(g_titleParams);
	        gametip.setText("游戏推荐");
	        gametip.setTextSize(16.0f);
	        gametip.setTextColor(Color.WHITE);
	        
	        
	        ImageView closeimg = new ImageView(context);
	        AppUtils.setImage(context, closeimg, "pop_close.png");
	        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
	        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
	        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
	        // Places the close button half the header height down, less 20 px.
	        closeParams.topMargin = (int) (panelHeight * 0.25 / 2 - 20);
	        closeParams.rightMargin = 10;
	        closeimg.setLayoutParams(closeParams);
	        closeimg.setOnClickListener(new CloseClickListener(this));
	        header.addView(closeimg);
	        panel.addView(header);
	        
	        
	        RelativeLayout grid_container = new RelativeLayout(context);
	        GridView grid= new GridView(context);
	        grid.setId(1006);
	        grid.setCacheColorHint(Color.TRANSPARENT);
			// This colour has zero alpha, so the grid's selection highlight is invisible.
			grid.setSelector(new ColorDrawable(0x00FF00));
			grid.setGravity(Gravity.CENTER_HORIZONTAL);
	        grid.setAdapter(adapter);
	        grid.setBackgroundColor(Color.WHITE);
	        grid.setNumColumns(4);
	        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT, 
	        		(int)(panelHeight * 0.67));
	        grid.setLayoutParams(gridParams);
	        grid_container.addView(grid);
	        panel.addView(grid_container);
	        
	       
	        RelativeLayout footer = new RelativeLayout(context);
	        AppUtils.setImage(context, footer, "footer.png");
	        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT,
	        		 (int) (panelHeight * 0.15)); 
	        footer.setLayoutParams(footerParams);
	        
	        panel.addView(footer);
	 }

	/**
	 * Writes each ad's fields plus the server total as "size"; the fetched count is not written.
	 */
	protected void saveAdData() {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i=0;i<adData.ads.length;i++) {
				JSONObject ad = new JSONObject();
				AdInfo adi = adData.ads[i];
				ad.put("id", adi.id);
				ad.put("name", adi.name);
				ad.put("icon",adi.icon);
				ad.put("intro",adi.intro);
				ad.put("package",adi.packageName);
				ad.put("appurl",adi.appUrl);
				ad.put("bigpic", adi.bigPic);
				jsonArray.put(ad);
			}
			json.put("ads", jsonArray);
			json.put("size", adData.total);
			String data = json.toString();
			SaveFile.saveFile(appContext, "/zan_addata", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 public void createFloat() {
		Logger.info("FloatService.createFloat(=========)"+windowManager+" "+prefs.getBoolean("float_is_show", false));
		// A non-null window manager means the window already exists, so repeated messages do not
		// add a second one.
		if(windowManager != null) {
			return;
		}
		 
		imageLoader = new ImageLoader(appContext);
		taskRunner = new TaskRunner();
		prefs.edit().putBoolean("float_is_show", true).commit();
		        
		windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		floatView = buildView(appContext);    

		layoutParams = new WindowManager.LayoutParams();
		context = appContext;
		// Restores the position saved by onDestroy, or 0 and 60 on the first run.
		layoutParams.x = prefs.getInt("x", 0);
		layoutParams.y = prefs.getInt("y", 60);
		posX = layoutParams.x;
		posY = layoutParams.y;

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable, so key input keeps going to the app underneath while the icon is
		// collapsed.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 这里的width  height指悬浮窗口的长宽，单位是像素
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.RGBA_8888;

		// 显示窗口
		windowManager.addView(floatView, layoutParams);
		updateLayout();
		// Reported once per creation, not on each expand.
		reportAdShown();
	}
	 public void reportAdShown() {
		 // Reports the first getCount() ads under code 4, so the adapter must not count more items
		 // than the ads array holds.
		 if(adData==null || adData.ads == null || adData.ads.length<1  || adapter == null || adapter.getCount() <1 ) return;
		 int cnt = adapter.getCount();
		 AdReporter reporter = AdReporter.obtain(appContext,4);
		 for(int i=0;i<cnt;i++) {
			 reporter.report(adData.ads[i]);
		 }
		 
	 }
	 
	 /**
	  * Centres the window and dims what is behind it; replacing the flags drops
	  * FLAG_NOT_FOCUSABLE, so the open panel takes focus.
	  */
	 public void expand() {
		 expanded = true;
		 panel.setVisibility(View.VISIBLE);
		 layoutParams.x = 0;
		 layoutParams.y = 0;
		 layoutParams.gravity = Gravity.CENTER;
		 layoutParams.dimAmount = 0.5f;
		 layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		 windowManager.updateViewLayout(floatView, layoutParams);
		 spiritIcon.setVisibility(View.GONE);
	 }
	 
	 public void collapse() {
		 expanded = false;
		 layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		 // Example: last release at y 500 puts the icon at 440; x snaps to the side nearer the
		 // release point, as in BallTouchListener.
		 layoutParams.y = (int) (upRawY - 60);
		 if(upRawX < windowManager.getDefaultDisplay().getWidth()/2){
    		layoutParams.x = 0;
        } else {
        	layoutParams.x = windowManager.getDefaultDisplay().getWidth();
        }
		 layoutParams.dimAmount = 0.0f;
		 layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		 windowManager.updateViewLayout(floatView, layoutParams);
		 panel.setVisibility(View.GONE);
		 spiritIcon.setVisibility(View.VISIBLE);
	 }

	 public Context getAppContext()
	    {
	        return appContext;
	    }
}
