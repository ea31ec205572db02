// Replacement for the AChartEngine charting library, which no registry serves: the chart views,
// drawn by their renderer.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** A line chart whose x values are times, labelled with the SimpleDateFormat pattern given. */
    public static View getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        return chartView(context, dataset, renderer, format, false);
    }

    public static View getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return chartView(context, dataset, renderer, null, true);
    }

    private static View chartView(Context context, final XYMultipleSeriesDataset dataset, final XYMultipleSeriesRenderer renderer,
                                  final String format, final boolean bars) {
        return new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                renderer.draw(canvas, getWidth(), getHeight(), dataset, format, bars);
            }
        };
    }
}
