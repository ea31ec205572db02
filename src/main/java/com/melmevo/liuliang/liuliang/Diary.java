/*
 * Keeps today's running totals of all and mobile traffic, adding each delta from Extract and
 * saving both to a private preferences file after every change. jiancha compares the stored day of
 * month with today and zeroes both totals when they differ. At construction it runs before the
 * saved totals are read, so on a new day the zeros just written are what get loaded. Listeners get
 * the totals at once on registration, and after that only when either total moves past the
 * threshold.
 */
package com.melmevo.liuliang.liuliang;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.melmevo.function.message.XLog;
import com.melmevo.liuliang.liuliang.Extract.OnLiuliangChangeListener;

import java.util.Map;
import java.util.Vector;

public class Diary implements OnLiuliangChangeListener {
	private final Vector<OnDiaryChangeListener> listeners = new Vector<OnDiaryChangeListener>();
	
	private final SharedPreferences sharedPreferences;
	long liuliang_all;
	long liuliang_gprs;
	long last_liuliang_all;
	long last_liuliang_gprs;
	int cache_date;

	public Diary(Context context) {
		super();
		sharedPreferences = context.getSharedPreferences("liuliang_diary",
				Context.MODE_PRIVATE);
		// The default of 0 never equals a day of month (1 to 31), so the first run always resets.
		cache_date = sharedPreferences.getInt("date", 0);
		
		jiancha();
		
		liuliang_all = sharedPreferences.getLong("liuliangAll", 0);
		liuliang_gprs = sharedPreferences.getLong("liuliangGprs", 0);
		
	}

	@Override
	public void onLiuliangChange(int night_mode, boolean isNight, long change_all, long change_gprs) {
		liuliang_all = liuliang_all + change_all;
		liuliang_gprs = liuliang_gprs + change_gprs;

		// commit writes synchronously before returning.
		sharedPreferences.edit().putLong("liuliangAll", liuliang_all)
				.putLong("liuliangGprs", liuliang_gprs).commit();
		
		// The day check runs after the delta is added and saved. On the first update of a new day,
		// the delta just added is zeroed along with the previous day's total.
		jiancha();
		diaryChange(liuliang_all, liuliang_gprs);
	}
	
	@Override
	public void onAppLiuliangChange(int night_mode, boolean isNight, boolean isGPRS, Map<String, Long> map_all_change) {

	}


	

	// 监听日流量
	public Diary addListener(OnDiaryChangeListener listener) {
		listeners.add(listener);
		// The new listener is called immediately with the current totals, whatever the threshold.
		listener.onDiaryChange(liuliang_all, liuliang_gprs);
		return this;
	}

	// 监听日流量
	public Diary removeListener(OnDiaryChangeListener listener) {
		listeners.remove(listener);
		return this;
	}

	private void diaryChange(long liuliang_all, long liuliang_gprs) {
		// With last at 0 and a total of 150,000, listeners fire and last becomes 150,000. A later
		// total of 240,000 differs by only 90,000, so it does not fire.
		long threshold = 100 * 1000;
		if (Math.abs(last_liuliang_all - liuliang_all) > threshold
				|| Math.abs(last_liuliang_gprs - liuliang_gprs) > threshold) {
			for (int i = 0, n = listeners.size(); i < n; i++) {
				OnDiaryChangeListener listener = listeners.get(i);
				listener.onDiaryChange(liuliang_all, liuliang_gprs);
			}
			last_liuliang_all = liuliang_all;
			last_liuliang_gprs = liuliang_gprs;
		}
	}
	
    void jiancha(){
		Time t=new Time();
		t.setToNow();
		// Only the day of month is compared, so a stored day that matches today's number counts as
		// today.
		if (cache_date != t.monthDay) {
			cache_date = t.monthDay;
			reset(cache_date);
		}
    }
    void reset(int date){
    	XLog.xLog("日流量清零");
		sharedPreferences.edit().putInt("date", date)
		.putLong("liuliangAll", 0).putLong("liuliangGprs", 0)
		.commit();
		
		liuliang_all = 0;
		liuliang_gprs = 0;
    }

	public interface OnDiaryChangeListener {
		public void onDiaryChange(long liuliang_all, long liuliang_gprs);
	}



}
