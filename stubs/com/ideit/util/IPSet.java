/*
 * Stand-in for the maker's com.ideit.util library (not available), written from this program's calls.
 */
package com.ideit.util;

import java.io.Serializable;

/**
 * A set of IPv4 addresses written as a comma separated list of patterns such as "10.0.*.1-20":
 * each of the four parts is a number, a range "low-high" or "*".
 */
public class IPSet implements Serializable {
    private final String spec;
    private final long[][][] patterns;

    public IPSet(String spec) {
        if (spec == null || spec.trim().length() == 0) {
            throw new IllegalArgumentException("empty IP set");
        }
        this.spec = spec.trim();
        String[] items = this.spec.split(",");
        patterns = new long[items.length][][];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("\\.", -1);
            if (parts.length != 4) {
                throw new IllegalArgumentException("bad IP pattern: " + items[i]);
            }
            patterns[i] = new long[4][];
            for (int p = 0; p < 4; p++) {
                patterns[i][p] = LongSet.parseRange(parts[p].trim(), 0, 255);
            }
        }
    }

    /** False for anything that is not an IPv4 address in the set. */
    public boolean inSet(String host) {
        String[] parts = host == null ? new String[0] : host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        long[] address = new long[4];
        try {
            for (int p = 0; p < 4; p++) {
                address[p] = Long.parseLong(parts[p]);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        for (long[][] pattern : patterns) {
            boolean match = true;
            for (int p = 0; p < 4 && match; p++) {
                match = address[p] >= pattern[p][0] && address[p] <= pattern[p][1];
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return spec;
    }
}
