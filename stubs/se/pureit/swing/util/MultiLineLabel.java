/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a read-only label that wraps its text over lines.
 */
package se.pureit.swing.util;

import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {
    /** The width it wraps at before it is laid out. */
    private static final int WRAP_WIDTH = 300;

    public MultiLineLabel() {
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
    }

    /**
     * Wraps at its width, or at WRAP_WIDTH before it has one, so that a window packed before the
     * first layout has room for all its lines.
     */
    public Dimension getPreferredSize() {
        if (getWidth() == 0) {
            setSize(WRAP_WIDTH, Short.MAX_VALUE);
        }
        return super.getPreferredSize();
    }
}
