/*
 * Drives a floating speed window, a foreground notification and a usage icon from traffic figures
 * pushed in through listener callbacks. Each callback stores its numbers in fields and posts a
 * numbered message to handler, so view and window changes run on the handler's looper: 1 redraws
 * speed, 2 and 3 add and remove the float, 4 reloads its position, 5 shows the day total and 6 the
 * month icon. Settings read through XSetting decide what is shown, and a preference listener and a
 * screen on/off receiver, registered in create() and released in destroy(), react to changes. Two
 * overlays started by the Liuliang_move setting let the user drag and resize the float, and their
 * geometry is saved back to those settings. A nested colour chooser edits the shared colour
 * fields, and a static factory builds a time chart from stored records.
 */
package com.melmevo.liuliang.liuliang;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cc.kenai.function.base.FloatActivity;
import cc.kenai.meizu.MZNotification;

import com.melmevo.function.message.XLog;
import com.melmevo.function.setting.XSetting;
import com.melmevo.liuliang.LiuliangActivity;
import com.melmevo.liuliang.utils.VerticalSeekBar;
import com.melmevo.liulianglib.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * One instance serves one Service: it keeps the latest figures from onAverageChange, onDiaryChange
 * and onRecordChange, the network state from onNetChange, and colour and visibility flags read
 * from settings.
 */
