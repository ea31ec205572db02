package com.melmevo.liuliang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevo.liuliang.fragment.RecordReport_Day;
import com.melmevo.liuliang.fragment.RecordReport_Week;
import com.melmevo.liuliang.fragment.RecordRepot_Month;

/**
 * Hosts the day, week and month reports. They are rebuilt on every resume and removed on every
 * pause, so each return shows new instances.
 */
public class Record_Total extends Fragment {

    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.melmevo.liulianglib.R.layout.liuliang_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the manager this fragment lives in, not a child manager. The target frames exist
        // because the view is created before onResume.
        getFragmentManager().beginTransaction().replace(com.melmevo.liulianglib.R.id.record_frame_day, fragment1 = new RecordReport_Day())
                .replace(com.melmevo.liulianglib.R.id.record_frame_week, fragment2 = new RecordReport_Week())
                .replace(com.melmevo.liulianglib.R.id.record_frame_month, fragment3 = new RecordRepot_Month()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // onPause always follows onResume, so these are the instances added there.
        getFragmentManager().beginTransaction().remove(fragment1).remove(fragment2).remove(fragment3).commit();

        fragment1 = null;
        fragment2 = null;
        fragment3 = null;
    }
}
