/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the range, tick labels, grid and title of one axis. Tick spacing is always
 * chosen from the range and the precision, and the chart area decides the side an axis is drawn
 * on.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JCAxis {
    /** Annotation method that labels x as time of day: timeBase + x * timeUnit. */
    private static final int TIME_LABELS = 2;

    private JCAxisTitle title;
    private long timeUnit = 1000L;
    private int annotationMethod;
    private Date timeBase;
    boolean gridVisible;
    private final GridStyle gridStyle = new GridStyle();
    double min;
    double max = 1;
    private boolean minIsDefault = true;
    private boolean maxIsDefault = true;
    /** Decimal places of the labels; -1 takes them from the tick spacing. */
    private int precision = -1;
    private int maxPrecision = -1;
    private double step = 1;

    public void setTitle(JCAxisTitle title) {
        this.title = title;
    }

    /** @return the title text, or null when there is none to draw */
    String getTitleText() {
        return title == null || title.text == null || title.text.isEmpty() ? null : title.text;
    }

    /** @param timeUnit milliseconds per data unit for time labels */
    public void setTimeUnit(long timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setAnnotationMethod(int annotationMethod) {
        this.annotationMethod = annotationMethod;
    }

    public void setPlacement(int placement) {
    }

    public void setVertical(boolean vertical) {
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    public GridStyle getGridStyle() {
        return gridStyle;
    }

    public void setTimeBase(Date timeBase) {
        this.timeBase = timeBase;
    }

    public Date getTimeBase() {
        return timeBase;
    }

    /** Fixes the minimum. */
    public void setMin(double min) {
        this.min = min;
        minIsDefault = false;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /** @param isDefault true takes the minimum from the data */
    public void setMinIsDefault(boolean isDefault) {
        minIsDefault = isDefault;
    }

    /** @param isDefault true takes the maximum from the data */
    public void setMaxIsDefault(boolean isDefault) {
        maxIsDefault = isDefault;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setMaxPrecision(int maxPrecision) {
        this.maxPrecision = maxPrecision;
    }

    public void setPrecisionIsDefault(boolean isDefault) {
        if (isDefault) {
            precision = -1;
        }
    }

    public void setNumSpacingIsDefault(boolean isDefault) {
    }

    public void setTickSpacingIsDefault(boolean isDefault) {
    }

    /**
     * Sets the range from the data bounds lo..hi (lo > hi when there is no data), keeping the
     * fixed bounds, with a round tick spacing that gives at most about the given number of ticks.
     */
    void fit(double lo, double hi, int ticks) {
        if (lo > hi) {
            lo = 0;
            hi = 1;
        }
        if (!minIsDefault) {
            lo = min;
        }
        if (!maxIsDefault) {
            hi = max;
        }
        if (hi <= lo) {
            hi = lo + 1;
        }
        double raw = (hi - lo) / ticks;
        double unit = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / unit;
        step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * unit;
        // ticks fall on steps that the labels' decimal places can show
        int digits = precision >= 0 && maxPrecision >= 0 ? Math.min(precision, maxPrecision)
            : Math.max(precision, maxPrecision);
        if (digits >= 0) {
            step = Math.max(step, Math.pow(10, -digits));
        }
        // and time labels show whole seconds
        if (annotationMethod == TIME_LABELS) {
            step = Math.max(step, 1000.0 / timeUnit);
        }
        min = minIsDefault ? Math.floor(lo / step) * step : lo;
        max = maxIsDefault ? Math.ceil(hi / step) * step : hi;
    }

    /** @return the tick values inside the range */
    double[] ticks() {
        long first = (long) Math.ceil(min / step - 1e-9);
        long last = (long) Math.floor(max / step + 1e-9);
        double[] ticks = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (first + i) * step;
        }
        return ticks;
    }

    String label(double value) {
        if (annotationMethod == TIME_LABELS) {
            long base = timeBase == null ? 0 : timeBase.getTime();
            return new SimpleDateFormat("HH:mm:ss").format(new Date(base + Math.round(value * timeUnit)));
        }
        int digits = precision >= 0 ? precision : Math.max(0, (int) Math.ceil(-Math.log10(step)));
        if (maxPrecision >= 0) {
            digits = Math.min(digits, maxPrecision);
        }
        return String.format("%." + digits + "f", value);
    }

    /** Grid settings of an axis. */
    public static class GridStyle {
        private final LineStyle lineStyle = new LineStyle();

        public LineStyle getLineStyle() {
            return lineStyle;
        }
    }

    /** Line settings; only the colour is used. */
    public static class LineStyle {
        Color color = Color.gray;

        public void setColor(Color color) {
            this.color = color;
        }
    }
}
