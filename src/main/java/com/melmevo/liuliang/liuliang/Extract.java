/*
 * Reads device-wide and per-process byte counters from TrafficStats and turns them into deltas
 * against baselines it keeps. The deltas go to three listener lists: network type, total traffic
 * and per-app traffic. update_total credits each delta to Wi-Fi or mobile by netState. The
 * connectivity receiver changes netState only after flushing pending traffic under the old state.
 * Night hours read from settings decide the isNight flag sent with mobile deltas. create registers
 * the receiver and the preference listener, and destroy unregisters both.
 */
package com.melmevo.liuliang.liuliang;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.text.format.Time;

import com.melmevo.function.message.XLog;
import com.melmevo.function.setting.XSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Extract implements OnSharedPreferenceChangeListener {
	private final Vector<OnNetChangeListener> listeners_net = new Vector<OnNetChangeListener>();
	private final Vector<OnLiuliangChangeListener> listeners = new Vector<OnLiuliangChangeListener>();
	private final Vector<OnLiuliangChangeListener> listeners_app = new Vector<OnLiuliangChangeListener>();

	/**
	 * Maps each process name to its last cumulative byte count, which serves as that process's
	 * baseline in update_apps.
	 */
	private Map<String, Long> map_all_cache = new HashMap<String, Long>();

	Context context;
	/**
	 * 0 means no network, 1 means Wi-Fi or WiMAX, and 2 means any mobile type. It starts at 0
	 * until the first connectivity broadcast changes it.
	 */
	int netState;
	long last_Total_All;
	long last_Total_Gprs;

	/**
	 * Last computed night flag. It is recomputed only while netState is 2, so Wi-Fi and no-network
	 * deltas carry whatever value was computed last.
	 */
	boolean isNight_cache;
	
	int night_start;
	int night_stop;
	int night_mode;

	public Extract(Context context) {
		super();
		this.context = context;
		// These baselines are taken at construction, so the first update reports only traffic
		// since then.
		last_Total_All = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();
		last_Total_Gprs = Math.max(TrafficStats.getMobileRxBytes(), 0)
				+ Math.max(TrafficStats.getMobileTxBytes(), 0);

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();// 获取安卓正在运行的进程及服务
		for (RunningAppProcessInfo info : list) {
			String key = info.processName;
			// Process names containing ':' are skipped, so the cache is keyed by main process
			// names only.
			if (!key.contains(":")) {
				long now = (TrafficStats.getUidRxBytes(info.uid) + TrafficStats
						.getUidTxBytes(info.uid));
				map_all_cache.put(key, now);
			}
		}
		
		night_start = XSetting.xget_int(context, "liuliang_night_start");
		night_stop = XSetting.xget_int(context, "liuliang_night_stop");
		night_mode = XSetting.xget_int(context, "liuliang_night");
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// WIFI 变化或者GSM变化
				XLog.xLog("收到网络改变广播");
				ConnectivityManager mConnectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
				// When no network is active, getActiveNetworkInfo returns null. The resulting
				// exception lands in the catch below, which handles it as no network. Network
				// types not listed in the switch leave netState unchanged.
				try {
					// 1.WI—FI
					// 2.GPRS
					// 3.在正常使用GPRS中开启WI—FI，这时会无限次的收发该广播
					// 4.飞行模式

					switch (mConnectivityManager.getActiveNetworkInfo().getType()) {
						case ConnectivityManager.TYPE_WIFI:
						case ConnectivityManager.TYPE_WIMAX:
							XLog.xLog("当前wifi网络已连接");
							// update_total reads netState, so counters are flushed before chageNet
							// switches the state. Traffic so far is then credited to the previous
							// network type.
							if (netState != 1) {
								update_total();
								update_apps(context);
								chageNet(1);
							}
							break;
						case ConnectivityManager.TYPE_MOBILE:
						case ConnectivityManager.TYPE_MOBILE_MMS:
						case ConnectivityManager.TYPE_MOBILE_SUPL:
						case ConnectivityManager.TYPE_MOBILE_DUN:
						case ConnectivityManager.TYPE_MOBILE_HIPRI:
							XLog.xLog("当前GPS网络已连接");
							if (netState != 2) {
								update_total();
								update_apps(context);
								chageNet(2);
							}
							break;

					}

				} catch (Exception e) {
					XLog.xLog("当前无网络连接asd");
					if (netState != 0) {
						update_total();
						update_apps(context);
						chageNet(0);
					}
				}
			}
		}

	};

	public void create() {
		IntentFilter it = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);// 开启广播，获取WIFI变化
		context.registerReceiver(receiver, it);

		XSetting.getSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);// 注册属性变化监听
	}

	public void destroy() {
		context.unregisterReceiver(receiver);
		XSetting.getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);// 注销属性变化监听
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 网络状态监听
	// /////////////////////////////////////////////////////////////////////////////////
	public Extract addNetListener(OnNetChangeListener listener) {
		XLog.xLog("aaaaaaaadddddddddddd");
		listeners_net.add(listener);
		return this;
	}

	// 监听网络变化
	public Extract removeListener(OnNetChangeListener listener) {
		listeners_net.remove(listener);
		return this;
	}

	/**
	 * netState is set before any listener is notified, so listeners reading it see the new state.
	 */
	private void chageNet(int state) {
		netState = state;
		for (int i = 0, n = listeners_net.size(); i < n; i++) {
			OnNetChangeListener listener = listeners_net.get(i);
			listener.onNetChange(state);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 流量变化监听
	// /////////////////////////////////////////////////////////////////////////////////
	private void LiuliangChange(boolean isNight, long change_all, long change_gprs) {
		for (int i = 0, n = listeners.size(); i < n; i++) {
			OnLiuliangChangeListener listener = listeners.get(i);
			listener.onLiuliangChange(night_mode, isNight, change_all, change_gprs);
		}
	}

	public Extract addListener(OnLiuliangChangeListener listener) {
		listeners.add(listener);
		return this;
	}

	public Extract removeListener(OnLiuliangChangeListener listener) {
		listeners.remove(listener);
		return this;
	}

	private void AppLiuliangChange(boolean isNight, boolean isGPRS, Map<String, Long> map) {
		for (int i = 0; i < listeners_app.size(); i++) {
			OnLiuliangChangeListener listener = listeners_app.get(i);
			listener.onAppLiuliangChange(night_mode, isNight, isGPRS, map);
		}
	}

	public Extract addAppListener(OnLiuliangChangeListener listener) {
		listeners_app.add(listener);
		return this;
	}

	public Extract removeAppListener(OnLiuliangChangeListener listener) {
		listeners_app.remove(listener);
		return this;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 自身处理
	// /////////////////////////////////////////////////////////////////////////////////
	private void nightChange(){
		update_total();
		update_apps(context);
	}

	/**
	 * Called by the sampling timers, the connectivity receiver and nightChange. Each call turns
	 * the counter growth since the previous call into one LiuliangChange dispatch.
	 */
	public void update_total() {
		long liuliang_All = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();
		// A mobile counter that reports UNSUPPORTED counts as 0 bytes, so the baseline never
		// goes negative.
		long liuliang_Gprs = Math.max(TrafficStats.getMobileRxBytes(), 0)
				+ Math.max(TrafficStats.getMobileTxBytes(), 0);

		// Deltas are computed and baselines advanced only when the summed total does not equal
		// UNSUPPORTED.
		if (liuliang_All != TrafficStats.UNSUPPORTED) {
			long cha_gprs = liuliang_Gprs - last_Total_Gprs;
			long cha_all = liuliang_All - last_Total_All;

			long pull_gprs;
			// Both pulls branch on the total delta. If the total counter drops, the current
			// readings are taken as the deltas: last 5,000 and now 1,200 gives 1,200. A mobile
			// counter that drops alone is taken the same way.
			if (cha_all > 0) {
				pull_gprs = cha_gprs >= 0 ? cha_gprs : liuliang_Gprs;
			} else if (cha_all == 0) {
				pull_gprs = 0;
			} else {
				pull_gprs = liuliang_Gprs;
			}

			long pull_wifi;
			if (cha_all > 0) {
				pull_wifi = cha_all;
			} else if (cha_all == 0) {
				pull_wifi = 0;
			} else {
				pull_wifi = liuliang_All;
			}

			if (netState == 1) {// wifi流量
				// If the total delta is 3,000 and the mobile delta is 1,000, Wi-Fi listeners get
				// 2,000 as the total and 0 as mobile. A negative difference is clamped to 0.
				LiuliangChange(isNight_cache, Math.max(pull_wifi - pull_gprs, 0), 0);
			} else if (netState == 2) {// GPRS流量
				
				// 根据小时，判断是否是夜间
				Time t = new Time();
				t.setToNow();
				boolean isNight;
				// With start 21 and stop 6, the window wraps midnight: hours 23 and 3 are night,
				// hour 12 is day. With start 1 and stop 6, hours 1 to 5 are night. If start equals
				// stop, the else branch applies and no hour counts as night.
				if (night_start > night_stop) {
					// 例如9 ：30 起夜，6：00起昼
					if (t.hour < night_start && t.hour >= night_stop) {
						isNight = false;
					} else {
						isNight = true;
					}
				} else {
					// 例如 01：00 起夜，6：00起昼
					if (t.hour >= night_start && t.hour < night_stop) {
						isNight = true;
					} else {
						isNight = false;
					}
				}
				
				// On a day/night flip, nightChange re-enters update_total with the new flag. That
				// inner call reports the pending delta under the new period and advances the
				// baselines. The outer call then returns so the baselines are not advanced twice.
				if (isNight_cache != isNight) {
					isNight_cache = isNight;
					XLog.xLog("isNight : "+isNight);
					nightChange();
					return;
				}else{
					LiuliangChange(isNight_cache, 0, pull_gprs);// gprs流量
				}
			} else {// 没有网络
				// Zero deltas are still dispatched. The baselines below still advance, so bytes
				// counted while netState is 0 are never reported.
				LiuliangChange(isNight_cache, 0, 0);
			}

			// A total equal to UNSUPPORTED skips this branch, leaving the baselines as they were.
			// The next valid reading is then measured against the older baseline.
			last_Total_All = liuliang_All;
			last_Total_Gprs = liuliang_Gprs;
		}
	}
	

	/**
	 * For each main process, compares its uid byte count against map_all_cache and collects only
	 * positive changes. A process whose count is unchanged is left out of the map.
	 */
	public void update_apps(Context context) {
		Map<String, Long> map_all_change = new HashMap<String, Long>();// 本次app变化
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();// 获取安卓正在运行的进程及服务
		XLog.xLog(">>>>>>>>>>>>>>>>>>>>>>>RunningAppProcessInfo:");
		for (RunningAppProcessInfo info : list) {
			String key = info.processName;
			if (!key.contains(":")) {

				try {
					// For a process not seen before, get returns null and unboxing it throws. The
					// catch then stores the current count as a baseline without reporting any
					// change.
					long value1 = map_all_cache.get(key);

					long n1 = TrafficStats.getUidRxBytes(info.uid);
					long n2 = TrafficStats.getUidTxBytes(info.uid);
					// An UNSUPPORTED reading skips the process and keeps its old baseline.
					if (n1 == TrafficStats.UNSUPPORTED
							|| n2 == TrafficStats.UNSUPPORTED)
						continue;
					long value2 = n1 + n2;

					// A cache of 10,000 and a current count of 12,500 report 2,500. Equal values
					// report nothing and leave the cache as it is.
					if (value1 < value2) {
						long cha = value2 - value1;
						map_all_change.put(key, cha);
						map_all_cache.put(key, value2);
					} else if (value1 > value2) {
						// 计数被重置，以当前值作为变化量
						map_all_change.put(key, value2);
						map_all_cache.put(key, value2);
					}
				} catch (Exception e) {
					long n1 = TrafficStats.getUidRxBytes(info.uid);
					long n2 = TrafficStats.getUidTxBytes(info.uid);
					if (n1 == TrafficStats.UNSUPPORTED
							|| n2 == TrafficStats.UNSUPPORTED)
						continue;
					long value2 = n1 + n2;
					map_all_cache.put(key, value2);
				}

			}
		}

		// With netState 0, the collected map is not dispatched, but map_all_cache has already
		// moved. Those bytes are therefore never reported.
		if (netState == 2) {
			AppLiuliangChange(isNight_cache, true, map_all_change);
		} else if (netState == 1) {
			AppLiuliangChange(isNight_cache, false, map_all_change);
		}
	}
	// /////////////////////////////////////////////////////////////////////////////////
	// 接口
	// /////////////////////////////////////////////////////////////////////////////////
	public interface OnLiuliangChangeListener {
		public void onLiuliangChange(int night_mode, boolean isNight, long change_all, long change_gprs);

		public void onAppLiuliangChange(int night_mode, boolean isNight, boolean isGPRS, Map<String, Long> map_all_change);
	}

	public interface OnNetChangeListener {
		public void onNetChange(int state);
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 监听变化
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
		// Each branch re-reads only the changed key. The new night_mode value is sent with every
		// later delta.
		if (s.equals("liuliang_resetday")) {
			Record.setRestDay(context, XSetting
					.xget_int(context, "liuliang_resetday"));
		}else if (s.equals("liuliang_night_start")) {
			night_start = XSetting.xget_int(context, "liuliang_night_start");
		}else if (s.equals("liuliang_night_stop")) {
			night_stop = XSetting.xget_int(context, "liuliang_night_stop");
		}else if (s.equals("liuliang_night")) {
			night_mode = XSetting.xget_int(context, "liuliang_night");
		}
	}

}
