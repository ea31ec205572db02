/*
 * A seven-day traffic chart built on RecordReportBace. It keeps its selected type under its own
 * preference key, so it stays separate from the day chart. The type is restored before the base
 * view setup and saved when the view is destroyed.
 */
package com.melmevo.liuliang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melmevo.liuliang.bace.RecordReportBace;

public class RecordReport_Week extends RecordReportBace {

	public RecordReport_Week() {
		// 7 × 24 × 60 × 60 × 1000 = 604800000 ms of history.
		super("七天", 7 * 24 * 60 * 60 * 1000, "MM-dd");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE);
		// Set before super.onViewCreated so the base builds with the restored type; the default is
		// Type_Wifi.
		nowType = share.getInt("RecordReport_RecordReport_Week_nowType", Type_Wifi);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE);
		// Committed before super.onDestroyView so the choice survives the view.
		share.edit().putInt("RecordReport_RecordReport_Week_nowType", nowType).commit();
		super.onDestroyView();
	}

}
