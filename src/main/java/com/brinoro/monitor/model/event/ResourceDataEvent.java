/*
 * Describes a change to a ResourceDataModel as a type code (changed, added or cleared) plus an
 * index. Whole-serie events set the index to Integer.MAX_VALUE.
 */
package com.brinoro.monitor.model.event;

import com.brinoro.monitor.model.ResourceDataModel;

import java.util.EventObject;

public class ResourceDataEvent extends EventObject {
    public static final int DATA_CHANGED = 0;
    public static final int DATA_ADDED = 1;
    public static final int DATA_CLEARED = 2;

    private final int type;
    private final int index;

    public ResourceDataEvent(ResourceDataModel source, int type) {
        this(source, Integer.MAX_VALUE, type);
    }

    /**
     * For DATA_ADDED the model passes the serie size after the add.
     */
    public ResourceDataEvent(ResourceDataModel source, int index, int type) {
        super(source);
        this.index = index;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
