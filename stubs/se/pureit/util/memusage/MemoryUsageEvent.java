/*
 * Stand-in for the maker's se.pureit.util.memusage library (not available), written from this program's calls.
 */
package se.pureit.util.memusage;

import java.util.EventObject;

public class MemoryUsageEvent extends EventObject {
    private final MemoryUsage memoryUsage;

    public MemoryUsageEvent(Object source, MemoryUsage memoryUsage) {
        super(source);
        this.memoryUsage = memoryUsage;
    }

    public MemoryUsage getMemoryUsage() {
        return memoryUsage;
    }
}
