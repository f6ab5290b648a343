/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a dialog that steps through registered pages with Back, Next/Finish and
 * Cancel buttons.
 */
package se.pureit.swing.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class Wizard {
    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;

    /** Button texts; read each time the buttons are refreshed. */
    protected static String DEFAULT_NEXT_BUTTON_TEXT = "Next >";
    protected static String DEFAULT_BACK_BUTTON_TEXT = "< Back";
    protected static String DEFAULT_FINISH_BUTTON_TEXT = "Finish";

    private final JDialog dialog;
    private final JPanel cards = new JPanel(new CardLayout());
    private final JButton backButton = new JButton();
    private final JButton nextButton = new JButton();
    private final Map<Object, WizardPanelDescriptor> panels = new HashMap<>();
    private WizardPanelDescriptor current;
    private int returnCode = CANCEL_RETURN_CODE;

    /** @param owner the owner of the dialog, may be null */
    public Wizard(Frame owner) {
        dialog = new JDialog(owner);
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        backButton.addActionListener(e -> setCurrentPanel(current.getBackPanelDescriptor()));
        nextButton.addActionListener(e -> next());
        cancelButton.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttons, BorderLayout.CENTER);
        dialog.getContentPane().add(cards, BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void registerWizardPanel(Object id, WizardPanelDescriptor descriptor) {
        panels.put(id, descriptor);
        cards.add(descriptor.panel, String.valueOf(id));
    }

    /** Shows the page with the id. */
    public void setCurrentPanel(Object id) {
        current = panels.get(id);
        current.aboutToDisplayPanel();
        ((CardLayout) cards.getLayout()).show(cards, String.valueOf(id));
        backButton.setText(DEFAULT_BACK_BUTTON_TEXT);
        backButton.setEnabled(current.getBackPanelDescriptor() != null);
        boolean last = current.getNextPanelDescriptor() == WizardPanelDescriptor.FINISH;
        nextButton.setText(last ? DEFAULT_FINISH_BUTTON_TEXT : DEFAULT_NEXT_BUTTON_TEXT);
        nextButton.setEnabled(last || current.getNextPanelDescriptor() != null);
    }

    /** @return FINISH_RETURN_CODE or CANCEL_RETURN_CODE, by how the wizard was closed */
    public int getReturnCode() {
        return returnCode;
    }

    private void next() {
        Object next = current.getNextPanelDescriptor();
        if (next == WizardPanelDescriptor.FINISH) {
            returnCode = FINISH_RETURN_CODE;
            if (current.finishButtonPressed()) {
                dialog.setVisible(false);
            }
        } else if (current.aboutToHidePanel()) {
            setCurrentPanel(next);
        }
    }

    private void cancel() {
        if (current == null || current.cancelButtonPressed()) {
            returnCode = CANCEL_RETURN_CODE;
            dialog.setVisible(false);
        }
    }
}
