package com.brinoro.gui.props;

import java.util.EventListener;

/**
 * The interface to implement if you want to listen to ObjectPanel-events
 */
public interface ObjectPropsListener extends EventListener {

	/**
	 * An event was fired
	 */
	public void valuesChanged(ObjectPropsEvent event);

}
