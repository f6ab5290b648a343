/*
 * Fans session events out to registered listeners. Each public fire method wraps its arguments in
 * the matching event object and passes it, with a private type code, to fireEvent. fireEvent
 * queues the delivery on the AWT event dispatch thread. Later, doFireEvent switches on the code to
 * call the single listener method that accepts that event class. Delivery is therefore
 * asynchronous, and events run in the order they were posted.
 */
package com.brinoro.session.event;

import java.awt.EventQueue;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

public class SessionEventManager {
	/**
	 * Stores flattened pairs of class key and listener in one array, which doFireEvent and
	 * getListenersAsString walk two entries at a time.
	 */
	private EventListenerList sessionListeners;
	/**
	 * Each code must match exactly one case in doFireEvent. The fire method that uses a code must
	 * build the event class that its case casts to, or a ClassCastException is thrown on the event
	 * thread.
	 */
	private static final int CONFIGURATION_STATE_CHANGED = 1;
	private static final int PROXY_EXCEPTION = 2;
	private static final int MANAGER_STATE_CHANGED = 3;
	private static final int EXECUTION_STATE_CHANGED = 4;
	private static final int TASK_TYPES_STATE_CHANGED = 5;
	private static final int SCENARIO_STATE_CHANGED = 6;
	private static final int USER_PROPERTIES_STATE_CHANGED = 7;
	private static final int NAMING_STATE_CHANGED = 8;
	private static final int BUSY_STATE_CHANGED = 9;
	
	 private boolean debugging = false;

	
	public SessionEventManager() {
		this.sessionListeners = new EventListenerList();
	}
	
	public void setDebug(boolean bool) {
		debugging = bool;
	}
	
	/**
	 * Adding the same listener twice registers it twice, so it then receives every event twice.
	 */
	public synchronized void addListener(SessionEventListener listener) {
		sessionListeners.add(SessionEventListener.class, listener);
	}

	public synchronized void removeListener(SessionEventListener listener) {
		sessionListeners.remove(SessionEventListener.class, listener);
	}
	
	public void fireConfigurationStateChanged(Object object, String fileName,
			int type) {
		EventObject eo = new ConfigurationChangedEvent(object, fileName, type);
		fireEvent(eo, CONFIGURATION_STATE_CHANGED);
	}

	public void fireProxyExceptionEvent(Object object, int type, Exception ex) {
		EventObject eo = new ProxyExceptionEvent(object, type, ex);
		fireEvent(eo, PROXY_EXCEPTION);
	}

	public void fireManagerStateChanged(Object object, String id, int type) {
		EventObject eo = new ManagerStateChangedEvent(object, id, type);
		fireEvent(eo, MANAGER_STATE_CHANGED);
	}

	public void fireExecutionStateChanged(Object object, int type ) {
		EventObject eo = new ExecutionStateChangedEvent(object, type);
		fireEvent(eo, EXECUTION_STATE_CHANGED);
	}

	public void fireTaskTypesStateChanged(Object object, int type) {
		EventObject eo = new TaskTypesStateChangedEvent(object, type);
		fireEvent(eo, TASK_TYPES_STATE_CHANGED);
	}

	public void fireScenarioStateChanged(Object object,int type) {
		EventObject eo = new ScenarioStateChangedEvent(object, type);
		fireEvent(eo, SCENARIO_STATE_CHANGED);
	}

	public void fireScenarioStateChanged(Object object,int type,Exception error) {
		EventObject eo = new ScenarioStateChangedEvent(object, type,error);
		fireEvent(eo, SCENARIO_STATE_CHANGED);
	}

	public void fireUserPropertiesChanged(Object object) {
		EventObject eo = new UserPropertiesChangedEvent(object);
		fireEvent(eo, USER_PROPERTIES_STATE_CHANGED);
	}
	
	public void fireNamingStateChanged(Object object, int type) {
		EventObject eo = new NamingStateChangedEvent(object, type);
		fireEvent(eo, NAMING_STATE_CHANGED);
	}
	
