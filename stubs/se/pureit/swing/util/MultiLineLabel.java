/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a read-only label that wraps its text over lines.
 */
package se.pureit.swing.util;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {

    public MultiLineLabel() {
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
    }
}
