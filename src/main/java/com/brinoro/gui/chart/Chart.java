/*
 * Builds the base chart used here: the look-and-feel label font's family at plain 10 point, a gray
 * chart and plot area, an etched bordered legend and no visible header. resetZoom puts both axes
 * back to automatic scaling, with the x axis minimum held at 0.
 */
package com.brinoro.gui.chart;

import com.ideit.jclass.chart.SimpleChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.PlotArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class Chart extends SimpleChart {

  protected static final Color GRAY_BG = grayBg;

  public Chart() {

    Font labelFont = UIManager.getFont("Label.font");
    this.setFont(new Font(labelFont.getFamily(), Font.PLAIN, 10));
    this.setBackground(getBackground());
    this.setForeground(Color.black);
    this.setAllowUserChanges(true);
    JCChartArea chartArea = this.getChartArea();
    chartArea.setFont(new Font(labelFont.getFamily(), Font.PLAIN, 10));
    chartArea.setBackground(GRAY_BG);
    chartArea.setOpaque(true);
    chartArea.setAxisBoundingBox(true);
    chartArea.setBorder(BorderFactory.createEtchedBorder());
    chartArea.setFastAction(true);
    this.setLayoutHints(
        this.getComponentArea(),
        new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE));
    // The chart area gets a hint at x 2, y 2. ChartScrollBarLayout reads this hint, and because
    // its x is not Integer.MAX_VALUE, a scrollbar placed by that layout starts at x 2.
    this.setLayoutHints(
        chartArea,
        new Rectangle(2, 2, Integer.MAX_VALUE, Integer.MAX_VALUE));
    PlotArea plotArea = chartArea.getPlotArea();
    plotArea.setBackground(GRAY_BG);
    JLabel header = (JLabel) this.getHeader();
    header.setVisible(false);
    this.getLegend().setVisible(true);
    this.getLegend().setBorder(BorderFactory.createEtchedBorder());
    this.getLegend().setAnchor(32);
    this.getLegend().setFont(new Font(labelFont.getFamily(), Font.PLAIN, 10));
  }

  public void resetZoom() {
    // reset x axis
    this.getXAxis().setMaxIsDefault(true);
    // Only the x maximum goes back to automatic, so a reset view always begins at 0.
    this.getXAxis().setMinIsDefault(false);
    this.getXAxis().setMin(0);
    this.getXAxis().setNumSpacingIsDefault(true);
    this.getXAxis().setTickSpacingIsDefault(true);
    this.getXAxis().setPrecisionIsDefault(true);
    // reset y axis
    this.getYAxis().setMinIsDefault(true);
    this.getYAxis().setMaxIsDefault(true);
  }
}
