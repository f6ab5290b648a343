/*
 * Reports a naming connection change as one of the int codes NULL, CONNECTED or DISCONNECTED. The
 * constructor stores whatever int it is given without checking it against these codes.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class NamingStateChangedEvent extends EventObject {
	public final static int NULL = 0;
	public final static int CONNECTED = 1;
	public final static int DISCONNECTED = 2;

	private int currentEvent = NULL;

	public NamingStateChangedEvent(Object source, int type) {
		super(source);
		currentEvent = type;
	}
	
	/**
	 * @return Returns the currentEvent.
	 */
	public int getEvent() {
		return currentEvent;
	}
	
}
