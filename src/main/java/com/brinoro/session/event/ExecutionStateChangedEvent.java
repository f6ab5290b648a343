/*
 * Tells listeners that the execution state changed, carrying an int change type.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class ExecutionStateChangedEvent extends EventObject {
	private int type;

	public ExecutionStateChangedEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
