/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: chooses where the console's output goes.
 */
package se.pureit.swing.console;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConsoleControlPanel extends JPanel {
    private final JComboBox<String> destinations =
            new JComboBox<>(new String[] {Console.STANDARD_OUT, Console.CONSOLE});

    /** A choice made here is applied to the console at once. */
    public ConsoleControlPanel(final Console console) {
        super(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel("Output destination:"));
        add(destinations);
        destinations.addActionListener(e -> console.setOutputDestination(getOutputDestination()));
    }

    /** Selects the destination; an unknown one selects STANDARD_OUT. */
    public void setOutputDestination(String destination) {
        destinations.setSelectedItem(Console.CONSOLE.equals(destination) ? Console.CONSOLE : Console.STANDARD_OUT);
    }

    public String getOutputDestination() {
        return (String) destinations.getSelectedItem();
    }
}
