/*
 * Tree node for a server, whose id and label are both the host of the attached ServerInfo, so two
 * nodes for the same host share an id.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.ServerInfo;

public class ServerTreeNode extends BasicTreeNode {
	
	public ServerTreeNode(ServerInfo object) {
		super(object);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getId()
	 */
	public String getId() {
		return toString();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
	 */
	public String toString() {
		ServerInfo info = (ServerInfo)getUserObject();
		return info.getHost();
	}
	
}
