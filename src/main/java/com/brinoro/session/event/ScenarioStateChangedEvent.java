/*
 * Reports a scenario list change as one of four int codes, optionally carrying the exception that
 * caused it.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class ScenarioStateChangedEvent extends EventObject {
	public final static int SCENARIOS_SET = 0;
	public final static int SCENARIOS_LOADED = 1;
	public final static int SCENARIOS_CREATED = 2;
	public final static int SCENARIOS_CLEARED  = 3;

	private int type;
	/**
	 * Stays null when the two-argument constructor is used, so listeners must check getException
	 * for null before using it.
	 */
	private Exception exception = null;
	
	public ScenarioStateChangedEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public ScenarioStateChangedEvent(Object source, int type,Exception exception) {
		super(source);
		this.type = type;
		this.exception = exception;
	}

	public int getType() {
		return type;
	}

	public Exception getException() {
	  return exception;
	}
}
