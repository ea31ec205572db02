// Replacement for the AChartEngine charting library, which no registry serves: a series of x/y
// points that keeps its ranges.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();
    private double minX;
    private double maxX;
    private double maxY;

    /** The title would name the series in a legend; these charts draw none. */
    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        boolean first = points.isEmpty();
        points.add(new double[]{x, y});
        minX = first ? x : Math.min(minX, x);
        maxX = first ? x : Math.max(maxX, x);
        maxY = first ? y : Math.max(maxY, y);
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

    /** 0 while the series is empty, as are the maxima. */
    public synchronized double getMinX() {
        return minX;
    }

    public synchronized double getMaxX() {
        return maxX;
    }

    public synchronized double getMaxY() {
        return maxY;
    }
}
