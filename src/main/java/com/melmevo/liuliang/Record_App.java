package com.melmevo.liuliang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevo.liuliang.fragment.RecordAppReport_List;

/**
 * Hosts the per-app list. Its layout also holds record_app_layout, where the list shows the
 * tapped app's week and day charts. Like Record_Total, the list is added on resume and removed on
 * pause.
 */
public class Record_App extends Fragment {

    Fragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.melmevo.liulianglib.R.layout.liuliang_record_app, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFragmentManager().beginTransaction().replace(com.melmevo.liulianglib.R.id.record_app_list, fragment = new RecordAppReport_List()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().beginTransaction().remove(fragment).commit();
        fragment = null;
    }
}
