/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the text beside an axis. A y axis title is always drawn upright along
 * its axis, so rotation and placement are kept only.
 */
package com.klg.jclass.chart;

public class JCAxisTitle {
    String text;
    private int rotation;
    private int placement;

    public JCAxisTitle(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }
}
