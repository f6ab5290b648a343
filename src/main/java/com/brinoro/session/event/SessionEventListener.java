/*
 * Defines one callback per session event class. SessionEventManager maps each of its private type
 * codes to exactly one of these methods and calls that method from the AWT event queue.
 */
package com.brinoro.session.event;

import java.util.EventListener;

public interface SessionEventListener extends EventListener {
	void configurationStateChanged(ConfigurationChangedEvent e);

	void proxyExceptionEvent(ProxyExceptionEvent e);

	void managerStateChanged(ManagerStateChangedEvent e);

	void executionStateChanged(ExecutionStateChangedEvent e);

	void taskTypesStateChanged(TaskTypesStateChangedEvent e);

	void scenarioStateChanged(ScenarioStateChangedEvent e);

	void userPropertiesChanged(UserPropertiesChangedEvent e);

	void namingStateChanged(NamingStateChangedEvent e);

	void busyStateChanged(BusyStateChangedEvent e);
}
