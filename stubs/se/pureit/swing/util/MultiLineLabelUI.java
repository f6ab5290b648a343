/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a label UI that paints the text split on "\n".
 */
package se.pureit.swing.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

public class MultiLineLabelUI extends BasicLabelUI {

    @Override
    public Dimension getPreferredSize(JComponent c) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        String[] lines = lines(c);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        Insets in = c.getInsets();
        return new Dimension(width + in.left + in.right, lines.length * fm.getHeight() + in.top + in.bottom);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        FontMetrics fm = g.getFontMetrics(c.getFont());
        Insets in = c.getInsets();
        g.setFont(c.getFont());
        g.setColor(c.isEnabled() ? c.getForeground() : UIManager.getColor("Label.disabledForeground"));
        int y = in.top + fm.getAscent();
        for (String line : lines(c)) {
            g.drawString(line, in.left, y);
            y += fm.getHeight();
        }
    }

    private static String[] lines(JComponent c) {
        String text = ((JLabel) c).getText();
        return (text == null ? "" : text).split("\n");
    }
}
