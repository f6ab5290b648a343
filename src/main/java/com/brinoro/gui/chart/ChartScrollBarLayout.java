/*
 * Places one scrollbar in its container so that its left edge and width line up with a Chart's
 * chart area, at the container's top inset. The preferred and minimum size is only the insets plus
 * the scrollbar's preferred height, which leaves the width to the parent.
 */
package com.brinoro.gui.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JScrollBar;

/*
 *  Lays out a scrollbar aligned with the chart area
 *  of a chart.
 */
class ChartScrollBarLayout implements LayoutManager {
  
  private Chart chart;
  /**
   * Set by addLayoutComponent and null until then. While it is null, layout does nothing and the
   * size covers only the insets.
   */
  private JScrollBar scrollbar;

  ChartScrollBarLayout(Chart chart) {
    this.chart = chart;
  }

  // the added component is taken as the scrollbar
  public void addLayoutComponent(String name, Component comp) {
    scrollbar = (JScrollBar) comp;
  }
  
  public void removeLayoutComponent(Component comp) {
    // nothing
  }
  
  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = insets.left + insets.right;
    // Example: insets of 1 on each side and a scrollbar that prefers 17 pixels give a size of 2 by
    // 19.
    int height = insets.top + insets.bottom ;
    if (scrollbar != null) {
      height += scrollbar.getPreferredSize().height;
    }
    return new Dimension(width, height);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }
  
  public void layoutContainer(Container parent) {
    if (scrollbar == null) {
      return;
    }
    Insets insets = parent.getInsets();
    Rectangle chartAreaRect = getChartAreaRect();
    Rectangle scrollbarRect = new Rectangle(
      chartAreaRect.x, // x
      insets.top, // y
      chartAreaRect.width, // width
      scrollbar.getPreferredSize().height); // height
    scrollbar.setBounds(scrollbarRect);
  }
  
  private Rectangle getChartAreaRect() {
    Rectangle chartAreaRect = chart.getChartArea().getChartAreaRect();
    Rectangle plotRect = chart.getChartArea().getPlotRect();
    Rectangle hint = chart.getLayoutHints(chart.getChartArea());
    // A hint x of Integer.MAX_VALUE means the position is not fixed, so the plot rectangle's x is
    // used instead. With the hint from Chart's constructor, x becomes 2.
    if (hint != null && hint.x != Integer.MAX_VALUE) {
      chartAreaRect.x = hint.x;
    } else {
      chartAreaRect.x = plotRect.x;
    }
    return chartAreaRect;
  }
}
