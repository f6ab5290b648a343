/*
 * Stand-in for the maker's se.pureit.util.memusage library (not available), written from this program's calls.
 */
package se.pureit.util.memusage;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.management.NotificationEmitter;

/**
 * Watches the tenured heap pool: when its usage passes a share of its maximum, the listeners are told.
 */
public final class MemoryUsageHandler {
    private static final List<MemoryUsageListener> listeners = new CopyOnWriteArrayList<>();
    private static final MemoryPoolMXBean pool = findPool();

    static {
        ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).addNotificationListener((n, handback) -> {
            if (MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(n.getType())) {
                MemoryUsageEvent event = new MemoryUsageEvent(pool, new MemoryUsage(pool.getUsage()));
                for (MemoryUsageListener l : listeners) {
                    l.memoryUsageLow(event);
                }
            }
        }, null, null);
    }

    private MemoryUsageHandler() {
    }

    private static MemoryPoolMXBean findPool() {
        MemoryPoolMXBean found = null;
        for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans()) {
            if (p.getType() == MemoryType.HEAP && p.isUsageThresholdSupported()) {
                found = p; // the last heap pool that supports a threshold is the tenured one
            }
        }
        return found;
    }

    /** percentage between 0 and 1 of the pool's maximum. */
    public static void setPercentageUsageThreshold(double percentage) {
        long max = pool.getUsage().getMax() < 0 ? Runtime.getRuntime().maxMemory() : pool.getUsage().getMax();
        pool.setUsageThreshold((long) (max * percentage));
    }

    public static void addListener(MemoryUsageListener listener) {
        listeners.add(listener);
    }

    public static MemoryPoolMXBean getMemoryPool() {
        return pool;
    }
}
