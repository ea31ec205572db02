/*
 * Builds achartengine renderers for a single-series line chart with a blue line, gray axes and
 * labels, white margins and X grid lines. Both factories set the same properties with different
 * values. The large one uses diamond points, line width 4, text size 23 and a grid alpha of 135.
 * The small one uses plain points, line width 3, text size 15 and a grid alpha of 20. Both set the
 * legend text size to 0.
 */
package com.melmevo.liuliang.utils;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AChartHelper {
    public static XYMultipleSeriesRenderer factory_Large_XYMultipleSeriesRenderer(String XTitle, String YTitle){
        int myblue = Color.rgb(50,180,250);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(myblue);
        renderer.setPointStyle(PointStyle.DIAMOND);
        renderer.setLineWidth(4);

        XYMultipleSeriesRenderer mxyr = new XYMultipleSeriesRenderer();
        mxyr.addSeriesRenderer(renderer);
        mxyr.setXTitle(XTitle);
        mxyr.setYTitle(YTitle);
        mxyr.setXLabelsColor(Color.GRAY);
        // Index 0 targets the first Y-axis scale.
        mxyr.setYLabelsColor(0,Color.GRAY);
        mxyr.setAxesColor(Color.GRAY);
        mxyr.setLabelsTextSize(23);
        mxyr.setLegendTextSize(0);
        mxyr.setAxisTitleTextSize(23);
        mxyr.setMarginsColor(Color.WHITE);
        // Uses the same blue as the line at alpha 135 of 255, so the grid is drawn partly
        // transparent.
        mxyr.setGridColor(Color.argb(135,50,180,250));
        mxyr.setShowGridX(true);
        return mxyr;
    }

    public static XYMultipleSeriesRenderer factory_Small_XYMultipleSeriesRenderer(String XTitle, String YTitle){
        int myblue = Color.rgb(50,180,250);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(myblue);
        renderer.setPointStyle(PointStyle.POINT);
        renderer.setLineWidth(3);

        XYMultipleSeriesRenderer mxyr = new XYMultipleSeriesRenderer();
        mxyr.addSeriesRenderer(renderer);
        mxyr.setXTitle(XTitle);
        mxyr.setYTitle(YTitle);
        mxyr.setXLabelsColor(Color.GRAY);
        mxyr.setYLabelsColor(0,Color.GRAY);
        mxyr.setAxesColor(Color.GRAY);
        mxyr.setLabelsTextSize(15);
        mxyr.setLegendTextSize(0);
        mxyr.setAxisTitleTextSize(15);
        mxyr.setMarginsColor(Color.WHITE);
        mxyr.setGridColor(Color.argb(20,50,180,250));
        mxyr.setShowGridX(true);
        return mxyr;
    }
}
