/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: saves the expanded (and optionally selected) paths of a tree and applies them
 * again after the nodes have been rebuilt.
 */
package se.pureit.swing.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JTreeStateHandler {
    private final JTree tree;
    private final boolean withSelection;
    private final List<Object[]> expanded = new ArrayList<>();
    private final List<Object[]> selected = new ArrayList<>();

    public JTreeStateHandler(JTree tree, boolean withSelection) {
        this.tree = tree;
        this.withSelection = withSelection;
    }

    public void save() {
        expanded.clear();
        selected.clear();
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }
        Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
        while (e != null && e.hasMoreElements()) {
            expanded.add(e.nextElement().getPath());
        }
        TreePath[] sel = tree.getSelectionPaths();
        if (withSelection && sel != null) {
            for (TreePath p : sel) {
                selected.add(p.getPath());
            }
        }
    }

    /** Restores the saved state, matching nodes by their text. */
    public void restore() {
        restore(false);
    }

    /** Restores the saved state, matching nodes by their user objects. */
    public void restoreByUserObject() {
        restore(true);
    }

    private void restore(boolean byUserObject) {
        for (Object[] p : expanded) {
            TreePath path = find(p, byUserObject);
            if (path != null) {
                tree.expandPath(path);
            }
        }
        if (withSelection) {
            List<TreePath> paths = new ArrayList<>();
            for (Object[] p : selected) {
                TreePath path = find(p, byUserObject);
                if (path != null) {
                    paths.add(path);
                }
            }
            tree.setSelectionPaths(paths.toArray(new TreePath[0]));
        }
    }

    /** Follows the saved path from the current root; the root itself always matches. */
    private TreePath find(Object[] saved, boolean byUserObject) {
        TreeModel model = tree.getModel();
        Object node = model.getRoot();
        if (node == null) {
            return null;
        }
        TreePath path = new TreePath(node);
        for (int i = 1; i < saved.length; i++) {
            Object next = null;
            for (int j = 0; j < model.getChildCount(node) && next == null; j++) {
                Object child = model.getChild(node, j);
                if (matches(saved[i], child, byUserObject)) {
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }

    private static boolean matches(Object saved, Object node, boolean byUserObject) {
        if (byUserObject) {
            return Objects.equals(userObject(saved), userObject(node));
        }
        return String.valueOf(saved).equals(String.valueOf(node));
    }

    private static Object userObject(Object node) {
        return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
    }
}
