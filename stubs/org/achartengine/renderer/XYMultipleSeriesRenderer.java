// Replacement for the AChartEngine charting library, which no registry serves: the settings of a
// whole chart, and the drawing of a dataset with them as a line or bar chart.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int gridColor = Color.LTGRAY;
    private boolean showGridX;
    private int xLabels = 5;
    private float xLabelsAngle;
    private float barWidth = -1;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    /** These charts draw no legend, so its size changes nothing. */
    public void setLegendTextSize(float size) {
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /** One scale is drawn, so the scale index is not used. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setShowGridX(boolean showGridX) {
        this.showGridX = showGridX;
    }

    /** How many value labels the x axis gets; 0 leaves only the text labels. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setXLabelsAngle(float angle) {
        xLabelsAngle = angle;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /**
     * Draws the dataset into a width x height area: each series as a line, or as bars, within the
     * axis range (the set one, else the data's), with x labels formatted by timeFormat when it is
     * given. An empty dataset or an empty range draws titles and axes only.
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset, String timeFormat, boolean bars) {
        // In AChartEngine this renderer only holds settings, and the chart classes do the drawing;
        // in this stub the renderer draws the whole chart itself, from the dataset the chart view
        // passes in.
        XYSeries[] series = dataset.getSeries();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (XYSeries s : series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                minX = Math.min(minX, s.getX(i));
                maxX = Math.max(maxX, s.getX(i));
                minY = Math.min(minY, s.getY(i));
                maxY = Math.max(maxY, s.getY(i));
            }
        }
        if (!Double.isNaN(xAxisMin)) minX = xAxisMin;
        if (!Double.isNaN(xAxisMax)) maxX = xAxisMax;
        if (!Double.isNaN(yAxisMin)) minY = yAxisMin;
        if (!Double.isNaN(yAxisMax)) maxY = yAxisMax;
        if (minX == maxX) {
            minX -= 1;
            maxX += 1;
        }
        if (minY == maxY) {
            maxY += 1;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(marginsColor);
        float top = chartTitle.length() > 0 ? chartTitleTextSize * 2 : labelsTextSize;
        float left = labelsTextSize * 4 + axisTitleTextSize * 1.5f;
        float bottom = height - labelsTextSize * 2.5f - axisTitleTextSize * 1.5f;
        float right = width - labelsTextSize * 2;
        paint.setColor(backgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(axesColor);
        paint.setTextSize(chartTitleTextSize);
        canvas.drawText(chartTitle, width / 2f, chartTitleTextSize * 1.3f, paint);
        paint.setTextSize(axisTitleTextSize);
        canvas.drawText(xTitle, (left + right) / 2, height - axisTitleTextSize / 2, paint);
        canvas.save();
        canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2);
        canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2, paint);
        canvas.restore();
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        if (minX > maxX || minY > maxY) {
            return;
        }
        double scaleX = (right - left) / (maxX - minX);
        double scaleY = (bottom - top) / (maxY - minY);

        paint.setTextSize(labelsTextSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(yLabelsColor);
        // This stub always draws five y labels, evenly spaced from minY to maxY; AChartEngine's
        // renderer lets setYLabels choose that count, and this stub has no such setter.
        for (int i = 0; i <= 4; i++) {
            double value = minY + (maxY - minY) * i / 4;
            canvas.drawText(String.valueOf(Math.round(value * 10) / 10.0), left - 4, (float) (bottom - (value - minY) * scaleY), paint);
        }
        Map<Double, String> labels = new LinkedHashMap<Double, String>(xTextLabels);
        SimpleDateFormat format = timeFormat == null ? null : new SimpleDateFormat(timeFormat);
        for (int i = 0; i < xLabels; i++) {
            double x = minX + (maxX - minX) * i / Math.max(1, xLabels - 1);
            labels.put(x, format != null ? format.format(new Date((long) x)) : String.valueOf(Math.round(x)));
        }
        paint.setTextAlign(xLabelsAngle == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (Map.Entry<Double, String> label : labels.entrySet()) {
            float x = (float) (left + (label.getKey() - minX) * scaleX);
            if (x < left || x > right) {
                continue;
            }
            if (showGridX) {
                paint.setColor(gridColor);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xLabelsColor);
            canvas.save();
            canvas.rotate(xLabelsAngle, x, bottom + labelsTextSize * 1.2f);
            canvas.drawText(label.getValue(), x, bottom + labelsTextSize * 1.2f, paint);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int n = 0; n < series.length; n++) {
            XYSeriesRenderer renderer = renderers.get(Math.min(n, renderers.size() - 1));
            paint.setColor(renderer.color);
            paint.setStrokeWidth(renderer.lineWidth);
            Path line = new Path();
            for (int i = 0; i < series[n].getItemCount(); i++) {
                float x = (float) (left + (series[n].getX(i) - minX) * scaleX);
                float y = (float) (bottom - (series[n].getY(i) - minY) * scaleY);
                if (bars) {
                    float half = (barWidth > 0 ? barWidth : 10) / 2;
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - half, Math.min(y, bottom), x + half, bottom, paint);
                    continue;
                }
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                if (renderer.pointStyle == PointStyle.DIAMOND) {
                    float d = renderer.lineWidth * 2;
                    Path diamond = new Path();
                    diamond.moveTo(x, y - d);
                    diamond.lineTo(x + d, y);
                    diamond.lineTo(x, y + d);
                    diamond.lineTo(x - d, y);
                    diamond.close();
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(diamond, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();
    }
}
