/*
 * Base for overlay fragments that show a chart view, supplied by a subclass, inside a popup frame
 * over a half-transparent black backdrop. show adds the popup into the activity's record_popFrame
 * and puts it on the back stack. Because of that, both close buttons and onPause dismiss it by
 * popping the back stack. onAChartViewCreated runs once each time the view is created.
 */
package com.melmevo.liuliang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melmevo.liuliang.bace.FragmentBace;
import com.melmevo.liulianglib.R;

abstract class PopFragment extends FragmentBace {
	FrameLayout frame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.liuliang_fragment_record_pop, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		frame = (FrameLayout) view.findViewById(R.id.record_pop_frame);
		ImageButton bt = (ImageButton) view.findViewById(R.id.record_pop_close);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		bt = (ImageButton) view.findViewById(R.id.record_pop_close2);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// The frame is emptied first so it holds only the chart view just created.
		frame.removeAllViews();
		frame.addView(onAChartViewCreated());
		// Alpha 125 out of 255 leaves the content behind roughly half visible.
		view.setBackgroundColor(Color.argb(125, 0, 0, 0));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen dismisses the overlay; one already being removed pops nothing more.
		if (!isRemoving()) {
			getFragmentManager().popBackStack();
		}
	}
	
	

	public static void show(FragmentBace parent, PopFragment popFragment) {
		// Nothing is shown if the activity's layout has no popup container. The back-stack entry
		// is named with the parent's tag.
		if (parent.getActivity().findViewById(R.id.record_popFrame) != null) {
			FragmentManager fm = parent.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.record_popFrame, popFragment);
			transaction.addToBackStack(parent.getTag());
			transaction.commit();
		}
	}

	/**
	 * Must return a view without a parent, since it is added as a child of the frame.
	 */
	public abstract View onAChartViewCreated();
}
