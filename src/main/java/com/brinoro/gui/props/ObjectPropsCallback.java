package com.brinoro.gui.props;

import javax.swing.JPanel;

/**
 * Intended for interpanel-communication. It allows one panel (card) to
 * communicate with another one, both Objects belonging to the super-panel 
 * ObjectPropsHandler.
 */
public interface ObjectPropsCallback {

	/**
	 * Performs an action on ObjectPropsHandler, which does the actual 'callback'.
	 * Fires an objectPropsStateChanged-event.
	 * @param originator the panel that spawned the callback.
	 */
	public void propsAction(JPanel originator);

}
