/*
 * Page that shows day, week and month reports in three containers of its own layout. New report
 * fragments are put in on every onResume and the same instances are removed on onPause, so the
 * reports are rebuilt each time the page comes back.
 */
package com.melmevo.liuliang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevo.liuliang.fragment.RecordReport_Day;
import com.melmevo.liuliang.fragment.RecordReport_Week;
import com.melmevo.liuliang.fragment.RecordRepot_Month;

public class Record_Total extends Fragment {

    /**
     * Kept so onPause can remove exactly the instances that onResume added.
     */
    Fragment dayReport;
    Fragment weekReport;
    Fragment monthReport;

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

        // Uses getFragmentManager(), the host's manager, with replace, which discards whatever is
        // already in each container.
        getFragmentManager().beginTransaction().replace(com.melmevo.liulianglib.R.id.record_frame_day, dayReport = new RecordReport_Day())
                .replace(com.melmevo.liulianglib.R.id.record_frame_week, weekReport = new RecordReport_Week())
                .replace(com.melmevo.liulianglib.R.id.record_frame_month, monthReport = new RecordRepot_Month()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        getFragmentManager().beginTransaction().remove(dayReport).remove(weekReport).remove(monthReport).commit();

        // Clearing the fields drops the references until the next onResume creates new instances.
        dayReport = null;
        weekReport = null;
        monthReport = null;
    }
}
