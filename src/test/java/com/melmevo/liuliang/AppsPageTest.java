/*
 * Drives the per-app traffic page end to end, with seeded traffic maps and a history row feeding
 * the list. Its filter, source switch, tap-to-chart and long-press marking are each checked
 * against what is shown and what is stored. A row's label comes from the package manager where the
 * package is installed; otherwise the package name is shown.
 */
package com.melmevo.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevo.liuliang.liuliang.HistoryRows;
import com.melmevo.liuliang.liuliang.Record;
import com.melmevo.liulianglib.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsPageTest extends PagesTestBase {

    @Test
    public void appsAreListedByTrafficFilteredChartedAndMarkedExempt() throws Exception {
        // The maps are written in Map.toString form; map_all backs the first source and map_gprs
        // the second. MB / 2 is 524288 bytes, shown as 0.5MB.
        app.getSharedPreferences(Record.FileName, 0).edit()
                .putString("map_all", "{com.small=" + MB / 2 + ", com.big=" + 3 * MB + ", com.mid=" + 3 * MB / 2 + "}")
                .putString("map_gprs", "{com.mid=" + 2 * MB + "}").commit();
        // Only com.big is installed, with a label, so its row reads Big while the others show
        // their package names.
        PackageInfo big = new PackageInfo();
        big.packageName = "com.big";
        big.applicationInfo = new ApplicationInfo();
        big.applicationInfo.packageName = "com.big";
        big.applicationInfo.nonLocalizedLabel = "Big";
        shadowOf(app.getPackageManager()).installPackage(big);
        // One history row for com.big an hour ago, with 2 MB in its first figure, is what the week
        // and day charts draw.
        HistoryRows.add(app, System.currentTimeMillis() - HOUR, 2 * MB, 0, "com.big");
        MainActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.record_app_all_listview);
        TextView source = (TextView) activity.findViewById(R.id.record_app_all_title_detail);
        TextView filter = (TextView) activity.findViewById(R.id.record_app_all_title_icon);

        assertEquals("应用名（wifi）", source.getText().toString());
        assertEquals("top10", filter.getText().toString());
        // Rows run by traffic, largest first: 3 MB, 1.5 MB, 0.5 MB.
        assertEquals("Big 3.0MB|com.mid 1.5MB|com.small 0.5MB", rows(list));
        filter.performClick();
        assertEquals(">0MB", filter.getText().toString());
        assertEquals(3, list.getCount());
        // The filter steps top10, >0MB, >1MB; at >1MB the 0.5 MB row of com.small drops out.
        filter.performClick();
        assertEquals(">1MB", filter.getText().toString());
        assertEquals("Big 3.0MB|com.mid 1.5MB", rows(list));

        list.performItemClick(row(list, 0), 0, 0);
        View layout = activity.findViewById(R.id.record_app_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        idle();
        TextView week = (TextView) activity.findViewById(R.id.record_app_frame1).findViewById(R.id.record_report_summary);
        TextView day = (TextView) activity.findViewById(R.id.record_app_frame2).findViewById(R.id.record_report_summary);
        // The charts load off the main thread, so the summaries are polled rather than read at
        // once.
        waitFor(() -> week.length() > 0 && day.length() > 0);
        assertEquals("wifi：2.0Mb", week.getText().toString());
        assertEquals("wifi：2.0Mb", day.getText().toString());
        layout.performClick();
        assertEquals(View.GONE, layout.getVisibility());

        source.performClick();
        assertEquals("数据流量", source.getText().toString());
        // Only com.mid has traffic under the second source, 2 MB.
        assertEquals("com.mid 2.0MB", rows(list));
        View row = row(list, 0);
        // A long press marks the app: the row's checkbox is ticked and the package joins the
        // AppRevise set.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.record_app_item_check)).isChecked());
        assertTrue(Record.AppRevise.getSet(app).contains("com.mid"));
        source.performClick();
        source.performClick();
        // After two more source taps the row is built anew, so the tick comes from the stored set,
        // not from the old view.
        row = row(list, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.record_app_item_check)).isChecked());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertFalse(((CheckBox) row.findViewById(R.id.record_app_item_check)).isChecked());
        assertFalse(Record.AppRevise.getSet(app).contains("com.mid"));
        File stored = new File(app.getDataDir(), "shared_prefs/" + Record.FileName + ".xml");
        // Unmarking must also drop the package from the preferences XML on disk, not only from the
        // set in memory.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("<string>com.mid</string>"));

        activity.findViewById(R.id.record_app_all_title_check).performClick();
        assertEquals("帮助", dialog().getTitleView().getText().toString());
    }

    /**
     * Asks the adapter for a fresh row with no view to reuse, so each call reflects the current
     * data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows as "name traffic", separated by "|". */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.record_app_item_tx1)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.record_app_item_tx2)).getText());
        }
        return rows.toString();
    }
}
