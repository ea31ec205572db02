/*
 * The constructor builds every component, and xCreate starts them and wires them together.
 * Extract's total deltas go to Diary, Record, Average and Notice, its app deltas go to Record, and
 * derived values go to Show. Screen on and off broadcasts replace the Timer with one on a
 * different schedule. The preference listener rebuilds the timer when the interval setting
 * changes. xDestroy must follow xCreate: it cancels the timer, detaches the listeners, cancels the
 * alarm and unregisters receivers before each component's own destroy.
 */
package com.melmevo.liuliang.liuliang;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.melmevo.function.setting.XSetting;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wires Extract to its consumers and drives sampling. While the screen is on, update_total runs
 * every jiange seconds and update_apps every 30 s. While it is off, sampling is slower and then
 * moves to an alarm.
 */
public class LiuliangService implements OnSharedPreferenceChangeListener {
	// /////////////////////////////////////////////////////////////////////////////////
	// 内部组件
	// /////////////////////////////////////////////////////////////////////////////////
	private final Diary mDiary;
	private final Record mRecord;
	private final Average mAverage;
	private final Show mShow;
	private final Notice mNotice;

	private Context context;

	private final Extract mExtract;

	/**
	 * Period of update_total in seconds. From xCreate on it is at least 1.
	 */
	private int jiange = 5;
	/**
	 * Replaced on every schedule change, because a cancelled java.util.Timer accepts no new tasks.
	 */
	private Timer timer;
	/**
	 * The same action is used to send, cancel and filter the alarm, so the PendingIntents built in
	 * each place match.
	 */
	private static final String TimerBroadcast = "cc.kenai.liuliang.LiuliangService.Action_TimerBroadcast";

	public LiuliangService(Service context) {
		this.context = context;

		mDiary = new Diary(context);
		mRecord = new Record(context);
		mAverage = new Average();
		mShow = new Show(context);
		mNotice = new Notice(context);

		mExtract = new Extract(context);

	}
	public final Show getShow(){
		return mShow;
	}

