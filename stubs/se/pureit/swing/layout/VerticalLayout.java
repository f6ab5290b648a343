/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: stacks the children top to bottom at their preferred heights.
 */
package se.pureit.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalLayout implements LayoutManager {
    /** alignment: children take the full width. */
    public static final int BOTH = 3;

    private final int vgap;
    private final int alignment;

    /**
     * @param vgap the gap between children
     * @param alignment BOTH stretches the children to the full width, else they keep their
     *        preferred width at the left
     * @param anchor where the stack starts; the stack always starts at the top
     */
    public VerticalLayout(int vgap, int alignment, int anchor) {
        this.vgap = vgap;
        this.alignment = alignment;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                width = Math.max(width, d.width);
                height += d.height + vgap;
            }
        }
        Insets in = parent.getInsets();
        return new Dimension(in.left + width + in.right, in.top + Math.max(0, height - vgap) + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                c.setBounds(in.left, y, alignment == BOTH ? width : Math.min(d.width, width), d.height);
                y += d.height + vgap;
            }
        }
    }
}
