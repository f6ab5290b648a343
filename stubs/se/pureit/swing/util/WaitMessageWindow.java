/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a shared "please wait" window.
 */
package se.pureit.swing.util;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class WaitMessageWindow extends JWindow {
    private static WaitMessageWindow instance;
    private final JLabel label = new JLabel();
    private final Timer timer;

    private WaitMessageWindow() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(15, 25, 15, 25)));
        panel.add(label, BorderLayout.CENTER);
        setContentPane(panel);
        setAlwaysOnTop(true);
        timer = new Timer(0, e -> setVisible(false));
        timer.setRepeats(false);
    }

    /**
     * Shows message centred on the screen; the window hides itself after seconds seconds.
     */
    public static void showMessage(String message, int seconds) {
        if (instance == null) {
            instance = new WaitMessageWindow();
        }
        instance.label.setText(message);
        instance.pack();
        instance.setLocationRelativeTo(null);
        instance.setVisible(true);
        instance.timer.setInitialDelay(seconds * 1000);
        instance.timer.restart();
    }

    /** @return the window, or null if no message was shown yet */
    public static WaitMessageWindow getInstance() {
        return instance;
    }
}
