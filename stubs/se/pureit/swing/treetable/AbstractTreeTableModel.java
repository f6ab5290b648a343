/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a tree table model with a root and tree model listeners. Column 0 is the tree.
 */
package se.pureit.swing.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel {
    protected Object root;
    private final EventListenerList listeners = new EventListenerList();

    /** @param root the root node; may be null and set later */
    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    /** @return TreeTableModel.class for the tree column 0, else Object.class */
    public Class getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : Object.class;
    }

    /** Not editable; PureTreeTable expands and collapses the tree column by itself. */
    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] indices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, indices, children);
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeNodesInserted(e);
        }
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] indices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, indices, children);
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeStructureChanged(e);
        }
    }
}
