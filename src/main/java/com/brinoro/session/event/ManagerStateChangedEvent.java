package com.brinoro.session.event;

import java.util.EventObject;

public class ManagerStateChangedEvent extends EventObject {
	private String id;
	private int type;

	/**
	 * id is the manager id, or "all" after a poll of every manager.
	 */
	public ManagerStateChangedEvent(Object source, String id, int type) {
		super(source);
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
