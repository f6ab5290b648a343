/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: an icon that keeps an animated image moving inside a tree, list or table.
 */
package se.pureit.swing.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AnimatedIcon implements Icon {
    private final ImageIcon icon;

    public AnimatedIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        return icon.getIconHeight();
    }

    /** Repaints the component that shows the renderer (not the renderer) on each new frame. */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Component target = c.getParent() instanceof CellRendererPane ? c.getParent().getParent() : c;
        ImageObserver observer = (img, flags, ix, iy, w, h) -> {
            if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0 && target != null) {
                target.repaint();
            }
            return (flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
        };
        g.drawImage(icon.getImage(), x, y, observer);
    }
}
