/*
 * Plugs TreePath into XStream serialization. canConvert accepts exactly the TreePath class and not
 * subclasses, because it compares with equals. marshal hands the path to the inherited write
 * helper, and unmarshal rebuilds a path through the inherited string-based reader.
 */
package com.brinoro.comparer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import javax.swing.tree.TreePath;

public class TreePathXStreamConverter extends AbstractXStreamConverter  {
	public boolean canConvert(Class aClass) {
		return aClass.equals(TreePath.class) ;
	}

	public void marshal(Object o,  HierarchicalStreamWriter writer, MarshallingContext context) {
		write((TreePath) o, writer, context) ;
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return readStringBasedTreePath(reader, context) ; 
	}
}
