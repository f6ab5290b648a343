/*
 * Carries only its source, so listeners learn that user properties changed but not which ones.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class UserPropertiesChangedEvent extends EventObject {

	public UserPropertiesChangedEvent(Object source) {
		super(source);
	}
}
