/*
 * Shows a modal OK/Cancel dialog with a combo box of collector type names and turns the chosen
 * name into a collector model. The static ask method builds the panel and shows it through
 * JOptionPane. Only when OK is pressed does it read the combo box through getCollectorModel, which
 * passes the selected string to CollectorModelFactory.
 */
package com.brinoro.gui.monitor.dialogs;

import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.pureit.swing.layout.AlignLayout;

public class AskForCollector extends JPanel {
    private final JComboBox box;

    public static CollectorModel ask(Component parentComponent) {
        AskForCollector pane = new AskForCollector();
        String title = "Add Collector";
        Object[] options = {"OK", "Cancel"};

        int rc = JOptionPane.showOptionDialog(parentComponent, pane, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        // rc is the index of the pressed button. OK sits at index 0, which equals OK_OPTION;
        // Cancel (1) or closing the window (-1) makes the method return null, so callers must
        // check the result.
        if (rc == JOptionPane.OK_OPTION) {
            return pane.getCollectorModel();
        } else {
            return null;
        }
    }

    AskForCollector() {
        super(new AlignLayout());
        add(new JLabel("Collector Type:"));
        box = new JComboBox<>(CollectorModelFactory.getCollectors());
        add(box);
    }

    private CollectorModel getCollectorModel() {
        // The combo box was filled from CollectorModelFactory.getCollectors, so the selected item
        // is cast back to String and handed to the same factory.
        return CollectorModelFactory.createCollectorModel((String) box.getSelectedItem());
    }

    // ---- DEBUG
    public static void main(String[] args) {
        CollectorModel coll = AskForCollector.ask(null);
        System.out.println(coll);
    }

}
