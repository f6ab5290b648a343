/*
 * Lets the user tick any number of resources from a given array in a scrolling check-box list and
 * returns copies of the ticked ones. ask shows the panel in an OK/Cancel JOptionPane. On OK,
 * getResources maps the ticked indices back to the array through ResourceListModel, a read-only
 * ListModel that displays each resource's name. The caller's array is held by reference, not
 * copied, and nothing reports changes to it, so it must stay unchanged while the dialog is open.
 */
package com.brinoro.gui.monitor.dialogs;

import com.jidesoft.swing.CheckBoxList;
import com.brinoro.monitor.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;

public class AskForResources extends JPanel {
    private final ResourceListModel model;
    private final CheckBoxList list;

    public static Resource[] ask(Component parentComponent, Resource[] resourceArray) {
        AskForResources pane = new AskForResources(resourceArray);
        String title = "Add Resources to be monitored";
        Object[] options = {"OK", "Cancel"};

        int rc = JOptionPane.showOptionDialog(parentComponent, pane, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        // Only OK (index 0) gives an array, and that array is empty when nothing is ticked; Cancel
        // or closing the window gives null.
        if (rc == JOptionPane.OK_OPTION) {
            return pane.getResources();
        } else {
            return null;
        }
    }

    private AskForResources(Resource[] resourceArray) {
        model = new ResourceListModel(resourceArray);
        list = new CheckBoxList(model);
        // Multiple-interval mode lets any set of rows be ticked, not just one contiguous run.
        list.getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setPreferredSize(new Dimension(300, 300));
        setLayout(new BorderLayout(4, 4));
        add(new JLabel("Select Resources to be added: "), BorderLayout.PAGE_START);
        add(new JScrollPane(list));
    }

    private Resource[] getResources() {
        int[] selected = list.getCheckBoxListSelectedIndices();
        Resource[] ret = new Resource[selected.length];
        int i = 0;
        for (int sel : selected) {
            // Each pick goes through copy() rather than being returned as the shown element. For
            // example, ticks at indices 0 and 2 give a two-element array built from
            // resourceArray[0] and resourceArray[2].
            ret[i++] = model.getResource(sel).copy();
        }
        return ret;
    }

    /**
     * Adapts the array to ListModel. Size and elements are read straight from the array, so the
     * list displays resource names while selection indices still map back to the full Resource
     * objects.
     */
    static class ResourceListModel implements ListModel {
        private final Resource[] resourceArray;

        ResourceListModel(Resource[] resourceArray) {
            this.resourceArray = resourceArray;
        }

        @Override
        public int getSize() {
            return resourceArray.length;
        }

        @Override
        public Object getElementAt(int index) {
            return getResource(index).getName();
        }

        Resource getResource(int index) {
            return resourceArray[index];
        }

        /**
         * Registrations are dropped, so the list is never told of changes; this holds up only
         * while the wrapped array stays fixed.
         */
        public void addListDataListener(ListDataListener l) {
            // Listeners are not supported.
        }

        public void removeListDataListener(ListDataListener l) {
            // Listeners are not supported.
        }
    }
}
