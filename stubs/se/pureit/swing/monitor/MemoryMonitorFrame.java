/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a window that shows the heap usage, updated every second.
 */
package se.pureit.swing.monitor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MemoryMonitorFrame extends JFrame {
    private final JProgressBar bar = new JProgressBar();

    /** Shows itself at once. */
    public MemoryMonitorFrame() {
        super("Memory Monitor");
        bar.setStringPainted(true);
        bar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton gc = new JButton("Run garbage collector");
        gc.addActionListener(e -> {
            System.gc();
            update();
        });
        getContentPane().add(bar, BorderLayout.CENTER);
        getContentPane().add(gc, BorderLayout.SOUTH);
        final Timer timer = new Timer(1000, e -> update());
        bar.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                timer.start();
            }

            public void ancestorRemoved(AncestorEvent e) {
                timer.stop();
            }

            public void ancestorMoved(AncestorEvent e) {
            }
        });
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        update();
        setSize(360, 110);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void update() {
        Runtime rt = Runtime.getRuntime();
        long usedMB = (rt.totalMemory() - rt.freeMemory()) >> 20;
        long maxMB = rt.maxMemory() >> 20;
        bar.setMaximum((int) maxMB);
        bar.setValue((int) usedMB);
        bar.setString("Heap: " + usedMB + " MB used of " + (rt.totalMemory() >> 20) + " MB (max " + maxMB + " MB)");
    }
}
