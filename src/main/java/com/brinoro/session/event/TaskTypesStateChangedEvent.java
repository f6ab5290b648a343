/*
 * Tells listeners that the task types changed; it carries only its source.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class TaskTypesStateChangedEvent extends EventObject {

	public TaskTypesStateChangedEvent(Object source, int type) {
		super(source);
	}
}
