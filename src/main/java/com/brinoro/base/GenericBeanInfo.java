/*
 * Base BeanInfo that lets subclasses register PropertyDescriptors in order, tagging each with an
 * "index" attribute from a running counter. Properties can be removed by case-insensitive name,
 * and getBeanProperties returns them sorted by that attribute and renumbered from zero.
 */
package com.brinoro.base;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class GenericBeanInfo extends SimpleBeanInfo {
	private int index = 0;
	private Vector beanProperties = new Vector();

	protected void addBeanProperty(PropertyDescriptor pd) {
		// The counter is not reduced on removal, so indices can have gaps until getBeanProperties
		// renumbers them.
		pd.setValue("index", new Integer(index++));
		beanProperties.addElement(pd);
	}

	/**
	 * Removes only the first property whose name matches ignoring case; does nothing when none
	 * match.
	 */
	protected void removeBeanProperty(String property) {
		for (int i = 0; i < beanProperties.size(); i++) {
			PropertyDescriptor pd = (PropertyDescriptor) beanProperties.elementAt(i);
			if (pd.getName().equalsIgnoreCase(property)) {
				beanProperties.removeElementAt(i);
				break;
			}
		}
	}

	// simple exchange sort on the "index" value, then renumbers the properties
	protected PropertyDescriptor[] getBeanProperties() {
		// Returns null, not an empty array, when no properties are registered.
		if (beanProperties.size() > 0) {
			for (int i = 0; i < beanProperties.size(); i++) {
				PropertyDescriptor aProp = (PropertyDescriptor) beanProperties.elementAt(i);
				for (int j = i; j < beanProperties.size(); j++) {
					PropertyDescriptor bProp = (PropertyDescriptor) beanProperties.elementAt(j);
					Integer aIndex = (Integer) aProp.getValue("index");
					Integer bIndex = (Integer) bProp.getValue("index");
					// aProp always holds the smallest index seen so far for slot i, so after the
					// inner loop slot i holds the minimum of the rest.
					if (bIndex.intValue() < aIndex.intValue()) {
						beanProperties.setElementAt(bProp, i);
						beanProperties.setElementAt(aProp, j);
						aProp = bProp;
					}
				}
			}
			PropertyDescriptor[] pd = new PropertyDescriptor[beanProperties.size()];
			for (int i = 0; i < beanProperties.size(); i++) {
				PropertyDescriptor prop = (PropertyDescriptor) beanProperties.elementAt(i);
				// Closes gaps left by removals: indices 0, 2, 5 become 0, 1, 2.
				prop.setValue("index", new Integer(i));
				pd[i] = prop;
			}
			return pd;
		} else
			return null;
	}

}
