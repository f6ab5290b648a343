/*
 * Tree node for one properties section. Its user object is the label shown in the tree, and
 * getName returns the card key: propsName when set, otherwise that label.
 */
package com.brinoro.gui.properties;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * PropsPaneNode, the tree nodes for the PropsPanel's navigation menu
 */
public class PropsPaneNode extends DefaultMutableTreeNode {

  private String propsName;
  private Object clientData;

  public PropsPaneNode(String node) {
    this(node, null, null);
  }

  public PropsPaneNode(String node, String propsName) {
    this(node, propsName, null);
  }

  public PropsPaneNode(String node, String propsName, Object clientData) {
    super(node);
    this.propsName = propsName;
    this.clientData = clientData;
  }

  /**
   * A leaf whenever it has no children, regardless of allowsChildren.
   */
  public boolean isLeaf() {
    return (getChildCount() == 0);
  }

  public Icon getIcon() {
    return null;
  }

  public String getName() {
    // For example, new PropsPaneNode("Debug") has no propsName, so this returns "Debug".
    return (propsName != null ? propsName : toString());
  }

  public Object getClientData() {
    return clientData;
  }
}
