// Replacement for the AChartEngine charting library, which no registry serves: the bar chart's
// types, of which the app uses the default, one bar a point.
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT
    }
}
