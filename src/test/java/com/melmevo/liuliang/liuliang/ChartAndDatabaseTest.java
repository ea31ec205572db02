/*
 * Seeds three rows into the record table through HistoryRows. It checks that Show.factoryChartView
 * ends up adding one chart view whose first series has a point per row. It also checks that
 * RecordDatebaceService.delete empties mytable_liuliang, even for rows written through a separate
 * connection. tearDown closes the service's shared database instance after each test.
 */
package com.melmevo.liuliang.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.FrameLayout;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartAndDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RecordDatebaceService.xclose();
    }

    @Test
    public void factoryChartViewChartsEveryRecordRow() throws Exception {
        long now = System.currentTimeMillis();
        HistoryRows.add(app, now - 60000, 100, 10, null);
        HistoryRows.add(app, now - 30000, 300, 30, null);
        HistoryRows.add(app, now - 10000, 200, 20, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Show.factoryChartView(activity, root);
        // The chart is added only after a looper pass, so this sleeps and idles up to 100 times,
        // about 5 s, and stops as soon as a child appears.
        for (int i = 0; i < 100 && root.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, root.getChildCount());
        // The chart view keeps the dataset it draws.
        XYSeries series = LiuliangServiceTest.<XYMultipleSeriesDataset>field(root.getChildAt(0), "val$dataset").getSeriesAt(0);
        assertEquals(3, series.getItemCount());
        // The largest y is 300, the middle row's record_all rather than its record_gprs of 30, so
        // the series plots the all column.
        assertEquals(300, series.getMaxY(), 0);
    }

    @Test
    public void deleteDropsAndRecreatesItsTable() {
        // The first delete clears whatever rows earlier runs left in the table.
        RecordDatebaceService.getInstance(app);
        RecordDatebaceService.delete(app);
        SQLiteDatabase db = new DatebaceHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO mytable_liuliang (send, receive) VALUES (1, 2)");
        RecordDatebaceService.delete(app);
        // The count runs on the connection that did the insert and reads 0 once delete has dropped
        // and recreated the table.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM mytable_liuliang", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
    }
}
