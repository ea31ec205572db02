/*
 * Shows a bar chart of the past 30 days of traffic, one bar per day in MB, for either the total or
 * the GPRS share, plus four labels with the used and limit values kept by Record. onViewCreated
 * reads the last chosen type from preferences and calls setViewAll, which asks
 * RecordDatebaceService for the records of the last 30 days. Its callback hands the cursor to
 * updateSeries, which sums the rows per day into two cached series, then stores the type and
 * rebuilds the chart on the UI thread. The image button toggles the type through setViewAll, and a
 * long press opens PopChart, which draws the cached series of the current type as a larger time
 * chart. Tapping a label opens a number dialog whose MB value is written back through Record and
 * shown again by updateTv.
 */
package com.melmevo.liuliang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.liuliang.bace.FragmentBace;
import com.melmevo.liuliang.liuliang.Record;
import com.melmevo.liuliang.liuliang.RecordDatebaceService;
import com.melmevo.liuliang.utils.AChartHelper;
import com.melmevo.liulianglib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RecordRepot_Month extends FragmentBace {
    private FrameLayout frame;
    /**
     * The two chart types; nowType holds one of them and is saved as an int, so these values must
     * stay stable across releases.
     */
    private static final int Type_All = 0;
    private static final int Type_Gprs = 1;
    private Handler handler = new Handler();
    /**
     * Chosen series type; it changes only inside the setViewAll callback, so until the query
     * answers it still names the previously shown type.
     */
    private int nowType = Type_All;
    private TextView usedDayView;
    private TextView usedNightView;
    private TextView userSetDayView;
    private TextView userSetNightView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.liuliang_fragment_record_month, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frame = (FrameLayout) view.findViewById(R.id.record_month_frame);

        this.usedDayView = (TextView) view.findViewById(R.id.record_month_textView1);
        this.usedNightView = (TextView) view.findViewById(R.id.record_month_textView2);
        this.userSetDayView = (TextView) view.findViewById(R.id.record_month_textView3);
        this.userSetNightView = (TextView) view.findViewById(R.id.record_month_textView4);

        // Same preferences file and key that setViewAll writes with commit, so the last chosen
        // type survives a new view or a restart.
        SharedPreferences preferences = getActivity().getSharedPreferences("savedInstanceState", Context.MODE_PRIVATE);
        nowType = preferences.getInt("RecordRepot_Month_nowType", Type_All);

        // Fills the four labels before any chart data arrives, since they read Record directly and
        // do not depend on the query.
        updateTv();

        ImageButton bt = (ImageButton) view.findViewById(R.id.record_month_bt);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two types; the new type becomes nowType only once
                // setViewAll's callback has run.
                if (nowType == Type_All) {
                    setViewAll(Type_Gprs, frame, false);
                } else if (nowType == Type_Gprs) {
                    setViewAll(Type_All, frame, false);
                }
            }
        });
        bt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // PopChart gets a direct reference to this fragment so it can read nowType and the
                // cached series when it builds its chart.
                PopChart popFragment = new PopChart();
                popFragment.month = RecordRepot_Month.this;
                PopFragment.show(RecordRepot_Month.this, popFragment);
                return true;
            }
        });

        // Draws the chart once for the restored type; this first call is also the one that builds
        // the cached series in updateSeries.
        setViewAll(nowType, frame, false);

        usedDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppCompatEditText tx = new AppCompatEditText(getActivity());
                // Number keyboard with a decimal point, so input like 1.5 is accepted.
                tx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                new MaterialDialog.Builder(getActivity())
                        .title("实际已用流量（单位：MB）")
                        .customView(tx, false)
                        .positiveText("确认")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    // Empty or non-numeric text makes Float.valueOf throw; the
                                    // catch below then skips the store and the labels stay as they
                                    // were.
                                    float input = Float.valueOf(tx.getText().toString());

                                    // Converts MB to bytes: 1.5 becomes 1.5 × 1024 × 1024 =
                                    // 1,572,864 bytes, with any fraction of a byte cut off by the
                                    // long cast.
                                    long real = (long) (input * 1024 * 1024);
                                    Record.setRevise_Day(getActivity(), real);
                                    updateTv();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
            }
        });

        userSetDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppCompatEditText tx = new AppCompatEditText(getActivity());
                tx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                new MaterialDialog.Builder(getActivity())
                        .title("流量上限（单位：MB）")
                        .customView(tx, false)
                        .positiveText("确认")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    float input = Float.valueOf(tx.getText().toString());

                                    // Same MB-to-bytes conversion as above, stored as the day
                                    // limit.
                                    long real = (long) (input * 1024 * 1024);
                                    Record.setUserSet_Day(getActivity(), real);
                                    updateTv();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
            }
        });

        usedNightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppCompatEditText tx = new AppCompatEditText(getActivity());
                tx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                new MaterialDialog.Builder(getActivity())
                        .title("实际已用闲时流量（单位：MB）")
                        .customView(tx, false)
                        .positiveText("确认")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    float input = Float.valueOf(tx.getText().toString());

                                    // Same MB-to-bytes conversion, stored as the correction for
                                    // the night (idle-time) usage.
                                    long real = (long) (input * 1024 * 1024);
                                    Record.setRevise_Night(getActivity(), real);
                                    updateTv();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
            }
        });

        userSetNightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppCompatEditText tx = new AppCompatEditText(getActivity());
                tx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                new MaterialDialog.Builder(getActivity())
                        .title("闲时流量上限（单位：MB）")
                        .customView(tx, false)
                        .positiveText("确认")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    float input = Float.valueOf(tx.getText().toString());

                                    // Same MB-to-bytes conversion, stored as the night limit.
                                    long real = (long) (input * 1024 * 1024);
                                    Record.setUserSet_Night(getActivity(), real);
                                    updateTv();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
            }
        });
    }

    /**
     * The overlay of the long press. The fragment manager takes only public static fragment
     * classes.
     */
    public static class PopChart extends PopFragment {
        /**
         * Set by the long-click listener before show; the series read through it are the ones
         * filled by the fragment's setViewAll callback.
         */
        RecordRepot_Month month;

        @Override
        public View onAChartViewCreated() {
            // Uses the same helper as the bar chart but draws a time chart with MM-dd dates on the
            // x axis, pinned to zero at the bottom.
            XYMultipleSeriesRenderer renderer = AChartHelper.factory_Large_XYMultipleSeriesRenderer("时间", "流量");
            if (month.nowType == Type_All) {
                renderer.setChartTitle("过去一个月WIFI每日统计");
            } else if (month.nowType == Type_Gprs) {
                renderer.setChartTitle("过去一个月GPRS每日统计");
            }
            renderer.setChartTitleTextSize(30);
            renderer.setYAxisMin(0);
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            if (month.nowType == Type_Gprs) {
                dataset.addSeries(month.series_gprs_total);
            } else if (month.nowType == Type_All) {
                dataset.addSeries(month.series_all_total);
            }

            return ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "MM-dd");
        }
    }

    private void updateTv() {
        // Shows bytes as MB with one decimal by integer steps: 5,767,168 × 10 = 57,671,680, /1024
        // = 56,320, /1024 = 55, /10f = 5.5 MB; smaller digits are truncated, not rounded.
        usedDayView.setText("已用流量：\n" + Record.getUsedDay(getActivity()) * 10 / 1024 / 1024 / 10f + "MB");
        usedNightView.setText("闲时流量：\n" + Record.getUsedNight(getActivity()) * 10 / 1024 / 1024 / 10f + "MB");
        userSetDayView.setText("流量上限：\n" + Record.getUserSet_Day(getActivity()) * 10 / 1024 / 1024 / 10f + "MB");
        userSetNightView.setText("闲时上限：\n" + Record.getUserSet_Night(getActivity()) * 10 / 1024 / 1024 / 10f + "MB");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private XYSeries series_gprs_total;
    private XYSeries series_all_total;

    private void updateSeries(Cursor cursor, int type) {
        // Both series are built only on the first call for this fragment instance. Later calls,
        // including type toggles, reuse them, since each one holds both types, and only close
        // their cursor.
        if (series_gprs_total == null || series_all_total == null) {
            series_gprs_total = new XYSeries("gprs");
            series_all_total = new XYSeries("all");

            // kk reads hours as 1 to 24; the timestamp in column 0 must match this pattern or that
            // row is skipped by the ParseException catch.
            final DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            final DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            HashMap<String, Long> map_all = new HashMap<>();
            HashMap<String, Long> map_gprs = new HashMap<>();

            // Each row adds column 1 to the total and column 2 to the GPRS sum of its calendar
            // day, so several rows on one day become one bar.
            while (cursor.moveToNext()) {

                try {
                    Date date = format1.parse(cursor.getString(0));
                    String dateString = format2.format(date);

                    long all = 0;
                    long gprs = 0;
                    try {
                        // On the first row of a day both maps return null and unboxing throws; the
                        // catch leaves both sums at 0, which works because the two maps always get
                        // their keys together.
                        all = map_all.get(dateString);
                        gprs = map_gprs.get(dateString);
                    } catch (Exception e) {
                    }
                    map_all.put(dateString, all + cursor.getLong(1));
                    map_gprs.put(dateString, gprs + cursor.getLong(2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed here on the first call and in the else branch on later calls,
            // so every cursor passed in is closed exactly once.
            cursor.close();

            {
                // Keys of map_all alone are enough, since map_gprs always holds the same set of
                // days.
                Set<String> set = map_all.keySet();
                // Orders days by parsed time, so the series get their points in ascending date
                // order.
                Set<String> set2 = new TreeSet<>(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        int s = 0;
                        try {
                            long value1 = format2.parse(lhs).getTime();
                            long value2 = format2.parse(rhs).getTime();

                            s = Long.signum(value1 - value2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        return s;
                    }
                });
                set2.addAll(set);

                for (String key : set2) {
                    // Both lookups succeed, because every key was put into both maps together.
                    long _all = map_all.get(key);
                    long _gprs = map_gprs.get(key);

                    try {
                        // x is the start of that day in the default time zone, the same value
                        // later turned back into an MM-dd label.
                        long time = format2.parse(key).getTime();

                        // Same truncating MB conversion as updateTv, so a day with 5,767,168 bytes
                        // gets a bar of 5.5.
                        series_all_total.add(time, _all * 10 / 1024 / 1024 / 10f);
                        series_gprs_total.add(time, _gprs * 10 / 1024 / 1024 / 10f);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            cursor.close();
        }
    }

    public final void setViewAll(final int type, final ViewGroup root, final boolean isLarge) {
        RecordDatebaceService.Callback cb = new RecordDatebaceService.Callback() {
            @Override
            public void onCallback(final Cursor cursor) {
                // Fills the cache on the first answer only; a toggle reuses it and just picks the
                // other series below.
                updateSeries(cursor, type);
                nowType = type;

                // Holds exactly one series, the one for the new type; the drawing code reads it as
                // series 0.
                final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                if (nowType == Type_Gprs) {
                    dataset.addSeries(series_gprs_total);
                } else if (nowType == Type_All) {
                    dataset.addSeries(series_all_total);
                }

                final XYMultipleSeriesRenderer renderer = AChartHelper.factory_Large_XYMultipleSeriesRenderer("时间", "流量");
                if (nowType == Type_All) {
                    renderer.setChartTitle("过去一个月WIFI每日统计（单位：MB）");
                } else if (nowType == Type_Gprs) {
                    renderer.setChartTitle("过去一个月GPRS每日统计（单位：MB）");
                }
                renderer.setChartTitleTextSize(30);

                Activity activity = getActivity();
                if (activity != null) {
                    SharedPreferences preferences = activity.getSharedPreferences("savedInstanceState", Context.MODE_PRIVATE);
                    // commit writes the preference synchronously before the chart is drawn.
                    preferences.edit().putInt("RecordRepot_Month_nowType", nowType).commit();
                    // All view changes go through runOnUiThread, which runs them on the UI thread
                    // and runs at once when already there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            root.removeAllViews();
                            renderer.setYAxisMin(0);

                            final DateFormat format = new SimpleDateFormat("MM-dd");
                            XYSeries series = dataset.getSeriesAt(0);

                            Date date = new Date();
                            // Adds one MM-dd text label at the x of every bar.
                            for (int i = 0; i < series.getItemCount(); i++) {
                                date.setTime((long) series.getX(i));
                                renderer.addXTextLabel(series.getX(i), format.format(date));
                            }

                            // Adds 2 MB of headroom above the tallest bar, cut down to a whole
                            // number.
                            renderer.setYAxisMax((int) (dataset.getSeries()[0].getMaxY() + 2));
                            // 280 × 90000 = 25,200,000 ms, so the x range reaches seven hours
                            // beyond the first and last day.
                            renderer.setXAxisMin(series.getMinX() - 280 * 90000d);
                            renderer.setXAxisMax(series.getMaxX() + 280 * 90000d);
                            // Asks for no automatic x labels, leaving only the MM-dd text labels
                            // added above.
                            renderer.setXLabels(0);
                            if (series.getItemCount() > 0) {
                                // Shares the width among the bars plus ten spare slots and clamps
                                // the result to 1 to 30 px: a 1080 px frame with 30 days gives
                                // 1080 / 40 = 27.
                                int smallWidth = root.getWidth() / (series.getItemCount() + 10);
                                renderer.setBarWidth(Math.min(30, Math.max(smallWidth, 1)));
                                // Tilts labels when a bar gets under 60 px: 1080 / 30 = 36, so 30
                                // days on that frame get tilted labels.
                                if (root.getWidth() / series.getItemCount() < 60) {
                                    renderer.setXLabelsAngle(-75);
                                }
                            } else {
                                renderer.setBarWidth(30);
                            }

                            // Checks getActivity again because the fragment can detach between
                            // posting this Runnable and its run.
                            if (getActivity() != null && dataset != null && renderer != null) {
                                View chartView = ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.DEFAULT);

                                root.addView(chartView);
                                root.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        };

        RecordDatebaceService recordDatebaceService = RecordDatebaceService.getInstance(getActivity());
        Date date1 = new Date();
        Date date2 = new Date();
        // The L suffix keeps the math in long; 30 days is 2,592,000,000 ms, past the int maximum
        // of 2,147,483,647.
        date2.setTime(date1.getTime() - 30L * 24 * 60 * 60 * 1000);
        recordDatebaceService.findRecord(cb, date2, date1);
    }

}
