/*
 * Base for traffic report fragments: once the view exists it queries records from the last `time`
 * milliseconds, builds cumulative wifi and mobile series from the cursor, and charts the selected
 * one on the UI thread. Taps on the report button switch between wifi and mobile, and a long press
 * opens the PopChart overlay, which draws nowdataset with a larger renderer. nowType, the two
 * series and nowdataset are shared by the query callback, the click handlers and the overlay.
 */
package com.melmevo.liuliang.bace;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmevo.function.message.XLog;
import com.melmevo.liuliang.liuliang.RecordDatebaceService;
import com.melmevo.liuliang.utils.AChartHelper;
import com.melmevo.liulianglib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class RecordReportBace extends FragmentBace {
	/**
	 * Cumulative totals in Kb keyed by timestamp; onDateGeted replaces both on each load.
	 */
	protected XYSeries series_gprs = new XYSeries("");
	protected XYSeries series_wifi = new XYSeries("");
	/**
	 * Starts at 0, Type_Wifi, so wifi is charted first.
	 */
	protected int nowType;
	protected static final int Type_Wifi = 0, Type_Gprs = 1;
	protected FrameLayout frame;
	protected TextView titleView, summaryView;
	/**
	 * Window length in milliseconds, subtracted from the current time in dateGet.
	 */
	protected final long time;
	protected final String xLabel;
	protected final String Title;
	/**
	 * What the long-press overlay draws: the raw selected series after loading, then whatever
	 * onUpdateView returned after each toggle.
	 */
	protected XYMultipleSeriesDataset nowdataset;

	public RecordReportBace(String title, long time, String xLabel) {
		super();
		Title = title;
		this.time = time;
		this.xLabel = xLabel;
	}

	public void dateGet(RecordDatebaceService.Callback cb) {
		RecordDatebaceService recordDatebaceService = RecordDatebaceService.getInstance(getActivity());
		Date datenow = new Date();
		Date date = new Date();
		// The window ends now; a time of 86,400,000 gives the last 24 hours.
		date.setTime(datenow.getTime() - time);
		recordDatebaceService.findRecord(cb, date, datenow);
	}

	final void dateGetting() {
		RecordDatebaceService.Callback cb = new RecordDatebaceService.Callback() {
			@Override
			public void onCallback(Cursor cursor) {
				// Runs first because it replaces the series fields that defaultSeries then picks
				// from.
				onDateGeted(cursor);
				final XYSeries series = defaultSeries();

				nowdataset = new XYMultipleSeriesDataset();
				nowdataset.addSeries(series);
				XLog.xLog("series:" + series.getItemCount());

				final XYMultipleSeriesRenderer renderer = getDelaultChartViewLayout();
				Activity activity = getActivity();

				// A fragment detached before the query answers has no activity, and then nothing
				// is drawn.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onUpdateView(series, renderer);
						}
					});
				}
			}
		};
		dateGet(cb);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		dateGetting();
	}

	void initView(View view) {
		this.frame = (FrameLayout) view.findViewById(R.id.record_report_frame);
		this.titleView = (TextView) view.findViewById(R.id.record_report_title);
		this.summaryView = (TextView) view.findViewById(R.id.record_report_summary);
		ImageButton bt = (ImageButton) view.findViewById(R.id.record_report_bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// nowType changes before onUpdateView because onUpdateView picks the summary label
				// from it.
				if (nowType == Type_Wifi) {
					nowType = Type_Gprs;
					nowdataset = onUpdateView(series_gprs, getDelaultChartViewLayout());
				} else if (nowType == Type_Gprs) {
					nowType = Type_Wifi;
					nowdataset = onUpdateView(series_wifi, getDelaultChartViewLayout());
				}
			}

		});

		bt.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PopChart fragment = new PopChart();
				// The overlay reads its chart from this report in onAChartViewCreated.
				fragment.report = RecordReportBace.this;
				MyPopFragment.show(RecordReportBace.this, fragment);
				return true;
			}
		});
	}

	/**
	 * The overlay of the long press. The fragment manager takes only public static fragment
	 * classes.
	 */
	public static class PopChart extends MyPopFragment {
		RecordReportBace report;

		@Override
		public View onAChartViewCreated() {
			return report.onPopViewshow();
		}
	}

	View onPopViewshow() {
		XYMultipleSeriesRenderer renderer = AChartHelper.factory_Large_XYMultipleSeriesRenderer("时间", "流量");
		return ChartFactory.getTimeChartView(getActivity(), nowdataset, renderer, xLabel);
	}

	XYMultipleSeriesRenderer getDelaultChartViewLayout() {
		return AChartHelper.factory_Small_XYMultipleSeriesRenderer("时间", "流量");

	}

	protected final String Mb = "Mb";
	protected final String Kb = "Kb";

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.liuliang_fragment_record_report, container, false);
	}

	XYMultipleSeriesDataset onUpdateView(XYSeries series, XYMultipleSeriesRenderer renderer) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		if (getActivity() != null) {
			// Above 1024 Kb the chart and summary switch to Mb, truncated to one decimal: 2,000 Kb
			// gives 2000*10/1024 = 19.53, which is cut to 19 and becomes 1.9 Mb.
			if (series.getMaxY() > 1024) {

				XYSeries series2 = new XYSeries("");
				for (int i = 0; i < series.getItemCount(); i++) {
					series2.add(series.getX(i), ((int) (series.getY(i) * 10 / 1024.0)) / 10.0f);
				}

				dataset.addSeries(series2);
				frame.removeAllViews();
				View chartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, xLabel);

				frame.addView(chartView);
				frame.setVisibility(View.VISIBLE);
				// Taken from the scaled series so the summary number matches the Mb suffix.
				float value = (float) series2.getMaxY();
				if (nowType == Type_Gprs) {
					titleView.setText(Title);
					summaryView.setText(getActivity().getString(R.string.title_mobile) + value + Mb);
				} else if (nowType == Type_Wifi) {
					titleView.setText(Title);
					summaryView.setText(getActivity().getString(R.string.title_wifi) + value + Mb);
				}
			} else {
				dataset.addSeries(series);
				frame.removeAllViews();

				View chartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, xLabel);
				frame.addView(chartView);
				frame.setVisibility(View.VISIBLE);
				float value = (float) series.getMaxY();
				if (nowType == Type_Gprs) {
					titleView.setText(Title);
					summaryView.setText(getActivity().getString(R.string.title_mobile) + value + Kb);
				} else if (nowType == Type_Wifi) {
					titleView.setText(Title);
					summaryView.setText(getActivity().getString(R.string.title_wifi) + value + Kb);
				}
			}
		}

		// With no activity nothing is drawn and an empty dataset comes back.
		return dataset;
	}

	void onDateGeted(Cursor cursor) {
		XLog.xLog("getded:" + cursor.getCount());
		// Column 0 is parsed in this pattern, where kk gives hours 1 to 24.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		long _gprs = 0, _wifi = 0;
		long lastTime = 0;
		// Each load starts new series, so a recreated view charts the rows once.
		series_wifi = new XYSeries("");
		series_gprs = new XYSeries("");
		while (cursor.moveToNext()) {
			try {
				Date date = format.parse(cursor.getString(0));
				long time = date.getTime();
				// A row sharing the previous timestamp is skipped whole and its counts are not
				// added; an unparsable row is likewise dropped after its stack trace is printed,
				// and lastTime stays as it was.
				if (time != lastTime) {
					_wifi += cursor.getLong(1);
					// Running sums are divided by 1024 in integer math: rows of 2,048 then 1,024
					// give points 2 and 3.
					series_wifi.add(time, _wifi / 1024);
					_gprs += cursor.getLong(2);
					series_gprs.add(time, _gprs / 1024);
					lastTime = time;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		XLog.xLog("getded: finish");
	}

	XYSeries defaultSeries() {
		// Any type other than Type_Wifi selects the mobile series.
		return (nowType == Type_Wifi ? series_wifi : series_gprs);// 默认定义为wifi
	}
}
