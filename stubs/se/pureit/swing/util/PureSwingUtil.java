/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: window placement, tree expansion and component helpers.
 */
package se.pureit.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class PureSwingUtil {

    private PureSwingUtil() {
    }

    public static void centerWindowOnScreen(Window w) {
        w.setLocationRelativeTo(null);
    }

    /** Centres w on owner, or on the screen when owner is null. */
    public static void centerWindowOnWindow(Window w, Window owner) {
        w.setLocationRelativeTo(owner);
    }

    /**
     * @return the frame c is in (following dialog owners), or null
     */
    public static Frame getFrame(Component c) {
        Window w = c == null || c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        while (w != null && !(w instanceof Frame)) {
            w = w.getOwner();
        }
        return (Frame) w;
    }

    /** A tabbed pane whose content area has no border insets. */
    public static JTabbedPane createNoBorderTabbedPane(int placement) {
        return new JTabbedPane(placement) {
            @Override
            public void updateUI() {
                UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
                super.updateUI();
                UIManager.put("TabbedPane.contentBorderInsets", null);
            }
        };
    }

    /** Expands node and every node below it. */
    public static void expandTree(JTree tree, DefaultMutableTreeNode node) {
        expandTree(tree, node, Integer.MAX_VALUE);
    }

    /** Expands node and the nodes below it down to levels levels (1: node only). */
    public static void expandTree(JTree tree, DefaultMutableTreeNode node, int levels) {
        Enumeration<?> e = node.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getLevel() - node.getLevel() >= levels) {
                break;
            }
            if (!n.isLeaf()) {
                tree.expandPath(new TreePath(n.getPath()));
            }
        }
    }

    /** @return the number of nodes below node */
    public static int getAllChildCount(DefaultMutableTreeNode node) {
        int count = 0;
        for (Enumeration<?> e = node.breadthFirstEnumeration(); e.hasMoreElements(); e.nextElement()) {
            count++;
        }
        return count - 1;
    }

    /** A label that paints its text antialiased. */
    public static JLabel createAALabel() {
        return new JLabel() {
            @Override
            protected void paintComponent(Graphics g) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };
    }

    public static void disableComponents(Container c) {
        setEnabled(c, false);
    }

    public static void enableComponents(Container c) {
        setEnabled(c, true);
    }

    private static void setEnabled(Container c, boolean enabled) {
        for (Component child : c.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof Container) {
                setEnabled((Container) child, enabled);
            }
        }
    }

    /** Shows the wait cursor on the window of c. */
    public static void setBusy(Component c) {
        windowOf(c).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void setReady(Component c) {
        windowOf(c).setCursor(Cursor.getDefaultCursor());
    }

    private static Component windowOf(Component c) {
        Window w = SwingUtilities.getWindowAncestor(c);
        return w != null ? w : c;
    }

    /**
     * @return the text being edited if the box is editable, else the selected item's text (null
     *         when none)
     */
    public static String getJComboBoxValue(JComboBox combo) {
        Object value = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        return value == null ? null : value.toString();
    }
}
