/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a two-column form. Components are added alternately as label and control; the
 * labels take the width of the widest, the controls fill the rest of the row.
 */
package se.pureit.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class AlignLayout implements LayoutManager {
    private static final int HGAP = 5;
    private static final int VGAP = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        int labelWidth = 0;
        int controlWidth = 0;
        int height = 0;
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i += 2) {
            Dimension label = size(comps[i], preferred);
            Dimension control = i + 1 < comps.length ? size(comps[i + 1], preferred) : new Dimension();
            labelWidth = Math.max(labelWidth, label.width);
            controlWidth = Math.max(controlWidth, control.width);
            int row = Math.max(label.height, control.height);
            height += row > 0 ? row + VGAP : 0;
        }
        Insets in = parent.getInsets();
        return new Dimension(in.left + labelWidth + HGAP + controlWidth + in.right,
                in.top + Math.max(0, height - VGAP) + in.bottom);
    }

    private static Dimension size(Component c, boolean preferred) {
        return !c.isVisible() ? new Dimension() : preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    public void layoutContainer(Container parent) {
        Component[] comps = parent.getComponents();
        int labelWidth = 0;
        for (int i = 0; i < comps.length; i += 2) {
            labelWidth = Math.max(labelWidth, size(comps[i], true).width);
        }
        Insets in = parent.getInsets();
        int controlX = in.left + labelWidth + HGAP;
        int controlWidth = Math.max(0, parent.getWidth() - in.right - controlX);
        int y = in.top;
        for (int i = 0; i < comps.length; i += 2) {
            Dimension label = size(comps[i], true);
            Dimension control = i + 1 < comps.length ? size(comps[i + 1], true) : new Dimension();
            int row = Math.max(label.height, control.height);
            comps[i].setBounds(in.left, y + (row - label.height) / 2, labelWidth, label.height);
            if (i + 1 < comps.length) {
                comps[i + 1].setBounds(controlX, y + (row - control.height) / 2, controlWidth, control.height);
            }
            y += row > 0 ? row + VGAP : 0;
        }
    }
}
