/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: updates a component tree when the look and feel changes.
 */
package se.pureit.swing.plaf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class UISwitchListener implements PropertyChangeListener {
    private final JComponent component;

    public UISwitchListener(JComponent component) {
        this.component = component;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("lookAndFeel".equals(e.getPropertyName())) {
            SwingUtilities.updateComponentTreeUI(component);
        }
    }
}