	public void xCreate() {
		mShow.create();
		mExtract.create();
		mRecord.create();

		// 数据
		mExtract
				.addListener(mDiary) // 存到私有文件（记录今日流量）
				.addListener(mRecord) // 存到SqLite数据库（记录流量）
				.addListener(mAverage) // 计算流量速度
				.addListener(mNotice); // 灵动提醒
		// Only Record receives the per-app deltas.
		mExtract.addAppListener(mRecord);// app流量
		
		mExtract.addNetListener(mShow);

        //显示
        mAverage.addListener(mShow);           //显示速度
        mRecord.addListener(mShow);            //显示总流量
        // Diary calls each new listener at once, so Show and Notice get today's totals before the
        // first sample.
        mDiary.addListener(mShow);             //显示日流量
        mDiary.addListener(mNotice);           //显示通知栏
        
        //自身逻辑
        int loc = XSetting.xget_int(context, "liuliang_float_jiange");
        jiange = Math.max(1, loc);
        
        // The true argument makes the timer thread a daemon. Both tasks share this one thread, so
        // update_total and update_apps never run at the same time as each other.
        timer = new Timer(true);
        
        TimerTask detectTask = new TimerTask() {  
            @Override  
            public void run() {  
            	mExtract.update_total();
            } 
		};
        
        TimerTask detectTask_2 = new TimerTask() {  
            @Override  
            public void run() {  
            	mExtract.update_apps(context); 
            } 
		};
		
        // A delay of 0 takes the first sample immediately.
        timer.schedule(detectTask, 0, jiange*1000 );
        timer.schedule(detectTask_2, 0, 30*1000 );
        
        IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);  
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TimerBroadcast);
        
		context.registerReceiver(myBroadcast, filter);
		
        XSetting.getSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);// 注册属性变化监听
	}

	public void xDestroy() {
		//定时检测
		timer.cancel();
		
		// 数据
		mExtract
				.removeListener(mDiary) // 存到私有文件（记录今日流量）
				.removeListener(mRecord) // 存到SqLite数据库（记录流量）
				.removeListener(mAverage) // 计算流量速度
				.removeListener(mNotice); // 灵动提醒
		mExtract.removeAppListener(mRecord);// app流量
		
		mExtract.removeListener(mShow);// 网络变化
		mAverage.removeListener(mShow);         //显示速度
		mRecord.removeListener(mShow);          //显示总流量
		mDiary.removeListener(mShow)
		.removeListener(mNotice);       //显示日流量


		//关闭气泡
		mShow.cancelFloat();

		cancelUpdateBroadcast(context);
		
		XSetting.getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);// 注销属性变化监听
		
		context.unregisterReceiver(myBroadcast); 
		
		mShow.destroy();
		mExtract.destroy();
		mRecord.destroy();
		
	}
	
	/*
	 * 这两个广播后执行时间不确定，对于关屏广播最大间隔30分可以接受
	 */
	
	private BroadcastReceiver myBroadcast = new BroadcastReceiver() {  	  
        @Override  
        public void onReceive(final Context context, Intent intent) {  
        	String action = intent.getAction(); 
        	if (action != null) {
                if(action.equals(Intent.ACTION_SCREEN_ON)) {  
                    //开屏事件 
                	cancelUpdateBroadcast(context);
        			timer.cancel();
        			timer = new Timer( true );  
        					
        			TimerTask detectTask = new TimerTask() {  
        		        @Override  
        		        public void run() { 
        		        	mExtract.update_total();
        		        } 
        			};
        			
        			TimerTask detectTask_2 = new TimerTask() {  
        		        @Override  
        		        public void run() {  
        		        	mExtract.update_apps(context); 
        		        } 
        			};
        			
        		    timer.schedule(detectTask,  0, jiange*1000 );
        		    // With the screen on, app sampling starts after 30 s and then runs every 2
        		    // min. xCreate uses a 30 s period instead.
        		    timer.schedule(detectTask_2,  30*1000, 2*60*1000 );
        		    
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {  
                    //关屏事件
                	timer.cancel();  
                	timer = new Timer( true );  
        			
        			TimerTask detectTask = new TimerTask() {  
        		        int n = 0;  
        		        @Override  
        		        public void run() {
        		        	mExtract.update_total();
        		        	n++;
        		            // After the 4th run the whole timer stops, including update_apps, and a
        		            // half-hourly inexact alarm takes over. With loc 6, the runs fall at
        		            // 60, 120, 180 and 240 s.
        		            if (n > 3) {// 执行4次后改用闹钟广播刷新
        		            	// Calling cancel from inside a task lets the current run finish
        		            	// and discards all later runs.
        		            	timer.cancel();
        		            	sendUpdateBroadcast(context);
        		            }
        		        } 
        			};
        			
        			TimerTask detectTask_2 = new TimerTask() {  
        		        @Override  
        		        public void run() {  
        		        	mExtract.update_apps(context); 
        		        } 
        			};
        			
        			// A jiange below 6 is raised to 6, so the screen-off period is never shorter
        			// than 60 s.
        			int loc = Math.max(jiange, 6);
        			timer.schedule(detectTask,  loc*10*1000, loc*10*1000 );
        			// With loc 6, the timer stops at 240 s, so update_apps runs only once, at 180
        			// s.
        			timer.schedule(detectTask_2,  3*60*1000, 5*60*1000 );
                }else if (action.equals(TimerBroadcast)) {  
                	// Both samples run on the receiver's thread, since no timer is active after
                	// the screen-off timer has stopped.
                	mExtract.update_total();
                	mExtract.update_apps(context); 
                } 
            } 
        }  
    };  
	
	
	
	public static final void sendUpdateBroadcast(Context context) {
		AlarmManager xAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(TimerBroadcast);
		// Request code 0 and the same action give this PendingIntent the same identity as the one
		// in cancelUpdateBroadcast.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			// A trigger time of 0 is already past, so the first alarm fires right away. It then
			// repeats about every half hour, inexactly, waking the device.
			xAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0,AlarmManager.INTERVAL_HOUR / 2,pendingIntent);
		} catch (Exception e) {

		}
	}

	public static final void cancelUpdateBroadcast(Context context) {
		AlarmManager xAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(TimerBroadcast);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Removes any alarm whose intent matches this action.
		xAlarmManager.cancel(pendingIntent);
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 监听变化
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
		if (s.equals("liuliang_float_jiange")) {
			int loc = XSetting.xget_int(context, "liuliang_float_jiange");
	        jiange = Math.max(1, loc);
	        
			// The timer is rebuilt with the xCreate schedule, whatever the screen state, and a
			// pending alarm is left untouched.
			timer.cancel();
			timer = new Timer(true);
		        
		        TimerTask detectTask = new TimerTask() {  
		            @Override  
		            public void run() {  
		            	mExtract.update_total();
		            } 
				};
				
				TimerTask detectTask_2 = new TimerTask() {  
		            @Override  
		            public void run() {  
		            	mExtract.update_apps(context); 
		            } 
				};
				
		        timer.schedule(detectTask, 0, jiange*1000 );
		        timer.schedule(detectTask_2, 0, 30*1000 );
		}
	}

}
