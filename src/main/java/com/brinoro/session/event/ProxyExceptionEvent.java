/*
 * Pairs an exception with one of the codes NAMING_EXCEPTION, TASK_SPACE_EXCEPTION or
 * MANAGER_EXCEPTION. Both values are stored unchecked and returned as given.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class ProxyExceptionEvent extends EventObject {
	public static final int NAMING_EXCEPTION = 0;
	public static final int TASK_SPACE_EXCEPTION = 1;
	public static final int MANAGER_EXCEPTION = 2;

	private Exception exeption;
	private int type;

	public ProxyExceptionEvent(Object source, int type, Exception ex) {
		super(source);
		this.exeption = ex;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Exception getException() {
		return exeption;
	}
}
