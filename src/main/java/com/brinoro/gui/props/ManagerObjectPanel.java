/*
 * Adds a read-only worker-count row to the server property sheet and replaces its status text with
 * one that can carry an error message. ManagerObjectPanel.setObject hands the manager's server
 * info to the base class, which fills the shared fields and calls this class's getStatus, then
 * fills the worker count itself.
 */
package com.brinoro.gui.props;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.WorkerManagerServerInfo;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.util.i18n.I18N;

/**
 * Displays the properties of a Manager.
 */
public class ManagerObjectPanel extends ServerObjectPanel {

    /**
     * Assigned from initPropsPanel while the superclass constructor runs, so it must keep no
     * initializer or it would be reset to null afterwards.
     */
    protected JTextField noOfWorkers;

    /**
     * Initiates the properties panel
     */
    protected JPanel initPropsPanel() {
        JPanel panel = super.initPropsPanel();
        
        panel.add(new JLabel(I18N.getString(getClass(), "manager.n_workers") + ":", JLabel.RIGHT));
        noOfWorkers = new JTextField(20);
        noOfWorkers.setEditable(false);
        panel.add(noOfWorkers);	        
        
        return panel;
    }
    
    /**
     * Sets the properties to use
     * @param managerInfo the manager info
     */
    public void setObject(ManagerInfo managerInfo) {
        super.setObject(managerInfo.getServerInfo());
        // For a manager with three workers this shows "3".
        noOfWorkers.setText("" + managerInfo.getWorkerInfo().size());
    }
    
    /**
     * Assumes the base class passes a WorkerManagerServerInfo; a status text S with message M
     * gives "S (M)", and the message is left off when the status is OK or the message is null.
     */
    String getStatus(ServerInfo serverInfo) {
        WorkerManagerServerInfo managerServerInfo = (WorkerManagerServerInfo)serverInfo;
        StringBuilder sb = new StringBuilder();
        sb.append(managerServerInfo.getStatusAsString());
        if (managerServerInfo.getStatus() != WorkerManagerServerInfo.STATUS_OK
    		&& managerServerInfo.getErrorMsg() != null ) {
			sb.append(" (").append(managerServerInfo.getErrorMsg()).append(")");
    	}
    	return sb.toString();
    }
}
