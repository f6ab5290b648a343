/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: grays out a component and shows the wait cursor over it until disposed.
 */
package se.pureit.swing.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class WaitIndicator {
    private JRootPane rootPane;
    private Component oldGlassPane;

    /**
     * Covers comp (a window or a component inside one) at once.
     */
    public WaitIndicator(final Component comp) {
        rootPane = comp instanceof RootPaneContainer ? ((RootPaneContainer) comp).getRootPane()
                : SwingUtilities.getRootPane(comp);
        if (rootPane == null) {
            return;
        }
        oldGlassPane = rootPane.getGlassPane();
        JComponent glass = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                Rectangle r = comp instanceof RootPaneContainer ? getBounds()
                        : SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), this);
                g.setColor(new Color(128, 128, 128, 96));
                g.fillRect(r.x, r.y, r.width, r.height);
            }
        };
        // A mouse listener makes the glass pane take the clicks meant for the covered window.
        glass.addMouseListener(new MouseAdapter() {
        });
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        rootPane.setGlassPane(glass);
        glass.setVisible(true);
    }

    /** Removes the gray-out. */
    public void dispose() {
        if (rootPane != null) {
            rootPane.setGlassPane(oldGlassPane);
            oldGlassPane.setVisible(false);
            rootPane.repaint();
            rootPane = null;
        }
    }
}