	public void fireBusyStateChanged(Object object, boolean busy) {
		EventObject eo = new BusyStateChangedEvent(object, busy);
		fireEvent(eo, BUSY_STATE_CHANGED);
	}
	
	/**
	 * Fires event by invoking Runnable on the EventQueue.
	 * 
	 * @param event
	 * @param type
	 */
	private void fireEvent(final EventObject event, final int type) {
		// Captures the event and its code and returns at once, so the caller never waits for
		// listeners. An exception thrown by a listener surfaces on the event thread, not in the
		// fire method.
		Runnable doFireEvent = new Runnable() {
			public void run() {
				doFireEvent(event, type);
			}
		};
		// Events fired from any thread reach listeners on the dispatch thread in the order they
		// were posted.
		EventQueue.invokeLater(doFireEvent);
	}

	/**
	 * Delivers event synchronously.
	 * @param event
	 * @param type
	 */
	private synchronized void doFireEvent(EventObject event, int type) {
		if (debugging) {
			System.out.println("Event: " + event.getClass().getName());
			System.out.println("  Fired From: "
					+ event.getSource().getClass().getName());
		}

		// The array is read once per event. Add and remove install a new array, so any
		// registration change made by a callback takes effect from the next event.
		Object[] list = sessionListeners.getListenerList();

		// Walks the pairs from the end, so listeners are called newest first. For example, with A
		// added and then B, the array is [class, A, class, B], i starts at 2 and calls B, then i
		// is 0 and calls A.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SessionEventListener.class) {
				SessionEventListener l = (SessionEventListener) list[i + 1];
				if (debugging)
					System.out.print("    Receiver: " + l.getClass().getName());

				// An unknown code falls through to default and is dropped silently.
				switch (type) {
				case CONFIGURATION_STATE_CHANGED:
					if (debugging) System.out.print(".configurationStateChanged()");
					l.configurationStateChanged((ConfigurationChangedEvent) event);
					break;
				case PROXY_EXCEPTION:
					if (debugging) System.out.print(".proxyExceptionEvent()");
					l.proxyExceptionEvent((ProxyExceptionEvent) event);
					break;
				case MANAGER_STATE_CHANGED:
					if (debugging) System.out.print(".managerStateChanged()");
					l.managerStateChanged((ManagerStateChangedEvent) event);
					break;
				case EXECUTION_STATE_CHANGED:
					if (debugging) System.out.print(".executionStateChanged()");
					l.executionStateChanged((ExecutionStateChangedEvent) event);
					break;
				case TASK_TYPES_STATE_CHANGED:
					if (debugging) System.out.print(".taskTypesStateChanged()");
					l.taskTypesStateChanged((TaskTypesStateChangedEvent) event);
					break;
				case SCENARIO_STATE_CHANGED:
					if (debugging) System.out.print(".scenarioStateChanged()");
					l.scenarioStateChanged((ScenarioStateChangedEvent) event);
					break;
				case USER_PROPERTIES_STATE_CHANGED:
					if (debugging) System.out.print(".userPropertiesChanged()");
					l.userPropertiesChanged((UserPropertiesChangedEvent) event);
					break;
				case NAMING_STATE_CHANGED:
					if (debugging) System.out.print(".namingStateChanged");
					l.namingStateChanged((NamingStateChangedEvent) event);
					break;
				case BUSY_STATE_CHANGED:
					if (debugging) System.out.print(".busyStateChanged");
					l.busyStateChanged((BusyStateChangedEvent) event);
					break;
				default:
					break;
				}

				if (debugging)
					System.out.println("");
			}
		}
	}


	/**
	 * Builds a "Listeners:" header followed by one indented class name per line, newest listener
	 * first. With no listeners, it returns only the header.
	 */
	public String getListenersAsString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Listeners:\n");
		Object[] list = sessionListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SessionEventListener.class) {
				SessionEventListener l = (SessionEventListener) list[i + 1];
				buf.append("  ");
				buf.append(l.getClass().getName());
				buf.append("\n");
			}
		}
		return buf.toString();
	}
}
