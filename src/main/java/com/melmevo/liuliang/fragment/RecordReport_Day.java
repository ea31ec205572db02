/*
 * A 24-hour traffic chart built on RecordReportBace. Its selected type, Type_Wifi by default, is
 * restored from shared preferences before the base view setup and saved again when the view is
 * destroyed.
 */
package com.melmevo.liuliang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melmevo.liuliang.bace.RecordReportBace;

public class RecordReport_Day extends RecordReportBace {

	public RecordReport_Day() {
		super("24小时", 24 * 60 * 60 * 1000, "kk:mm");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE);
		// Read before super.onViewCreated so the base setup sees the restored type.
		nowType = share.getInt("RecordReport_Day_nowType", Type_Wifi);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE);
		// Saved before super.onDestroyView so the next view of this chart opens on the same type.
		share.edit().putInt("RecordReport_Day_nowType", nowType).commit();
		super.onDestroyView();
	}

}
