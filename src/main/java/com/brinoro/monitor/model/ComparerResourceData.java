package com.brinoro.monitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Keeps a list of tree paths, with components converted to strings,
 * and the corresponding resource data models.
 */
public class ComparerResourceData {

    private final List<TreePath> treePathList = new ArrayList<TreePath>();
    private final List<ResourceDataModel> resourceDataModelList = new ArrayList<ResourceDataModel>();

    /**
     * Index i of both lists always belongs to the same entry. The getters return the live lists,
     * and changing only one of them breaks that pairing.
     */
    public void addResourceData(TreePath treePath, ResourceDataModel dataModel) {
        // Storing string components lets paths compare by text rather than by the original node
        // objects.
        treePathList.add(convertTreePathToString(treePath));
        resourceDataModelList.add(dataModel);
    }

    public int size() {
        return treePathList.size();
    }

    public List<TreePath> getTreePathList() {
        return treePathList;
    }

    public List<ResourceDataModel> getResourceDataModelList() {
        return resourceDataModelList;
    }

    /**
     * Returns a new path whose components are the string forms of the given path's components.
     */
    private TreePath convertTreePathToString(TreePath treePath) {
        int pathLen = treePath.getPathCount();
        String[] strPath = new String[pathLen];
        for (int j = 0; j < pathLen; j++) {
            strPath[j] = treePath.getPathComponent(j).toString();
        }
        return new TreePath(strPath);
    }
}
