/*
 * Stand-in for the maker's com.ideit.util library (not available), written from this program's calls.
 */
package com.ideit.util;

import java.util.PriorityQueue;

/**
 * A queue of values that each become due at an absolute time; dequeue waits for the earliest.
 */
public class TimedQueue {
    private final PriorityQueue<TimedElement> queue = new PriorityQueue<>();
    private long sequence;

    public synchronized void enqueue(Object value, long expireTime, boolean notify) {
        queue.add(new TimedElement(value, expireTime, sequence++));
        if (notify) {
            notifyAll();
        }
    }

    public synchronized void notifyAllThreads() {
        notifyAll();
    }

    public synchronized void clear() {
        queue.clear();
    }

    /**
     * Waits until the earliest element is due and removes it.
     * @return the element, or null when none became due within timeout ms
     */
    public synchronized TimedElement dequeue(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (true) {
                long now = System.currentTimeMillis();
                TimedElement first = queue.peek();
                if (first != null && first.expireTime <= now) {
                    return queue.poll();
                }
                if (now >= end) {
                    return null;
                }
                wait(Math.min(end, first == null ? end : first.expireTime) - now);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static class TimedElement implements Comparable<TimedElement> {
        private final Object value;
        private final long expireTime;
        private final long order;

        TimedElement(Object value, long expireTime, long order) {
            this.value = value;
            this.expireTime = expireTime;
            this.order = order;
        }

        public Object getValue() {
            return value;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public int compareTo(TimedElement o) {
            return expireTime != o.expireTime ? Long.compare(expireTime, o.expireTime) : Long.compare(order, o.order);
        }
    }
}
