/*
 * Turns each total-traffic delta from Extract into a rate and passes it to registered listeners.
 * The rate is the delta divided by the milliseconds since the previous delta. The timestamp in now
 * is shared between calls, so the first interval is measured from construction.
 */
package com.melmevo.liuliang.liuliang;

import com.melmevo.liuliang.liuliang.Extract.OnLiuliangChangeListener;

import java.util.Map;
import java.util.Vector;

public class Average implements OnLiuliangChangeListener {
	private final Vector<OnAverageChangeListener> listeners = new Vector<OnAverageChangeListener>();
	long now;

	public Average() {
		super();
		now = System.currentTimeMillis();
	}

	// 监听流量速度
	public Average addListener(OnAverageChangeListener listener) {
		listeners.add(listener);
		return this;
	}

	// 监听流量速度
	public Average removeListener(OnAverageChangeListener listener) {
		listeners.remove(listener);
		return this;
	}

	/**
	 * Listeners are called in the order they were added, each with both rates.
	 */
	private void averageChage(long average_all, long average_gprs) {
		for (int i = 0, n = listeners.size(); i < n; i++) {
			OnAverageChangeListener listener = listeners.get(i);
			listener.onAverageChange(average_all, average_gprs);
		}
	}

	@Override
	public void onLiuliangChange(int night_mode, boolean isNight, long change_all, long change_gprs) {
		long thisnow, jiange;
		thisnow = System.currentTimeMillis();

		jiange = thisnow - now;
		now = thisnow;

		// Integer division truncates, so 4,500 bytes over 1,000 ms gives 4 bytes per ms. A zero
		// interval sends nothing rather than dividing by zero.
		if (jiange != 0)
			averageChage(change_all / jiange, change_gprs / jiange);
	}

	@Override
	public void onAppLiuliangChange(int night_mode, boolean isNight, boolean isGPRS, Map<String, Long> map) {

	}

	public interface OnAverageChangeListener {
		public void onAverageChange(long average_all, long average_gprs);
	}

}
