/*
 * Stand-in for the maker's se.pureit.util.memusage library (not available), written from this program's calls.
 */
package se.pureit.util.memusage;

import java.util.EventListener;

public interface MemoryUsageListener extends EventListener {
    void memoryUsageLow(MemoryUsageEvent event);
}
