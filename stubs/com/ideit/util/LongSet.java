/*
 * Stand-in for the maker's com.ideit.util library (not available), written from this program's calls.
 */
package com.ideit.util;

import java.io.Serializable;

/**
 * A set of numbers written as a comma separated list of numbers, ranges "low-high" and "*" for all.
 */
public class LongSet implements Serializable {
    private final String spec;
    private final long[][] ranges;

    public LongSet(String spec) {
        if (spec == null || spec.trim().length() == 0) {
            throw new IllegalArgumentException("empty number set");
        }
        this.spec = spec.trim();
        String[] items = this.spec.split(",");
        ranges = new long[items.length][];
        for (int i = 0; i < items.length; i++) {
            ranges[i] = parseRange(items[i].trim(), Long.MIN_VALUE, Long.MAX_VALUE);
        }
    }

    /** "*" gives {min, max}, "n" gives {n, n} and "a-b" gives {a, b}. */
    static long[] parseRange(String item, long min, long max) {
        try {
            if (item.equals("*")) {
                return new long[] {min, max};
            }
            int dash = item.indexOf('-', 1);
            long low = Long.parseLong(dash < 0 ? item : item.substring(0, dash).trim());
            long high = dash < 0 ? low : Long.parseLong(item.substring(dash + 1).trim());
            if (low > high || low < min || high > max) {
                throw new IllegalArgumentException("bad range: " + item);
            }
            return new long[] {low, high};
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number: " + item);
        }
    }

    public boolean inSet(long value) {
        for (long[] r : ranges) {
            if (value >= r[0] && value <= r[1]) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return spec;
    }
}
