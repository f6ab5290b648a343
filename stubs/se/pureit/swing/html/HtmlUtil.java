/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: opens a URL in a browser.
 */
package se.pureit.swing.html;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public final class HtmlUtil {

    private HtmlUtil() {
    }

    /**
     * Opens url with the browser command browserExec, or with the desktop's browser when
     * browserExec is empty. A failure is shown in a dialog over parent (may be null).
     */
    public static void showURL(Component parent, String url, String browserExec) {
        try {
            if (browserExec == null || browserExec.trim().isEmpty()) {
                Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
            } else {
                new ProcessBuilder(browserExec, url).start();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parent, "Cannot show " + url + ":\n" + ex, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
