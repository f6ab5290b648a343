/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: paints the axes box, one polyline per plot series and bars for bar views,
 * scaled to the data it reads from the views' sources at paint time. The first y axis is drawn on
 * the left, the second on the right.
 */
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Each paint reads every series from the views' sources, fits each y axis (whose range always
 * includes 0), lays out the plot rectangle and then fits the x axis. The y axes are fitted first
 * because the layout measures their tick labels, and the x axis comes after because its tick count
 * depends on the plot width. It then draws grid, frame, lines broken at holes, bar clusters and
 * the labels. The plot rectangle is kept for getPlotRect until the next paint.
 */
public class JCChartArea extends JComponent {
    private static final int PAD = 4;
    private static final int TICK = 4;

    private final JCChart chart;
    private final PlotArea plotArea = new PlotArea();
    private final JCAxis xAxis = new JCAxis();
    private final JCAxis[] yAxes = {new JCAxis(), null};
    private boolean axisBoundingBox;
    private Rectangle plot = new Rectangle();

    /** The values of one series as read for one paint. */
    private record Series(ChartDataView view, double[] x, double[] y, Color color) {
    }

    JCChartArea(JCChart chart) {
        this.chart = chart;
        setPreferredSize(new Dimension(400, 250));
    }

    public void setAxisBoundingBox(boolean axisBoundingBox) {
        this.axisBoundingBox = axisBoundingBox;
    }

