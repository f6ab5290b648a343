package com.brinoro.gui.props;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * Returns an icon for an object.
 */
public class ObjectPropsIconHandler {
	
	// Object types
	public static final short NAMING 				= 0;
	/**
	 * These values are the cases accepted by getIcon; any other value yields a null icon.
	 */
	public static final short MANAGER				= 1;
	public static final short WORKER				= 2;
	public static final short WORKER_THREAD			= 3;
	
	
	/**
	 * Returns the icon for the object type
	 * @param type the object type
	 * @param small if the small size should be used
	 * @return the icon
	 */
	public static Icon getIcon(short type, boolean small) {
		String iconName = null;
		// An unmatched type leaves iconName null.
		switch(type) {
			case NAMING:
				iconName = getText("naming.node.icon");
				break;
			case MANAGER:
				iconName = getText("manager.node.icon");
				break;
			case WORKER:
				iconName = getText("worker.node.icon");
				break;
			case WORKER_THREAD:
				iconName = getText("thread.node.icon");
				break;
		}
		
		// Callers must handle a null icon.
		if (iconName == null) {
			return null;
		}
		
		if (small) {
			// The small variant uses the factory's default. The large variant passes 2 as an extra
			// argument.
			return StdIconFactory.getIconFromCollection(iconName);
		} else {
			return StdIconFactory.getIconFromCollection(iconName, 2);
		}
	}


	/**
	 * Returns the property string for a specific key
	 */
     private static String getText(String key) {
        return I18N.getString(ObjectPropsIconHandler.class, key);
    }

}
