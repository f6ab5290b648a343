package com.brinoro.session.event;

import java.util.EventObject;

public class TaskTypesStateChangedEvent extends EventObject {
	private int type;

	public TaskTypesStateChangedEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
