package com.brinoro.session.event;

import java.util.EventObject;

public class ConfigurationChangedEvent extends EventObject {
	private String fileName;
	private int type;

	public ConfigurationChangedEvent(Object source, String fileName, int type) {
		super(source);
		this.fileName = fileName;
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}
}