    /**
     * Ignored in this stub, which always draws the whole chart. In JClass Chart, fast action skips
     * axis annotations and grid lines while the user drags the chart.
     */
    public void setFastAction(boolean fastAction) {
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    JCAxis getXAxis() {
        return xAxis;
    }

    /** @param index 0 for the left y axis, 1 for the right one */
    public JCAxis getYAxis(int index) {
        return yAxes[index];
    }

    /** @param axis the axis, or null to remove it */
    public void setYAxis(int index, JCAxis axis) {
        yAxes[index] = axis;
    }

    public Rectangle getChartAreaRect() {
        return getBounds();
    }

    /** @return the plot bounds of the last paint, in this component's coordinates */
    public Rectangle getPlotRect() {
        return new Rectangle(plot);
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        List<Series> series = readSeries();
        boolean bars = chart.getDataView(0).chartType == ChartDataView.BAR;
        for (JCAxis y : yAxes) {
            if (y != null) {
                fit(y, series, false, getHeight() / 50);
            }
        }
        plot = layoutPlot(fm);
        fit(xAxis, series, true, plot.width / 90);

        if (plotArea.background != null) {
            g.setColor(plotArea.background);
            g.fill(plot);
        }
        for (JCAxis y : yAxes) {
            if (y != null && y.gridVisible) {
                g.setColor(y.getGridStyle().getLineStyle().color);
                for (double t : y.ticks()) {
                    int py = (int) py(y, t);
                    g.drawLine(plot.x, py, plot.x + plot.width, py);
                }
            }
        }
        g.setColor(getForeground());
        if (axisBoundingBox) {
            g.drawRect(plot.x, plot.y, plot.width, plot.height);
        } else {
            g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
            g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
        }
        // lines and symbols at the ends of the axes are drawn whole, over the frame
        Graphics2D inner = (Graphics2D) g.create();
        inner.clip(new Rectangle(plot.x - 3, plot.y - 3, plot.width + 6, plot.height + 6));
        inner.setStroke(new BasicStroke(1.5f));
        List<Series> barSeries = new ArrayList<>();
        for (Series s : series) {
            if (s.view.chartType == ChartDataView.BAR) {
                barSeries.add(s);
            } else {
                drawLine(inner, s);
            }
        }
        drawBars(inner, barSeries);
        inner.dispose();

        drawYAxis(g, fm, yAxes[0], false);
        if (yAxes[1] != null) {
            drawYAxis(g, fm, yAxes[1], true);
        }
        int base = plot.y + plot.height + TICK;
        if (!bars) {
            for (double t : xAxis.ticks()) {
                int px = (int) px(xAxis, t);
                String label = xAxis.label(t);
                g.drawLine(px, plot.y + plot.height, px, base);
                g.drawString(label, px - fm.stringWidth(label) / 2, base + fm.getAscent());
            }
        }
        String title = xAxis.getTitleText();
        if (title != null) {
            g.drawString(title, plot.x + (plot.width - fm.stringWidth(title)) / 2,
                base + fm.getHeight() + fm.getAscent());
        }
        g.dispose();
    }

    /** Reads every series of every view; each series takes the next palette colour. */
    private List<Series> readSeries() {
        List<Series> list = new ArrayList<>();
        int n = 0;
        for (ChartDataView view : chart.views.values()) {
            if (view.model == null) {
                continue;
            }
            for (int i = 0; i < view.model.getNumSeries(); i++) {
                double[] x = view.model.getXSeries(i);
                double[] y = view.model.getYSeries(i);
                Color color = JCStyle.color(n++);
                if (x != null && y != null) {
                    list.add(new Series(view, x, y, color));
                }
            }
        }
        return list;
    }

    /** Fits an axis to the series drawn against it; y ranges always include 0. */
    private static void fit(JCAxis axis, List<Series> series, boolean x, int ticks) {
        double lo = x ? Double.MAX_VALUE : 0;
        double hi = x ? -Double.MAX_VALUE : 0;
        for (Series s : series) {
            if ((x ? s.view.xAxis : s.view.yAxis) != axis) {
                continue;
            }
            for (int i = 0; i < Math.min(s.x.length, s.y.length); i++) {
                if (!ChartDataView.isHole(s.y[i])) {
                    double v = x ? s.x[i] : s.y[i];
                    lo = Math.min(lo, v);
                    hi = Math.max(hi, v);
                }
            }
        }
        axis.fit(lo, hi, Math.max(2, ticks));
    }

    private Rectangle layoutPlot(FontMetrics fm) {
        Insets in = getInsets();
        // the x labels, centred on their ticks, reach half a time label past the ends
        int half = fm.stringWidth("00:00:00") / 2;
        int left = in.left + PAD + Math.max(sideWidth(yAxes[0], fm), half);
        int right = in.right + PAD + Math.max(yAxes[1] != null ? sideWidth(yAxes[1], fm) : 0, half);
        int top = in.top + PAD + fm.getHeight() / 2;
        int bottom = in.bottom + PAD + TICK + fm.getHeight()
            + (xAxis.getTitleText() != null ? fm.getHeight() : 0);
        return new Rectangle(left, top, Math.max(1, getWidth() - left - right),
            Math.max(1, getHeight() - top - bottom));
    }

    /** @return the width of a y axis's ticks, labels and title */
    private static int sideWidth(JCAxis axis, FontMetrics fm) {
        int width = 0;
        for (double t : axis.ticks()) {
            width = Math.max(width, fm.stringWidth(axis.label(t)));
        }
        return TICK + 2 + width + (axis.getTitleText() != null ? PAD + fm.getHeight() : 0);
    }

    private double px(JCAxis axis, double x) {
        return plot.x + (x - axis.min) / (axis.max - axis.min) * plot.width;
    }

    private double py(JCAxis axis, double y) {
        return plot.y + plot.height - (y - axis.min) / (axis.max - axis.min) * plot.height;
    }

    private void drawYAxis(Graphics2D g, FontMetrics fm, JCAxis axis, boolean right) {
        int x0 = right ? plot.x + plot.width : plot.x;
        int width = 0;
        for (double t : axis.ticks()) {
            int y = (int) py(axis, t);
            String label = axis.label(t);
            int w = fm.stringWidth(label);
            width = Math.max(width, w);
            g.drawLine(x0, y, right ? x0 + TICK : x0 - TICK, y);
            g.drawString(label, right ? x0 + TICK + 2 : x0 - TICK - 2 - w,
                y + (fm.getAscent() - fm.getDescent()) / 2);
        }
        String title = axis.getTitleText();
        if (title != null) {
            // drawn reading upwards; the glyphs lie left of the baseline
            int baseline = right ? x0 + TICK + 2 + width + PAD + fm.getAscent()
                : x0 - TICK - 2 - width - PAD;
            Graphics2D r = (Graphics2D) g.create();
            r.translate(baseline, plot.y + plot.height / 2);
            r.rotate(-Math.PI / 2);
            r.drawString(title, -fm.stringWidth(title) / 2, 0);
            r.dispose();
        }
    }

    private void drawLine(Graphics2D g, Series s) {
        g.setColor(s.color);
        Path2D path = new Path2D.Double();
        boolean pen = false;
        for (int i = 0; i < Math.min(s.x.length, s.y.length); i++) {
            if (ChartDataView.isHole(s.y[i])) {
                pen = false;
                continue;
            }
            double x = px(s.view.xAxis, s.x[i]);
            double y = py(s.view.yAxis, s.y[i]);
            if (pen) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
            }
            // a point with no line to a neighbour is drawn as a symbol
            boolean alone = !pen
                && (i + 1 >= Math.min(s.x.length, s.y.length) || ChartDataView.isHole(s.y[i + 1]));
            pen = true;
            if (chart.symbolsVisible || alone) {
                g.fill(new Rectangle2D.Double(x - 2, y - 2, 5, 5));
            }
        }
        g.draw(path);
    }

    /** Point i of every bar series is drawn in cluster i, one bar per series. */
    private void drawBars(Graphics2D g, List<Series> bars) {
        int points = 0;
        for (Series s : bars) {
            points = Math.max(points, s.y.length);
        }
        if (points == 0) {
            return;
        }
        double cluster = plot.width / (double) points;
        double width = cluster * 0.8 / bars.size();
        for (int k = 0; k < bars.size(); k++) {
            Series s = bars.get(k);
            double gap = Math.max(0, -s.view.getBarFormat().clusterOverlap) * width / 100;
            g.setColor(s.color);
            for (int i = 0; i < s.y.length; i++) {
                if (ChartDataView.isHole(s.y[i])) {
                    continue;
                }
                double y0 = py(s.view.yAxis, 0);
                double y1 = py(s.view.yAxis, s.y[i]);
                Rectangle2D bar = new Rectangle2D.Double(plot.x + cluster * (i + 0.1) + width * k,
                    Math.min(y0, y1), width - gap, Math.abs(y1 - y0));
                if (chart.barsFilled) {
                    g.fill(bar);
                } else {
                    g.draw(bar);
                }
            }
        }
    }
}
