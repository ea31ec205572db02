// Replacement for the AChartEngine charting library, which no registry serves: a series of x/y
// points that keeps its ranges.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();
    private double minX = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    /** The title would name the series in a legend; these charts draw none. */
    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    /** Double.MAX_VALUE while the series is empty. */
    public synchronized double getMinX() {
        return minX;
    }

    /** -Double.MAX_VALUE while the series is empty, as are the other maxima. */
    public synchronized double getMaxX() {
        return maxX;
    }

    public synchronized double getMaxY() {
        return maxY;
    }
}
