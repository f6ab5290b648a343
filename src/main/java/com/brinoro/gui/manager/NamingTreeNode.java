/*
 * Root node whose children are one ManagerTreeNode per manager that the session's manager proxy
 * reports. Children are merged by manager id with the same tag-then-sweep pattern the manager
 * nodes use for workers. reload runs the task-space fetch and the manager reload on a SwingWorker
 * background thread, off the event thread.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.gui.props.ObjectPropsIconHandler;
import com.brinoro.session.Session;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

import org.jdesktop.swingworker.SwingWorker;

public class NamingTreeNode extends BasicTreeNode {
	
	/**
	 * Holds the task-space info from the last reload. It is null before the first reload and after
	 * a failed fetch.
	 */
	TaskSpaceServerInfo taskSpaceInfo;
	
	public NamingTreeNode(NamingServerInfo object) {
		super(object);
	}
	
	public TaskSpaceServerInfo getTaskSpaceInfo(){
		return taskSpaceInfo;
	}
	
	public void reload() {
		SwingWorker worker = new SwingWorker<Void,Void>(){
			@Override
			protected Void doInBackground() throws Exception{
				// The task-space info is fetched before the managers are reloaded.
				reloadTaskSpaceInfo();
				Session.getSession().getManagerProxy().reloadManagers();
				return null;			
			}	
		};
		worker.execute();					
	}
	
	public void loadChildren() {
		tagChildrenToBeRemoved();
		Vector managerInfos = Session.getSession().getManagerProxy().getManagerInfos();
		if(managerInfos != null) {
			Enumeration e = managerInfos.elements();
			while(e.hasMoreElements()) {
				ManagerInfo info = (ManagerInfo)e.nextElement();
				BasicTreeNode node = findChild(info.getManagerId());
				if(node == null) {
					node = new ManagerTreeNode(info);
					node.setModel(getModel());
					add(node);
				}
				else {
					node.setUserObject(info);
					getModel().nodeChanged(node);
				}
				node.loadChildren();
				node.tagToBeRemoved(false);
			}
		}
		removeTaggedChildren();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getIcon()
	 */
	public Icon getIcon() {
		return ObjectPropsIconHandler.getIcon((short) 0, true);
	}
	
	public String toString() {
		// The label is a looked-up text rather than an id.
		return getText("naming.node.name");
	}
	
	private void reloadTaskSpaceInfo(){
		try{					
			taskSpaceInfo = Session.getSession().getTaskSpaceServerInfo();
		}
		catch(Exception ex){
			taskSpaceInfo = null;
		}							
	}
	
}
