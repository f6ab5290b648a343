/*
 * Stand-in for the maker's se.pureit.util.memusage library (not available), written from this program's calls.
 */
package se.pureit.util.memusage;

/** Heap pool usage in megabytes. */
public class MemoryUsage {
    private final java.lang.management.MemoryUsage usage;

    public MemoryUsage(java.lang.management.MemoryUsage usage) {
        this.usage = usage;
    }

    public long getUsedMemoryMB() {
        return usage.getUsed() >> 20;
    }

    public long getMaxMemoryMB() {
        return usage.getMax() >> 20;
    }
}
