/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a table whose tree column (class TreeTableModel.class) shows the tree. A
 * double click on a node, or a click left of it, expands or collapses it.
 */
package se.pureit.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import se.pureit.swing.table.FitTable;

public class PureTreeTable extends FitTable {
    protected TreeTableModel treeTableModel;
    private final TreeRenderer tree;

    public PureTreeTable(TreeTableModel model) {
        this(model, true);
    }

    /**
     * @param rootVisible whether the tree shows its root node
     */
    public PureTreeTable(TreeTableModel model, boolean rootVisible) {
        this(model, new TreeRenderer(model), rootVisible);
    }

    private PureTreeTable(TreeTableModel model, TreeRenderer tree, boolean rootVisible) {
        super(new Adapter(model, tree));
        this.treeTableModel = model;
        this.tree = tree;
        tree.setRootVisible(rootVisible);
        tree.setShowsRootHandles(true);
        tree.setRowHeight(getRowHeight());
        setDefaultRenderer(TreeTableModel.class, tree);
        getSelectionModel().addListSelectionListener(e -> tree.setSelectionRows(getSelectedRows()));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                if (row < 0 || col < 0 || getColumnClass(col) != TreeTableModel.class) {
                    return;
                }
                Rectangle node = tree.getRowBounds(row);
                if (e.getClickCount() == 2 || e.getX() - getCellRect(row, col, true).x < node.x) {
                    TreePath path = tree.getPathForRow(row);
                    if (tree.isExpanded(path)) {
                        tree.collapsePath(path);
                    } else {
                        tree.expandPath(path);
                    }
                }
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // Called by JTable's constructor too, before the tree is set.
        if (tree != null) {
            tree.setRowHeight(rowHeight);
        }
    }

    /** The tree, painted one row at a time into the tree column's cells. */
    private static class TreeRenderer extends JTree implements TableCellRenderer {
        private JTable table;
        private int visibleRow;

        TreeRenderer(TreeTableModel model) {
            super(model);
        }

        /** Keeps the full height of the table, so that any row can be painted. */
        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, table != null ? table.getHeight() : h);
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean focused, int row, int column) {
            this.table = table;
            this.visibleRow = row;
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            return this;
        }
    }

    /** The table model: one row per visible tree row. */
    private static class Adapter extends AbstractTableModel {
        private final TreeTableModel model;
        private final JTree tree;

        Adapter(TreeTableModel model, JTree tree) {
            this.model = model;
            this.tree = tree;
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent e) {
                    fireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent e) {
                    fireTableDataChanged();
                }
            });
            // Added after the tree's own listeners, so the tree rows are up to date here.
            model.addTreeModelListener(new TreeModelListener() {
                public void treeNodesChanged(TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public void treeNodesInserted(TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public void treeNodesRemoved(TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public void treeStructureChanged(TreeModelEvent e) {
                    fireTableDataChanged();
                }
            });
        }

        public int getRowCount() {
            return tree.getRowCount();
        }

        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return model.getValueAt(node(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return model.isCellEditable(node(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, node(row), column);
        }

        private Object node(int row) {
            return tree.getPathForRow(row).getLastPathComponent();
        }
    }
}
