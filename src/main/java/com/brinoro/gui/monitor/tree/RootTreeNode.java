/*
 * Tree root wrapping the MonitorModel that owns the collectors, shown with the root icon and the
 * fixed name Root.
 */
package com.brinoro.gui.monitor.tree;

import com.brinoro.monitor.model.MonitorModel;

import java.util.Comparator;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class RootTreeNode extends BaseTreeNode {

	public static final Comparator COLLECTOR_BYDISPLAYNAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			CollectorTreeNode cn1 = (CollectorTreeNode) o1;
			CollectorTreeNode cn2 = (CollectorTreeNode) o2;
			int order = 0;
			return order;
		}
	};

	private static final Icon ICON = StdIconFactory.getIconFromCollection("MonitorRoot");
		
	/**
	 * The tree model's constructor and clear both pass null, so getMonitorModel returns null until
	 * setMonitorModel is called.
	 */
	RootTreeNode(MonitorModel model) {
		super(model);
		
		name = "Root";
	}

	public Icon getIcon() {
		return ICON;
	}

	public void setMonitorModel(MonitorModel model) {
		setUserObject(model);
	}
	
	public MonitorModel getMonitorModel() {
		return (MonitorModel) getUserObject();		
	}

}
