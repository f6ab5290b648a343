/*
 * Carries a single busy flag fixed at construction; SessionEventManager delivers it through each
 * listener's busyStateChanged.
 */
package com.brinoro.session.event;

import java.util.EventObject;

public class BusyStateChangedEvent extends EventObject {

  private boolean busy;

  public BusyStateChangedEvent(Object source, boolean busy) {
    super(source);
    this.busy = busy;
  }

  public boolean isBusy() {
    return busy;
  }
}
