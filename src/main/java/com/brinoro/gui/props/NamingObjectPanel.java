/*
 * Adds a read-only task-space row to the server property sheet. NamingObjectPanel.setObject fills
 * only the inherited fields, so the caller must also call setTaskSpaceServerInfo to fill the extra
 * row.
 */
package com.brinoro.gui.props;

import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSpaceServerInfo;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.util.i18n.I18N;

/**
 * Displays the properties of a Naming Server.
 */
public class NamingObjectPanel extends ServerObjectPanel {

    /**
     * Filled by initPropsPanel during the superclass constructor, so it takes no initializer.
     */
    protected JTextField taskSpaceInfo;

    /**
     * Initiates the properties panel
     */
    protected JPanel initPropsPanel() {
        JPanel panel = super.initPropsPanel();
        
        panel.add(new JLabel(I18N.getString(getClass(), "naming.taskspace") + ":", JLabel.RIGHT));
        taskSpaceInfo = new JTextField(20);
        taskSpaceInfo.setEditable(false);
        panel.add(taskSpaceInfo);	        
        
        return panel;
    }
    
    /**
     * Sets the properties to use
     * @param managerInfo the naming server info
     */
    public void setObject(NamingServerInfo managerInfo) {
        super.setObject(managerInfo);
    }

    public void setTaskSpaceServerInfo(TaskSpaceServerInfo taskSpaceServerInfo) {
        // A null argument shows "None"; otherwise the text reads "host [address]".
        if (taskSpaceServerInfo != null) {
            taskSpaceInfo.setText(taskSpaceServerInfo.getHost() + " [" + taskSpaceServerInfo.getHostAdress() + "]");
        } else {
            taskSpaceInfo.setText("None");
        }
    }
}
