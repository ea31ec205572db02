/*
 * Covers the day, week and month reports on the details page. History rows seeded relative to now
 * become summary texts and chart series. Long presses open a large chart overlay that can be
 * closed three ways, and the month page's four figures take typed values. Charts load off the main
 * thread, so the tests poll with waitFor before reading them.
 */
package com.melmevo.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmevo.liuliang.liuliang.HistoryRows;
import com.melmevo.liuliang.liuliang.Record;
import com.melmevo.liulianglib.R;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DetailsPageTest extends PagesTestBase {

    @Test
    public void dayAndWeekReportsChartCumulativeTrafficAndOpenALargeChart() throws Exception {
        long now = System.currentTimeMillis();
        // Wifi in the day is 600 + 700 = 1300 KB, about 1.27 MB, shown as 1.2Mb. Data is 100 + 200
        // = 300 KB.
        HistoryRows.add(app, now - 3 * HOUR, 600 * 1024, 100 * 1024, null);
        HistoryRows.add(app, now - 2 * HOUR, 700 * 1024, 200 * 1024, null);
        // Three days back falls outside the day but inside the week: 1300 + 5000 = 6300 KB, about
        // 6.15 MB, shown as 6.1Mb.
        HistoryRows.add(app, now - 3 * DAY, 5000 * 1024, 0, null);
        MainActivity activity = open();
        View day = activity.findViewById(R.id.record_frame_day);
        final TextView daySummary = (TextView) day.findViewById(R.id.record_report_summary);
        final TextView weekSummary = (TextView) activity.findViewById(R.id.record_frame_week).findViewById(R.id.record_report_summary);
        waitFor(() -> daySummary.length() > 0 && weekSummary.length() > 0);
        assertEquals("wifi：1.2Mb", daySummary.getText().toString());
        assertEquals("wifi：6.1Mb", weekSummary.getText().toString());

        // The report button switches the day summary from wifi to data traffic.
        day.findViewById(R.id.record_report_bt).performClick();
        assertEquals("数据流量：300.0Kb", daySummary.getText().toString());

        // 0 stands for closing with Back instead of a button; each round must leave no overlay
        // frame behind.
        for (int close : new int[]{R.id.record_pop_close, R.id.record_pop_close2, 0}) {
            day.findViewById(R.id.record_report_bt).performLongClick();
            idle();
            assertNotNull(activity.findViewById(R.id.record_pop_frame));
            if (close == 0) {
                activity.onBackPressed();
            } else {
                activity.findViewById(close).performClick();
            }
            idle();
            assertNull(activity.findViewById(R.id.record_pop_frame));
        }

        // An overlay opened over another closes alone, by Back or by its button.
        day.findViewById(R.id.record_report_bt).performLongClick();
        idle();
        activity.findViewById(R.id.record_month_bt).performLongClick();
        idle();
        activity.onBackPressed();
        idle();
        // Back closed only the month overlay opened on top, leaving the day one on the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        day.findViewById(R.id.record_report_bt).performLongClick();
        idle();
        // A second day overlay is opened and closed by its own button, and again one entry
        // remains.
        activity.getSupportFragmentManager().findFragmentById(R.id.record_popFrame).getView().findViewById(R.id.record_pop_close).performClick();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void monthReportBarsTheDaysInOrderSwitchesAndEditsTheFourFigures() throws Exception {
        long now = System.currentTimeMillis();
        // The rows sit on one day near the start of the 30-day window, one two days back, and
        // today. The series Y values are in MB, so the oldest day reads 3.0 and today's data
        // traffic reads 0.5.
        HistoryRows.add(app, now - 29 * DAY, 3 * MB, MB, null);
        HistoryRows.add(app, now - 2 * DAY, 2 * MB, 0, null);
        HistoryRows.add(app, now, MB, MB / 2, null);
        MainActivity activity = open();
        final Object month = activity.getSupportFragmentManager().findFragmentById(R.id.record_frame_month);
        // series_all_total is private, so it is read by reflection once the chart view has been
        // added.
        waitFor(() -> PagesTestBase.<XYSeries>field(month, "series_all_total") != null && ((android.view.ViewGroup) activity.findViewById(R.id.record_month_frame)).getChildCount() > 0);
        XYSeries all = PagesTestBase.<XYSeries>field(month, "series_all_total");
        assertEquals(3, all.getItemCount());
        assertTrue(all.getX(0) < all.getX(1) && all.getX(1) < all.getX(2));
        assertEquals(3.0, all.getY(0), 0);
        assertEquals(0.5, PagesTestBase.<XYSeries>field(month, "series_gprs_total").getY(2), 0);

        activity.findViewById(R.id.record_month_bt).performClick();
        // The button's new type is persisted under RecordRepot_Month_nowType, so the wait is on
        // that value.
        waitFor(() -> app.getSharedPreferences("savedInstanceState", Context.MODE_PRIVATE).getInt("RecordRepot_Month_nowType", 0) == 1);
        activity.findViewById(R.id.record_month_bt).performLongClick();
        idle();
        assertNotNull(activity.findViewById(R.id.record_pop_frame));
        activity.onBackPressed();
        idle();

        int[] figures = {R.id.record_month_textView1, R.id.record_month_textView2, R.id.record_month_textView3, R.id.record_month_textView4};
        for (int i = 0; i < figures.length; i++) {
            TextView figure = (TextView) activity.findViewById(figures[i]);
            figure.performClick();
            // 1.5 becomes 1.5 × 1048576 = 1572864 bytes, and the figure's text ends with 1.5MB on
            // a new line.
            answer("1.5");
            assertEquals((long) (1.5 * MB), figure(i));
            assertTrue(figure.getText().toString(), figure.getText().toString().endsWith("\n1.5MB"));
            figure.performClick();
            // Input that is not a number leaves the stored value as it was.
            answer("abc");
            assertEquals((long) (1.5 * MB), figure(i));
        }
    }

    /**
     * Maps a figure's index to its Record getter, in the order of the figures array.
     */
    private long figure(int index) {
        switch (index) {
            case 0:
                return Record.getUsedDay(app);
            case 1:
                return Record.getUsedNight(app);
            case 2:
                return Record.getUserSet_Day(app);
            default:
                return Record.getUserSet_Night(app);
        }
    }
}
