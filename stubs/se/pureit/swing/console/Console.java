/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: one window with a text area that can receive a copy of System.out and
 * System.err.
 */
package se.pureit.swing.console;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Console extends JFrame {
    /** Output goes to standard out only. */
    public static final String STANDARD_OUT = "Standard Out";
    /** Output goes to standard out and to this window. */
    public static final String CONSOLE = "Console";

    private static Console console;
    private static final PrintStream stdout = System.out;
    private static final PrintStream stderr = System.err;

    private final JTextArea textArea = new JTextArea(25, 80);
    private String destination = STANDARD_OUT;

    private Console() {
        super("Console");
        textArea.setEditable(false);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        pack();
    }

    public static synchronized Console getConsole() {
        if (console == null) {
            console = new Console();
        }
        return console;
    }

    /**
     * @param destination CONSOLE copies System.out and System.err into the window; anything else
     *        (STANDARD_OUT) leaves them as they were at start
     */
    public void setOutputDestination(String destination) {
        this.destination = CONSOLE.equals(destination) ? CONSOLE : STANDARD_OUT;
        if (CONSOLE.equals(this.destination)) {
            System.setOut(new PrintStream(new Copy(stdout), true));
            System.setErr(new PrintStream(new Copy(stderr), true));
        } else {
            System.setOut(stdout);
            System.setErr(stderr);
        }
    }

    public String getOutputDestination() {
        return destination;
    }

    /** Writes to the original stream and, a line at a time, to the text area. */
    private class Copy extends OutputStream {
        private final PrintStream target;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Copy(PrintStream target) {
            this.target = target;
        }

        @Override
        public synchronized void write(int b) {
            target.write(b);
            line.write(b);
            if (b == '\n') {
                flush();
            }
        }

        @Override
        public synchronized void flush() {
            target.flush();
            final String text = line.toString();
            line.reset();
            if (!text.isEmpty()) {
                SwingUtilities.invokeLater(() -> textArea.append(text));
            }
        }
    }
}