public  class Show implements
		Average.OnAverageChangeListener, Record.OnRecordChangeListener,
		Diary.OnDiaryChangeListener, OnSharedPreferenceChangeListener,Extract.OnNetChangeListener {

	public final Show getInstanse(){
		return this;
	}
	
	/**
	 * Must be paired with destroy(): it registers for screen on/off broadcasts, which add and
	 * remove the float, and for preference changes, so settings take effect at once.
	 */
	public void create(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(myBroadcast, filter);
		XSetting.getSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Undoes create(); without a prior create() unregisterReceiver throws
	 * IllegalArgumentException.
	 */
	public void destroy(){
		context.unregisterReceiver(myBroadcast);
		XSetting.getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
		// The move overlays are left by a service stopped with Liuliang_move on.
		if(move != null){
			wm.removeView(move);
			wm.removeView(move_fuzhu);
		}
	}
	
	
	/**
	 * Last state from onNetChange; 0 makes message 1 hide the float with GONE and skip the speed
	 * text and notification update. Other values are not told apart here.
	 */
	int netState = 0;
	@Override
	public void onNetChange(int state) {
		netState = state;
	}
	
	
	//监听器
	public interface OnLiuliangStatebarListener{
		public void onLiuliangChange(String changeText);
	}
	/**
	 * Told the notification text on every notification refresh, whatever modeShowStatubar is;
	 * Vector synchronizes each single add, remove and get.
	 */
	private final Vector<OnLiuliangStatebarListener> listeners = new Vector<OnLiuliangStatebarListener>();
	/**
	 * Calls each listener in order and returns true only when at least one is registered. The size
	 * is read once, so a listener added during the loop is not called this round.
	 */
	private boolean liuliangStatebarChange(String changeText){
		int size = listeners.size();
		for(int i=0;i< size;i++)
			listeners.get(i).onLiuliangChange(changeText);
		if(size > 0)
			return true;
		return false;
	}
	/**
	 * Returns this for chaining; the same listener added twice is called twice.
	 */
	public Show addListener(OnLiuliangStatebarListener listener){
		listeners.add(listener);
		return this;
	}
	public Show removeListener(OnLiuliangStatebarListener listener){
		// A null listener is ignored rather than passed to Vector.remove.
		if(listener != null)
			listeners.remove(listener);
		return this;
	}
	
	
	//************************浮窗界面控件类*********************************************************
	
    /**
     * Root view of the floating window
     */
    private final ViewGroup mainView;
    
    /**
     * Its background is switched by updateViewState between transparent and the black rectangle
     * shape.
     */
    private final View background;

    private final TextView speedText;
    
    private final TextView dayText;
    
    /**
     * Shows the month dot icon built by getDrawable or updateDrawable.
     */
    private final ImageView imageView;

    private final WindowManager wm;


    //***************************************初始化控件*****************************
    Service context;
	/**
	 * Cached copies of settings, re-read by onSharedPreferenceChanged when their keys change.
	 */
	boolean isFloatOnlyGprs;
	int modeShowStatubar;
	boolean isShowFloat ;
	boolean isFloatAutoGone;
    /**
     * Reads the settings, builds the floating window and shows it.
     * 
     * @param context
     */
    public Show(Service context) {
    	// Order matters: wm and the child views must exist before getPosition and showFloat, and
    	// refreshColor needs speedText and dayText. showFloat only posts message 2, so the float
    	// is attached later on the handler's looper.
    	this.context = context;
    	isFloatOnlyGprs = XSetting.xget_boolean(context, "liuliang_float_gprs");
    	modeShowStatubar = XSetting.xget_int(context, "liuliang_statebar_model");
    	isShowFloat = XSetting.xget_boolean(context, "liuliang_float");
    	isFloatAutoGone = XSetting.xget_boolean(context, "liuliang_float_auto");
    	
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mainView = (ViewGroup) View.inflate(context, R.layout.liuliang_float, null);
        background = mainView.findViewById(R.id.liuliang_float_background);
        speedText = (TextView) mainView.findViewById(R.id.liuliang_float_tv1);
        dayText = (TextView) mainView.findViewById(R.id.liuliang_float_tv2);
        imageView = (ImageView) mainView.findViewById(R.id.liuliang_float_image);
        
        // Float window drawn from the top-left corner, with x and y as offsets from there; size
        // and offset come from getPosition.
        wmParams = new WindowManager.LayoutParams();
    	wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        
        getPosition(wmParams);
        showFloat();
        refreshColor();
    }
    
    
    
    
    
    
    
    /**
     * The view's window layout parameters.
     */
    private final WindowManager.LayoutParams wmParams;
    
	//*******************************基础处理***********************
    String formateShow_average(long average){
    	// Input is on the KB/s scale. The middle branch keeps one decimal by scaling by 10 before
    	// the integer division: 1536 gives 15360/1024 = 15, then 15/10f = 1.5, shown as 1.5MB/s;
    	// from 100 MB/s on the decimal is dropped, so 204800 gives 200MB/s.
    	if( average < 1024l)//小于1MB
    		return average + "KB/s";
    	else if( average < 100*1024l)//小于100MB
    		return average*10/1024/10f + "MB/s";
    	else if( average < 1024*1024l)//小于1024MB
    		return average/1024  + "MB/s";
    	else
    		return average/1024/1024  + "GB/s";
    }
    /**
     * Input is on the KB scale (message 5 divides bytes by 1024 first). Below 100 MB one decimal
     * is kept, so 51200 gives 500/10f and 50.0MB; from 1000*1024 the GB branch applies, so 1024000
     * gives 10240000/1024/1024 = 9 and 0.9GB.
     */
    String formateShow_Total(long average){
    	if( average < 100*1024l)//小于100MB
    		return average*10/1024/10f + "MB";
    	else if(average < 1000*1024l)
    		return average/1024 + "MB";
    	else if( average < 100*1024*1024l)//小于100GB
    		return average*10/1024/1024/10f + "GB";
    	else
    		return average/1024/1024 + "GB";
    }

	/**
	 * Text and dot colour, 0..255 per channel, loaded by refreshColor and edited live by
	 * ColorFloat.
	 */
	int colorAlpha ;
	int colorRed ;
	int colorGreen; 
	int colorBlue; 
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created Show; each message reads the fields as they are when it runs, not when it was
     * posted.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // With isFloatAutoGone a zero or negative speed makes the float INVISIBLE, keeping its
            // layout space, while netState 0 removes it from layout with GONE.
            case 1: {
            	//监听当前情况，判断是否需要显示
            	//刷新网速
            	if(netState == 0){
            		mainView.setVisibility(View.GONE);
            		break;
            	}
            	if(isFloatAutoGone && average <= 0){
            		mainView.setVisibility(View.INVISIBLE);
            	}
            	else{
            		mainView.setVisibility(View.VISIBLE);
            	}

                speedText.setText(formateShow_average(average));
                myNotification(average);
                break;
            }
            // floatState keeps the same view from being added twice; updateViewState then
            // reapplies visibility and text size, and the message 2 it posts again is a no-op.
            case 2:
                if(!floatState){
                	 wm.addView(mainView, wmParams);
                	 floatState = true;
                	 updateViewState();
                }
            	break;
            case 3:
            	// Removal happens only while attached, so removeView is never given a detached
            	// view here.
            	if(floatState){
            		wm.removeView(mainView);
            		floatState = false;
            	}
            	break;
            case 4:
        		// Re-reads the saved geometry into wmParams and applies it; skipped while the
        		// float is not attached.
        		if(floatState){
                	 wm.updateViewLayout(mainView, getPosition(wmParams));  
                }
        		break;
        	case 5:
        	{
        		dayText.setText(formateShow_Total(liuliang_day/1024l));
        		myNotification();
                break;
              
        	}
        	case 6:
        	{
        		// Percent of the monthly allowance used, e.g. 300 of 1000 gives 30; an allowance
        		// of 0 counts as 0 percent instead of dividing by zero.
        		int used = 0;
        		if(liuliang_all != 0){
        			used = (int) ((liuliang_used * 100)/(liuliang_all) );
        		}
        		imageView.setImageDrawable(getDrawable(used));
        		myNotification();
        		break;
        	}
            }
        }
    };

    long average;
    /**
     * True while mainView is attached to wm; only messages 2 and 3 change it.
     */
    boolean floatState = false;
    /**
     * Text size in sp for speedText, with dayText one smaller; set by updateViewState and
     * fitTextSize.
     */
    int size = 2;
    /**
     * Dot count of the last built icon, -1 until the first one, so the first getDrawable call
     * always draws.
     */
    int drawable_use_cache = -1;
    private Drawable drawable_image;
    /**
     * Draws a 150x300 bitmap with one dot per 27th of the remaining allowance, three per row from
     * the bottom right. For used = 30: remain 70, dots = (int)(0.7 * 27) = 18, six full rows.
     * Fewer than 7 dots are all red. The same dot count as last time returns the cached drawable,
     * which may be the one updateDrawable rebuilt.
     */
    Drawable getDrawable(int used){
    	//用户当前状态	
		int remain = 100 - used;
		// Usage above 100 percent gives a negative remainder, clamped so no dots are drawn.
		if(remain < 0)
			remain = 0;
		int dots = (int) (remain/100f * 27);
		if(dots == drawable_use_cache)
			return drawable_image;
		
		//构建图标
		int int_x = 150;
		int int_y = 300;
		Bitmap bitmap = Bitmap.createBitmap(int_x,int_y, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); //define a canvas containing the above bitmap
        Paint paint_normal = new Paint();
        paint_normal.setColor(Color.argb(colorAlpha, colorRed, colorGreen, colorBlue));
        paint_normal.setStrokeWidth(15);//点的宽度
        Paint paint_red = new Paint();
        paint_red.setColor(Color.argb(colorAlpha, 255, 0, 0));
        paint_red.setStrokeWidth(15);//点的宽度
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
        int[] besp_array = new int[]{1,5,9,11,13,17,21,23,25};
        int hasDone = 0;
        for(int i=0; i<9; i++){//y
        	// Rows step up by 300/11 px from the bottom; column j sits (j+1)*37.5 px left of the
        	// right edge.
        	float y = int_y - (i+1)*(int_y/11f);
        	for(int j=0;j<3 && hasDone<dots; j++){
        		hasDone ++;
        		float x = int_x - (j+1)*(int_x/4f);
        		if(dots < 7)
        			canvas.drawPoint(x, y, paint_red);
        		else
        			canvas.drawPoint(x, y, paint_normal);
        	}
        }
		drawable_use_cache = dots;
        drawable_image = new BitmapDrawable(bitmap);
        return drawable_image;
    }
    /**
     * Redraws the cached dot count in the current colours, with the positions in besp_array in a
     * fixed light blue, then posts message 6. There getDrawable normally sees the same dot count
     * and keeps this bitmap; with no icon yet (cache -1) only message 6 is sent and getDrawable
     * draws from scratch.
     */
    void updateDrawable(){
    	if(drawable_use_cache >= 0){
    		//构建图标
    		int int_x = 150;
    		int int_y = 300;
    		Bitmap bitmap = Bitmap.createBitmap(int_x,int_y, Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap); //define a canvas containing the above bitmap
            Paint paint_normal = new Paint();
            paint_normal.setColor(Color.argb(colorAlpha, colorRed, colorGreen, colorBlue));
            paint_normal.setStrokeWidth(15);//点的宽度
            Paint paint_special = new Paint();
            paint_special.setColor(Color.argb(colorAlpha, 50, 180, 230));
            paint_special.setStrokeWidth(15);//点的宽度
            Paint paint_red = new Paint();
            paint_red.setColor(Color.argb(colorAlpha, 255, 0, 0));
            paint_red.setStrokeWidth(15);//点的宽度
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
            int[] besp_array = new int[]{1,5,9,11,13,17,21,23,25};
            int hasDone = 0;
            for(int i=0; i<9; i++){//y
            	float y = int_y - (i+1)*(int_y/11f);
            	for(int j=0;j<3 && hasDone<drawable_use_cache; j++){
            		hasDone ++;
            		float x = int_x - (j+1)*(int_x/4f);
            		if(drawable_use_cache < 7)
            			canvas.drawPoint(x, y, paint_red);
            		else if(contain(hasDone,besp_array))
            			canvas.drawPoint(x, y, paint_special);
            		else
            			canvas.drawPoint(x, y, paint_normal);
            	}
            }
            drawable_image = new BitmapDrawable(bitmap);
    	}
    	handler.sendEmptyMessage(6);
    }
    /**
     * Linear search: true on the first equal element, false for an empty array.
     */
    private boolean contain(int x,int[] array){
    	final int size = array.length;
    	for(int i=0;i<size;i++){
    		if(x == array[i])
    			return true;
    	}
    	return false;
    }
    
    @Override
	public void onAverageChange(long average_all,long average_gprs) {
    	// With isFloatOnlyGprs only the gprs figure is shown, otherwise both figures are added.
    	// The field is read when message 1 runs, so a later call before then wins.
    	if(isFloatOnlyGprs){
    		this.average = average_gprs;
    		handler.sendEmptyMessage(1);
    	}else{
	    	this.average = average_all + average_gprs;
	    	handler.sendEmptyMessage(1);
    	}
    	XLog.xLog("平均 all:"+average_all+"Kb/s gprs:"+average_gprs+"Kb/s");
	}
    
    /**
     * Today's gprs count from onDiaryChange, divided by 1024 twice wherever it is shown in MB.
     */
    long liuliang_day;
	@Override
	public void onDiaryChange(long liuliang_all,long liuliang_gprs) {
		liuliang_day = liuliang_gprs;
		XLog.xLog("本日 all："+(liuliang_all*10/1024/1024/10f)+"Mb gprs:"+(liuliang_day*10/1024/1024/10f)+"Mb");
		handler.sendEmptyMessage(5);
	}
    
    /**
     * Monthly allowance and amount used from onRecordChange; creatContentText shows their
     * difference as the remainder.
     */
    long liuliang_all;
    long liuliang_used;
	@Override
	public void onRecordChange(long userset_gprs,long month_gprs) {
		liuliang_all = userset_gprs;
		liuliang_used = month_gprs;
		XLog.xLog("本月 总流量："+(liuliang_all*10/1024/1024/10f)+"Mb 已用："+(liuliang_used*10/1024/1024/10f)+"Mb");
		handler.sendEmptyMessage(6);
	}
	
	
	
	
	
	

	//*************************位置处理************************
	void showFloat(){
        // These three only post messages, leaving the WindowManager work to the handler.
        handler.sendEmptyMessage(2);
	}
	void cancelFloat(){
        handler.sendEmptyMessage(3);
	}
	void updatePosition(){
		handler.sendEmptyMessage(4);
	}
	/**
	 * Loads the four channels and reapplies them to both texts and the icon. An alpha under 10,
	 * near transparent, is replaced by opaque white in all four channels.
	 */
	void refreshColor(){
		colorAlpha = XSetting.xget_int(context, "liuliang_float_view_color_a") ;
		colorRed = XSetting.xget_int(context, "liuliang_float_view_color_r") ;
		colorGreen = XSetting.xget_int(context, "liuliang_float_view_color_g") ; 
		colorBlue = XSetting.xget_int(context, "liuliang_float_view_color_b") ; 
		if(colorAlpha < 10){
			colorAlpha = 255;
			colorRed = 255;
			colorGreen = 255 ;
			colorBlue = 255;
		}
		//更改文字
		speedText.setTextColor(Color.argb(colorAlpha, colorRed, colorGreen,colorBlue));
		dayText.setTextColor(Color.argb(colorAlpha, colorRed, colorGreen,colorBlue));
		//更改图片
		updateDrawable();
	}
	/**
	 * Writes the fields back as strings; refreshColor re-reads the settings, so save first when
	 * both are needed.
	 */
	void setColor(){
		XSetting.xset_string_int(context, "liuliang_float_view_color_a", "" + colorAlpha);
		XSetting.xset_string_int(context, "liuliang_float_view_color_r", "" + colorRed);
		XSetting.xset_string_int(context, "liuliang_float_view_color_g", "" + colorGreen);
		XSetting.xset_string_int(context, "liuliang_float_view_color_b", "" + colorBlue);
	}
    /**
     * Fills the given params from saved geometry and returns the same object. If the saved width
     * or height is under 30, defaults apply: x 4, width 200, and height and y both set to the
     * status bar height found by reflection; if that lookup throws, height becomes 100 and y stays
     * 56.
     */
    WindowManager.LayoutParams getPosition(WindowManager.LayoutParams wmParams){
        wmParams.x = XSetting.xget_int(context, "liuliang_float_view_x");
        wmParams.y = XSetting.xget_int(context, "liuliang_float_view_y");
        wmParams.width = XSetting.xget_int(context, "liuliang_float_view_width");
        wmParams.height = XSetting.xget_int(context, "liuliang_float_view_height");
        //示范值
        if(wmParams.height < 30 || wmParams.width < 30){
        	wmParams.x = 4;
        	wmParams.y = 56;
			wmParams.width = 200;
			wmParams.height = 50;
			try {
				// Looks up the resource id of the internal status_bar_height dimension, then
				// resolves it to pixels.
				Class<?> c = Class.forName("com.android.internal.R$dimen");  
				Object obj = c.newInstance();  
				Field field = c.getField("status_bar_height");  
				int x = Integer.parseInt(field.get(obj).toString());  
				wmParams.height = context.getResources().getDimensionPixelSize(x);
				wmParams.y = wmParams.height;
			} catch (Exception e) {
				wmParams.height = 100;
			}  
        }
        return wmParams;
    }
    /**
     * Stores the four values so later getPosition calls, including message 4, pick them up.
     */
    void setPosition(WindowManager.LayoutParams wmParams){
        XSetting.xset_string_int(context, "liuliang_float_view_x", "" + wmParams.x);
        XSetting.xset_string_int(context, "liuliang_float_view_y", "" + wmParams.y);
        XSetting.xset_string_int(context, "liuliang_float_view_width", "" + wmParams.width);
        XSetting.xset_string_int(context, "liuliang_float_view_height", "" + wmParams.height);
    }
    
    
	//**********************拖动与调整大小用的view************************
    /**
	 * Overlay used to drag the floating window, or to resize it when touched
	 * near its right edge.
	 */
	TextView move;
	TextView move_fuzhu;
	/**
	 * Creates the two editing overlays once; a call while they exist does nothing. move sits at
	 * the float's saved geometry and takes touches; move_fuzhu has the same size at the screen's
	 * top-left corner, hidden until a resize starts, as a preview of the new size.
	 */
	void startMove(){
		if(move == null){
			
			move_fuzhu = new TextView(context);
			
			move = new TextView(context){
				
				private float mTouchStartX;
				private float mTouchStartY;
				private float x;
				private float y;
				private boolean isSize ;
				private int startWidth ;
				private int startHeight ;
				
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					switch (event.getAction()) {
				 	case MotionEvent.ACTION_DOWN:
				 		mTouchStartX =  event.getX();
				 		mTouchStartY =  event.getY();
				 		XLog.xLog("ACTION_DOWN", "startX"+mTouchStartX +"====startY"+mTouchStartY);//获取按下时的X，Y坐标
				 		// A press within 40 px of the right edge switches to resize mode and
				 		// records the size at that moment.
				 		if((getWidth() - mTouchStartX) < 40){
					 		isSize = true;
					 		startWidth = getWidth();
					 		startHeight = getHeight();
					 		move_fuzhu.setVisibility(View.VISIBLE);
				 		}
						break;
				 	case MotionEvent.ACTION_MOVE:
				 		
				 		// Resizing uses view-local coordinates, so the drag distance is added to
				 		// the start size; moving uses raw screen coordinates minus the press
				 		// offset. Pressed at (10, 5) and moved to raw (300, 400), the top-left
				 		// becomes (290, 395).
				 		if(isSize){
							x = event.getX();
							y = event.getY();
							updateViewSize();
				 		}
				 		else{
							x = event.getRawX();
							y = event.getRawY();
							updateViewPosition();
				 		}
						break;
				 	case MotionEvent.ACTION_UP:
						XLog.xLog("ACTION_UP","startX"+event.getX(0)+"====startY"+event.getY(0));//获取按起时的X，Y坐标
						// Clears the press point and leaves resize mode, so the next press decides
						// again.
						mTouchStartY=0;
						mTouchStartX=0;
						isSize = false;
				 		move_fuzhu.setVisibility(View.INVISIBLE);
						break;
				 	}
				 	return true;
				}
				private void updateViewPosition() {
					int x0 = (int) (x - mTouchStartX);
					int y0 = (int) (y - mTouchStartY);
					WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams)getLayoutParams();
					wmParams.x = x0;
					wmParams.y = y0;
					wm.updateViewLayout(this, wmParams);  
				}
				// Both windows get the same size, each clamped to at least 20 px: 200 wide dragged
				// 250 px left gives -50, raised to 20.
				void updateViewSize() {
					int x0 = (int) (x - mTouchStartX);
					int y0 = (int) (y - mTouchStartY);
					WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams)getLayoutParams();
					wmParams.width = startWidth + x0;
					wmParams.height = startHeight + y0;
					if(wmParams.width < 20)
						wmParams.width = 20;
					if(wmParams.height < 20)
						wmParams.height = 20;
					wm.updateViewLayout(this, wmParams); 
					
					WindowManager.LayoutParams wmParams2 = (WindowManager.LayoutParams)move_fuzhu.getLayoutParams();
					wmParams2.width = startWidth + x0;
					wmParams2.height = startHeight + y0;
					if(wmParams2.width < 20)
						wmParams2.width = 20;
					if(wmParams2.height < 20)
						wmParams2.height = 20;
					wm.updateViewLayout(move_fuzhu, wmParams2); 
				}
			};
			move.setBackgroundColor(Color.argb(120, 50, 180, 230));
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        	wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            wmParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE keeps key input with other windows while the overlay still
            // handles touches on itself.
            wmParams.flags = LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            wmParams = getPosition(wmParams);
            wm.addView( move, wmParams);
            
            move_fuzhu.setBackgroundColor(Color.argb(120, 255, 255, 255));
            WindowManager.LayoutParams wmParams1 = new WindowManager.LayoutParams();
            wmParams1.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            wmParams1.format = PixelFormat.RGBA_8888;
            wmParams1.flags = LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams1.gravity = Gravity.TOP | Gravity.LEFT;
            wmParams1 = getPosition(wmParams1);
            // Only the position differs from move: this preview is pinned at 0,0.
            wmParams1.x = 0;
            wmParams1.y = 0;
            move_fuzhu.setVisibility(View.INVISIBLE);
            wm.addView(move_fuzhu, wmParams1);
		}
	}
	/**
	 * Saves move's final geometry before posting message 4, which reads those settings into the
	 * float; updateViewState then refits the text. With no overlays it still refreshes position
	 * and state.
	 */
	void stopMove(){
		if(move != null){
			setPosition((WindowManager.LayoutParams)(move.getLayoutParams()));
			wm.removeView(move);
			wm.removeView(move_fuzhu);
			move = null;
			move_fuzhu = null;
		}
		
		updatePosition();
		updateViewState();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	//*************************************广播监听器******************************
	private BroadcastReceiver myBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on shows the float only when the liuliang_float setting is on; screen off
			// always removes it.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){				
				if(isShowFloat)
					Show.this.showFloat();
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				Show.this.cancelFloat();
			}
		}
	};
	
	
	
	
	
	
	
	
	//*****************************************factoryChartView 工厂方法*************************************
	
	public final static void factoryChartView(final Activity activity, final ViewGroup rootView){
		// Requests all stored rows; the callback turns each row into a chart point, with column 0
		// parsed as a yyyy-MM-dd kk:mm:ss time on x and column 1 as a long on y. Rows whose time
		// does not parse are printed and left out.
		RecordDatebaceService liuliangRecord = RecordDatebaceService.getInstance(activity);
		Date date = new Date();
		Date date2 = new Date();
		date2.setTime(date.getTime() - 1000*60*60);
		RecordDatebaceService.Callback callback = new RecordDatebaceService.Callback() {
			
			@Override
			public void onCallback(Cursor cursor) {
				
				
				XLog.xLog("数据库测试：");
				final int nn = cursor.getColumnCount();
				final StringBuilder s = new StringBuilder();
				final XYSeries series = new XYSeries("test");
				{
					Date date = new Date();
					DateFormat ymd = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
					while(cursor.moveToNext()){
						for(int i=0;i<nn;i++){
							// Logs each column name and value of the row, then clears the builder
							// for the next row.
							s.append(cursor.getColumnName(i)+cursor.getString(i)+";");
						}
						XLog.xLog(s.toString());
						s.delete(0, s.length());
						try {
							series.add(ymd.parse(cursor.getString(0)).getTime(), cursor.getLong(1));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

		        // Creating a dataset to hold the series
		        final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		        dataset.addSeries(series);

		        // Creating XYSeriesRenderer to customize the series
		        final XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		        incomeRenderer.setColor(Color.GREEN);
		        incomeRenderer.setPointStyle(PointStyle.DIAMOND);
		        incomeRenderer.setLineWidth(3);

		        // Creating a XYMultipleSeriesRenderer to customize the whole chart
		        final XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		        multiRenderer.addSeriesRenderer(incomeRenderer);
		        multiRenderer.setXTitle("testX");
		        multiRenderer.setYTitle("testY");
		        multiRenderer.setXLabelsColor(Color.WHITE);
		        multiRenderer.setBackgroundColor(Color.GRAY);
		        multiRenderer.setGridColor(Color.BLUE);
		        
				// runOnUiThread makes rootView change only on the UI thread, whatever thread runs
				// the callback.
				activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {

		            	rootView.addView(ChartFactory.getTimeChartView(activity, dataset, multiRenderer, "yyyy-MM-dd"));
		            }
		        });
		        
		        
			}
		};
		
		liuliangRecord.getAllRecord(callback);
	}
	
	
	
	
	
	
	
	//**********************************************************************************通知栏*******************************************************
	int average_cache = -1;
	/**
	 * Steps taken by the current fitTextSize run, capped at 200.
	 */
	int limit = 0;
	/**
	 * Content height seen at the previous fitTextSize step, 0 at the start of a run.
	 */
	int last_height = 0;
	int jiange_cache = 0;
	/**
	 * Maps a speed to an icon index 0..118: negatives become 0, 0..99 stay, 100..999 become
	 * 100..108 by hundreds, 1000..9999 become 109..117 by thousands, and 10000 or more becomes
	 * 118. For example 2500 lands in 2000..2999 and gives 110.
	 */
	long zhuanhua(long average){
		if(average < 0l){
			average = 0l;
			
		}
		else if(average <100l){
		}
		else if(average >= 1000l){
			if(average < 2000l){
				average = 109l;
				
			}
			else if(average < 3000l){
				average = 110l;
				
			}
			else if(average < 4000l){
				average = 111l;
				
			}
			else if(average < 5000l){
				average = 112l;
				
			}
			else if(average < 6000l){
				average = 113l;
				
			}
			else if(average < 7000l){
				average = 114l;
				
			}
			else if(average < 8000l){
				average = 115l;
				
			}
			else if(average < 9000l){
				average = 116l;
				
			}
			else if(average < 10000l){
				average = 117l;
			}
			else{
				average = 118l;
				
			}
		}
		else{
			// Reached only for 100..999, since the thousands were handled above.
			if(average < 200l){
				average = 100l;
				
			}
			else if(average < 300l){
				average = 101l;
				
			}
			else if(average < 400l){
				average = 102l;
				
			}
			else if(average < 500l){
				average = 103l;
				
			}
			else if(average < 600l){
				average = 104l;
				
			}
			else if(average < 700l){
				average = 105l;
				
			}
			else if(average < 800l){
				average = 106l;
				
			}
			else if(average < 900l){
				average = 107l;
				
			}
			else{
				average = 108l;
				
			}
		}
		return average;
	}
	
	
	/**
	 * Each figure is in MB with one truncated decimal: 1572864 gives 15728640/1048576 = 15, then
	 * 1.5. The remainder turns negative once usage passes the allowance.
	 */
	public final String creatContentText(){
		return "剩余："+((liuliang_all - liuliang_used)*10/1024/1024/10f)
				+"MB/"+(liuliang_all*10/1024/1024/10f)
				+"MB 今日："+(liuliang_day*10/1024/1024/10f)+"MB";
	}
	
	/**
	 * Sends the text to listeners first, then rebuilds the foreground notification by mode: 1 uses
	 * a per-bucket speed icon and skips the rebuild while the bucket is unchanged, 0 a fixed icon
	 * from LiuliangID.getID(0), 3 the app logo without the MZNotification calls. Other modes, 2
	 * included, post nothing. All share id 111, so each post replaces the last.
	 */
	private final void myNotification(long average){
		liuliangStatebarChange(creatContentText());
		
		if(modeShowStatubar == 1){
			long a = zhuanhua(average);
			if(average_cache != a){
				String contentTitle = creatContentText();
				Notification notification = new Notification(R.drawable.iclogo, "", 0);
				MZNotification.notificationIcon(notification,R.drawable.iclogo);
				average_cache = (int) a;
				notification.icon = LiuliangID.getID(average_cache);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
				notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
				MZNotification.internalApp(notification);
				context.startForeground(111, notification);
			}
			return;
		}
		else if(modeShowStatubar == 0){
			String contentTitle = creatContentText();
			Notification notification = new Notification(R.drawable.iclogo, "", 0);
			MZNotification.notificationIcon(notification,R.drawable.iclogo);
			notification.icon = LiuliangID.getID(0);
			notification.iconLevel = 0;
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
			MZNotification.internalApp(notification);
			context.startForeground(111, notification);
		}
		else if(modeShowStatubar == 3){
			String contentTitle = creatContentText();
			Notification notification = new Notification(R.drawable.iclogo, "", 0);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
			context.startForeground(111, notification);
		}
	}
	/**
	 * Variant for day and month updates: in mode 1 it always reposts with the last speed bucket,
	 * or 0 before any speed arrives, so the text refreshes without changing the icon.
	 */
	private final void myNotification(){
		liuliangStatebarChange(creatContentText());
		
		if(modeShowStatubar == 1){
			if(average_cache < 0)
				average_cache = 0;
			String contentTitle = creatContentText();
			Notification notification = new Notification(R.drawable.iclogo, "", 0);
			MZNotification.notificationIcon(notification,R.drawable.iclogo);
			notification.icon = LiuliangID.getID(average_cache);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
			MZNotification.internalApp(notification);
			context.startForeground(111, notification);
			return;
		}
		else if(modeShowStatubar == 0){
			String contentTitle = creatContentText();
			Notification notification = new Notification(R.drawable.iclogo, "", 0);
			MZNotification.notificationIcon(notification,R.drawable.iclogo);
			notification.icon = LiuliangID.getID(0);
			notification.iconLevel = 0;
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
			MZNotification.internalApp(notification);
			context.startForeground(111, notification);
		}
		else if(modeShowStatubar == 3){
			String contentTitle = creatContentText();
			Notification notification = new Notification(R.drawable.iclogo, "", 0);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,LiuliangActivity.class), 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name),contentTitle, contentIntent);
			context.startForeground(111, notification);
		}
	}
	
	
	/**
	 * Re-reads what to show, attaches or detaches the float, sets each child's visibility, picks a
	 * transparent background when Liuliang_view_background is 0 and the dark rectangle otherwise,
	 * then restarts text fitting.
	 */
	void updateViewState(){
		isShowFloat = XSetting.xget_boolean(context, "liuliang_float");
		if(isShowFloat)
			showFloat();
		else
			cancelFloat();
		boolean b = XSetting.xget_boolean(context, "Liuliang_view_speed");
		if(b)
			speedText.setVisibility(View.VISIBLE);
		else
			speedText.setVisibility(View.GONE);
		
		b = XSetting.xget_boolean(context, "Liuliang_view_day");
		if(b)
			dayText.setVisibility(View.VISIBLE);
		else
			dayText.setVisibility(View.GONE);
		
		b = XSetting.xget_boolean(context, "Liuliang_view_month");
		if(b)
			imageView.setVisibility(View.VISIBLE);
		else
			imageView.setVisibility(View.GONE);
		
		b = (XSetting.xget_int(context, "Liuliang_view_background") == 0);//不显示
		if(b)
			background.setBackgroundColor(Color.argb(0, 0, 0, 0));
		else
			background.setBackgroundResource(R.drawable.shape_rectangle_black);
		
		// Sizing restarts from 2 every time. dayText is always one step smaller than speedText.
		size = 2;
		speedText.setTextSize(size);
		dayText.setTextSize(size - 1);
		fitTextSize();
	}
	
	
	//逐步放大字号，直到浮窗高度不再变化，然后退回一步
	void fitTextSize(){
		// Each step waits 50 ms so layout has run and getHeight reflects the last size. If heights
		// at sizes 2, 3 and 4 are 40, 52 and 52, the run ends at size 3. A height of 0 never
		// counts as settled, and after 200 steps the last size is kept.
		XLog.xLog("fitTextSize()");
		limit++;
		if(limit < 200){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewGroup v = (ViewGroup) mainView.findViewById(R.id.liuliang_float_linear);
					XLog.xLog( v.getMeasuredHeight() + "   --   " + wmParams.height);
					if(v.getHeight() == last_height && last_height != 0){
						size--;
						speedText.setTextSize(size);
						dayText.setTextSize(size - 1);
						last_height = 0;
						limit=0;
						jiange_cache=0;
					}
					else{
						last_height = v.getHeight();
						size++;
						speedText.setTextSize(size);
						dayText.setTextSize(size - 1);
						fitTextSize();
					}
				}
			}, 50);
		}
		else{
			last_height = 0;
			limit=0;
			jiange_cache=0;
		}
	}
	
	
	
	
	
	
	//***********************************************************************************改变设置*********************************
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the listed keys are handled, each re-reading its own setting; liuliang_color is
		// read as a packed int and split into the four channel settings before refreshColor.
		if(key.equals("liuliang_statebar_model")){
			modeShowStatubar = XSetting.xget_int(context, "liuliang_statebar_model");
			// Mode 2 is left with no notification, since stopForeground(true) also removes the
			// current one; other modes drop it and post a fresh one in the new mode.
			if(modeShowStatubar == 2){
     			context.stopForeground(true);
     		}else{
     			context.stopForeground(true);
     			myNotification();
     		}
		}else if(key.equals("liuliang_float")){
			isShowFloat = XSetting.xget_boolean(context, "liuliang_float");
			if(isShowFloat)
				showFloat();
			else
				cancelFloat();
		}else if(key.equals("liuliang_float_auto")){
			isFloatAutoGone = XSetting.xget_boolean(context, "liuliang_float_auto");
		}else if(key.equals("liuliang_float_gprs")){
			isFloatOnlyGprs = XSetting.xget_boolean(context, "liuliang_float_gprs");
		}else if(key.equals("Liuliang_move")){
     		// Turning Liuliang_move on creates the editing overlays; turning it off saves their
     		// geometry and removes them.
     		boolean isMove = XSetting.xget_boolean(context, "Liuliang_move");
     		if(isMove)
     			startMove();
     		else
     			stopMove();
     	}else if(key.equals("liuliang_color")){
     		int intcolor = sharedPreferences.getInt("liuliang_color", 0);
     		XSetting.xset_string_int(context, "liuliang_float_view_color_a", String.valueOf( Color.alpha(intcolor) ));
     		XSetting.xset_string_int(context, "liuliang_float_view_color_r", String.valueOf( Color.red(intcolor) ));
     		XSetting.xset_string_int(context, "liuliang_float_view_color_g", String.valueOf( Color.green(intcolor)));
     		XSetting.xset_string_int(context, "liuliang_float_view_color_b", String.valueOf( Color.blue(intcolor) ));
     		refreshColor();
     	}else if(key.equals("Liuliang_view_speed")){
     		updateViewState();
     	}else if(key.equals("Liuliang_view_day")){
			updateViewState();
		}else if(key.equals("Liuliang_view_month")){
			updateViewState();
		}else if(key.equals("Liuliang_view_background")){
			updateViewState();
		}
	}
	//*********************************************************************************颜色设置********************************
	class ColorFloat extends FloatActivity{
		
		/**
		 * Chooser window of 300x200 dp, converted to pixels with the display density.
		 */
		public ColorFloat(Context context) {
			super(context, 
				R.layout.liuliang_color_choose,
					true, false, 
					(int)(300  * context.getResources().getDisplayMetrics().density), 
					(int)(200  * context.getResources().getDisplayMetrics().density)
			);
		}
		@Override
		public void onDestroy() {
			// Saves the colour again when the chooser closes.
			Show.this.setColor();
		}
		@Override
		public void onCreate() {
			// Each bar ranges 0..255 and starts at its current channel value; the preview area
			// shows the current colour.
			final View main = getMianView().findViewById(R.id.color_choose_main);
			final VerticalSeekBar a = (VerticalSeekBar) getMianView().findViewById(R.id.color_choose_a);
			final VerticalSeekBar r = (VerticalSeekBar) getMianView().findViewById(R.id.color_choose_r);
			final VerticalSeekBar g = (VerticalSeekBar) getMianView().findViewById(R.id.color_choose_g);
			final VerticalSeekBar b = (VerticalSeekBar) getMianView().findViewById(R.id.color_choose_b);
			a.setMax(255);
			r.setMax(255);
			g.setMax(255);
			b.setMax(255);
			a.setProgress(colorAlpha);
			r.setProgress(colorRed);
			g.setProgress(colorGreen);
			b.setProgress(colorBlue);
			main.setBackgroundColor(Color.argb(Show.this.colorAlpha, Show.this.colorRed, Show.this.colorGreen, Show.this.colorBlue));
			VerticalSeekBar.OnSeekBarChangeListener listener = new VerticalSeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
						
					}
					
					@Override
					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress,
							boolean fromUser) {
						// One listener serves all four bars and picks the channel by view id.
						// Saving comes before refreshColor because that re-reads settings; an
						// alpha dragged below 10 is then turned into opaque white there.
						int id = seekBar.getId();
						if (id == R.id.color_choose_a) {
							Show.this.colorAlpha = progress;
						} else if (id == R.id.color_choose_r) {
							Show.this.colorRed = progress;
						} else if (id == R.id.color_choose_g) {
							Show.this.colorGreen = progress;
						} else if (id == R.id.color_choose_b) {
							Show.this.colorBlue = progress;
						}
						main.setBackgroundColor(Color.argb(Show.this.colorAlpha, Show.this.colorRed, Show.this.colorGreen, Show.this.colorBlue));
						Show.this.setColor();
						Show.this.refreshColor();
					}
				};
			a.setOnSeekBarChangeListener(listener);
			r.setOnSeekBarChangeListener(listener);
			g.setOnSeekBarChangeListener(listener);
			b.setOnSeekBarChangeListener(listener);
			
			// Returning true consumes every touch on the chooser so it is not handed on to parent
			// views.
			main.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
		}	
	}
	
	
	
	
	
	
	
}
