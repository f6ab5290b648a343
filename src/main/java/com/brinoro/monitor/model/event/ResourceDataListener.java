/*
 * One callback for every ResourceDataEvent; implementations tell the kinds apart with getType.
 */
package com.brinoro.monitor.model.event;

import java.util.EventListener;

public interface ResourceDataListener extends EventListener {
    void dataChanged(ResourceDataEvent e);
}
