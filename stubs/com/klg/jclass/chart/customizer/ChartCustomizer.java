/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the library's property editor is not rebuilt; launching shows a plain
 * dialog over the chart.
 */
package com.klg.jclass.chart.customizer;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ChartCustomizer {
    private Object object;

    /** @param object the chart to edit */
    public void setObject(Object object) {
        this.object = object;
    }

    public void launch() {
        JOptionPane.showMessageDialog((Component) object,
            "No advanced settings are available for this chart.", "Chart Customizer",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
