/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: chooses one of the installed looks and feels (by class name) and applies it.
 */
package se.pureit.swing.plaf;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LFPanel extends JPanel {
    private final UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
    private final JComboBox<String> choices = new JComboBox<>();

    /**
     * @param frame the window updated when the look and feel changes
     */
    public LFPanel(final Window frame) {
        super(new FlowLayout(FlowLayout.LEFT));
        for (UIManager.LookAndFeelInfo info : infos) {
            choices.addItem(info.getName());
        }
        setLookAndFeel(UIManager.getLookAndFeel().getClass().getName());
        choices.addActionListener(e -> apply(frame));
        add(choices);
    }

    /** Selects the look and feel with the class name; an unknown one leaves the choice. */
    public void setLookAndFeel(String className) {
        for (UIManager.LookAndFeelInfo info : infos) {
            if (info.getClassName().equals(className)) {
                choices.setSelectedItem(info.getName());
            }
        }
    }

    /** @return the class name of the chosen look and feel */
    public String getLookAndFeel() {
        return infos[choices.getSelectedIndex()].getClassName();
    }

    private void apply(Window frame) {
        if (!getLookAndFeel().equals(UIManager.getLookAndFeel().getClass().getName())) {
            try {
                UIManager.setLookAndFeel(getLookAndFeel());
            } catch (Exception ex) {
                System.err.println("Cannot set look and feel " + getLookAndFeel() + ": " + ex);
                return;
            }
            if (frame != null) {
                SwingUtilities.updateComponentTreeUI(frame);
            }
            SwingUtilities.updateComponentTreeUI(SwingUtilities.getWindowAncestor(this) != null
                    ? SwingUtilities.getWindowAncestor(this) : this);
        }
    }
}
