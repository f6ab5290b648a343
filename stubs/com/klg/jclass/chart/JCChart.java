/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: a component holding the data views, a header label above the chart area
 * and a legend on its right. Layout hints are kept only; the stand-in has no mouse actions and
 * allows no user changes.
 */
package com.klg.jclass.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JCChart extends JComponent {
    /** The data views by index; view 0 always exists. */
    protected final Map<Integer, ChartDataView> views = new TreeMap<>();
    protected boolean symbolsVisible;
    protected boolean barsFilled = true;
    private final JCChartArea chartArea = new JCChartArea(this);
    private final JLabel header = new JLabel("", SwingConstants.CENTER);
    private final Legend legend = new Legend(this);
    private final Map<Component, Rectangle> layoutHints = new HashMap<>();
    private boolean batched;

    public JCChart() {
        setLayout(new BorderLayout());
        setOpaque(true);
        add(header, BorderLayout.NORTH);
        add(chartArea, BorderLayout.CENTER);
        add(legend, BorderLayout.EAST);
        addDataView(0);
    }

    /** @return the view, or null if it was never added */
    public ChartDataView getDataView(int index) {
        return views.get(index);
    }

    public ChartDataView addDataView(int index) {
        ChartDataView view = new ChartDataView(this);
        views.put(index, view);
        return view;
    }

    public void removeDataView(int index) {
        views.remove(index).detach();
        dataChanged();
    }

    public JCChartArea getChartArea() {
        return chartArea;
    }

    /** @return the header, a JLabel */
    public JComponent getHeader() {
        return header;
    }

    public Legend getLegend() {
        return legend;
    }

    /** @return the component holding header, chart area and legend: the chart itself here */
    public Component getComponentArea() {
        return this;
    }

    public void setLayoutHints(Component component, Rectangle hints) {
        layoutHints.put(component, hints);
    }

    /** @return the hints set for the component, or null */
    public Rectangle getLayoutHints(Component component) {
        return layoutHints.get(component);
    }

    public void setTrigger(int index, EventTrigger trigger) {
    }

    public void setAllowUserChanges(boolean allowUserChanges) {
    }

    /** true defers repainting on data changes; false repaints once. */
    public void setBatched(boolean batched) {
        this.batched = batched;
        if (!batched) {
            legend.revalidate();
            repaint();
        }
    }

    void dataChanged() {
        if (!batched) {
            setBatched(false);
        }
    }

    /**
     * Paints the chart at its current size (its preferred size if it has none yet) into an image.
     * The chart is laid out first, so this works when it is not on screen.
     */
    public Image snapshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            setSize(getPreferredSize());
        }
        layoutTree(this);
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        printAll(g);
        g.dispose();
        return image;
    }

    private static void layoutTree(Container container) {
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                layoutTree((Container) child);
            }
        }
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
