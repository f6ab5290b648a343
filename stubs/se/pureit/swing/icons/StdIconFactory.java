/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: every icon name gets a blank placeholder icon of the asked size.
 */
package se.pureit.swing.icons;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class StdIconFactory {
    private static final Map<String, ImageIcon> icons = new HashMap<>();

    private StdIconFactory() {
    }

    /** @return the small (size 1) icon */
    public static Icon getIconFromCollection(String name) {
        return getIconFromCollection(name, 1);
    }

    /**
     * @param size 1 small (16 pixels), 2 large (32 pixels)
     */
    public static synchronized Icon getIconFromCollection(String name, int size) {
        int pixels = size == 2 ? 32 : 16;
        return icons.computeIfAbsent(name + "/" + pixels,
                k -> new ImageIcon(new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB), name));
    }

    public static Icon getIcon(String name) {
        return getIconFromCollection(name, 1);
    }

    /** The placeholder icons are the same for every collection. */
    public static void setIconCollection(String collection) {
    }

    /** The placeholder icons are read from no file. */
    public static void setIconFile(String file) {
    }
}
