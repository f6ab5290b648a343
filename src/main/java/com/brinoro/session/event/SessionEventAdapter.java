/*
 * Implements every SessionEventListener callback with an empty body, so a subclass overrides only
 * the events it needs and ignores the rest. SessionEventManager calls listeners from the AWT event
 * queue, so any code a subclass adds to these methods runs on the event dispatch thread.
 */
package com.brinoro.session.event;

public class SessionEventAdapter implements SessionEventListener {
	public void configurationStateChanged(ConfigurationChangedEvent e) {
	}

	public void proxyExceptionEvent(ProxyExceptionEvent e) {
	}

	/* (non-Javadoc)
	 * @see com.brinoro.session.event.SessionEventListener#managerStateChanged(com.brinoro.session.event.ManagerStateChangedEvent)
	 */
	public void managerStateChanged(ManagerStateChangedEvent e) {
	}

	/* (non-Javadoc)
	 * @see com.brinoro.session.event.SessionEventListener#executionStateChanged(com.brinoro.session.event.ExecutionStateChangedEvent)
	 */
	public void executionStateChanged(ExecutionStateChangedEvent e) {
	}

	public void taskTypesStateChanged(TaskTypesStateChangedEvent e) {
	}

	/* (non-Javadoc)
	 * @see com.brinoro.session.event.SessionEventListener#scenarioStateChanged(com.brinoro.session.event.ScenarioStateChangedEvent)
	 */
	public void scenarioStateChanged(ScenarioStateChangedEvent e) {
	}

	public void userPropertiesChanged(UserPropertiesChangedEvent e) {
	}

	public void namingStateChanged(NamingStateChangedEvent e) {
	}

	public void busyStateChanged(BusyStateChangedEvent e) {
 	}
}
