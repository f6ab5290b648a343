package com.brinoro.gui.props;

import java.util.EventObject;

import javax.swing.JPanel;

/**
 * The ObjectPropsEvent is fired by an ObjectProps panel when one of its
 * values has been changed.
 */
public class ObjectPropsEvent extends EventObject {

	private JPanel propsPanel;
	
	/**
	 * Creates an object to fire
	 * @param source the object that fired the event
	 * @param originator the panel that fired the event
	 */
	public ObjectPropsEvent(Object source, JPanel originator) {
		// The source is the object given by the firer. The originator is the panel that triggered
		// the callback, and the two can differ.
		super(source);
		this.propsPanel = originator;	
	}

	/**
	 * Returns the panel that fired the event
	 * @return the panel that fired the event
	 */
	public JPanel getOriginator() {
		return this.propsPanel;
	}

}
