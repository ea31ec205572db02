// Replacement for the AChartEngine charting library, which no registry serves: the mark drawn at
// each point of a line.
package org.achartengine.chart;

public enum PointStyle {
    POINT, DIAMOND
}
