/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a panel showing a centred message.
 */
package se.pureit.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BackgroundPanel extends JPanel {
    private final JLabel label = new JLabel("", SwingConstants.CENTER);

    public BackgroundPanel() {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    public void setLabel(String text, Color color) {
        label.setText(text);
        label.setForeground(color);
    }
}
