/*
 * Tells listeners that the configuration changed, carrying the source and an int change type.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class ConfigurationChangedEvent extends EventObject {
	private int type;

	public ConfigurationChangedEvent(Object source, String fileName, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
