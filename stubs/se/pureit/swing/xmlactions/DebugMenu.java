/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a debug menu that prints the frame's component tree.
 */
package se.pureit.swing.xmlactions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DebugMenu extends JMenu {

    public DebugMenu(final Frame frame) {
        super("Debug");
        JMenuItem item = new JMenuItem("Print component tree");
        item.addActionListener(e -> print(frame, ""));
        item.setEnabled(frame != null);
        add(item);
    }

    private static void print(Component c, String indent) {
        System.out.println(indent + c.getClass().getName() + " " + c.getBounds());
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                print(child, indent + "  ");
            }
        }
    }
}
