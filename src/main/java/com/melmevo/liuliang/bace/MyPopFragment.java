/*
 * Shows a dismissable overlay whose chart view comes from the subclass. show adds it into the
 * record_popFrame container of the host activity and records a back-stack entry, and both close
 * buttons pop that entry. When the overlay pauses it pops itself, and on stop it removes whatever
 * fragment the container holds.
 */
package com.melmevo.liuliang.bace;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melmevo.liulianglib.R;

abstract class MyPopFragment extends Fragment {
	FrameLayout frame;

	/**
	 * Called on each view creation, and the view returned is added to the frame, so it must not
	 * have a parent yet.
	 */
	public abstract View onAChartViewCreated();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.liuliang_fragment_record_pop,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.frame = (FrameLayout) view.findViewById(R.id.record_pop_frame);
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

		// Clearing first leaves exactly one chart in the frame when the view is rebuilt.
		this.frame.removeAllViews();
		this.frame.addView(onAChartViewCreated());
		// 设置背景
		view.setBackgroundColor(Color.argb(125, 0, 0, 0));
		// 设置焦点
		view.requestFocus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay pops itself on pause, so it never outlives the screen it covers. One already
		// being removed pops nothing more.
		if (!isRemoving()) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public static void show(Fragment fragment, MyPopFragment popFragment) {

		// Without that container nothing is shown and no error is raised.
		if (fragment.getActivity().findViewById(R.id.record_popFrame) != null) {

			FragmentManager manager = fragment.getFragmentManager();
			FragmentTransaction fts = manager.beginTransaction();
			fts.add(R.id.record_popFrame, popFragment);
			fts.addToBackStack(fragment.getTag());
			fts.commit();

		}
	}

	@Override
	public void onStop() {
		Fragment f = getFragmentManager().findFragmentById(R.id.record_popFrame);
		if (f != null) {
			// commitAllowingStateLoss lets this run after the host's state is saved, where a plain
			// commit would throw.
			getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
		super.onStop();
	}
}
