/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the text beside an axis. A y axis title is always drawn upright along
 * its axis, so rotation and placement are not used.
 */
package com.klg.jclass.chart;

public class JCAxisTitle {
    String text;

    public JCAxisTitle(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRotation(int rotation) {
    }

    public void setPlacement(int placement) {
    }
}
