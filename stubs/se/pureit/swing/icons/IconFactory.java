/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: loads images from classpath resources.
 */
package se.pureit.swing.icons;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class IconFactory {
    private static final IconFactory instance = new IconFactory();

    public static IconFactory getInstance() {
        return instance;
    }

    /**
     * @param path the absolute classpath path of the image
     * @return the image (animated GIFs keep their frames), or null if there is no such resource
     */
    public Image getImage(String path) {
        URL url = IconFactory.class.getResource(path);
        return url == null ? null : Toolkit.getDefaultToolkit().createImage(url);
    }
}
