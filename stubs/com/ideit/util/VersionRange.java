/*
 * Stand-in for the maker's com.ideit.util library (not available), written from this program's calls.
 */
package com.ideit.util;

import java.io.Serializable;

/**
 * A range of dotted versions: a pattern such as "2.2.*" ("*" matches any rest) or "low-high",
 * where the bounds are patterns too (a "*" part is the lowest in low and the highest in high).
 */
public class VersionRange implements Serializable {
    private final String spec;
    private final int[] low;
    private final int[] high;

    public VersionRange(String spec) {
        if (spec == null || spec.trim().length() == 0) {
            throw new IllegalArgumentException("empty version range");
        }
        this.spec = spec.trim();
        int dash = this.spec.indexOf('-');
        low = parse(dash < 0 ? this.spec : this.spec.substring(0, dash));
        high = parse(dash < 0 ? this.spec : this.spec.substring(dash + 1));
    }

    /** The numbers of a pattern; a "*" part is -1 and ends the pattern. */
    private static int[] parse(String pattern) {
        String[] parts = pattern.trim().split("\\.", -1);
        int[] nums = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*") && i == parts.length - 1) {
                nums[i] = -1;
            } else {
                try {
                    nums[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("bad version: " + pattern);
                }
                if (nums[i] < 0) {
                    throw new IllegalArgumentException("bad version: " + pattern);
                }
            }
        }
        return nums;
    }

    /** False for a version that is out of range or not a dotted number. */
    public boolean inRange(String version) {
        int[] v;
        try {
            v = parse(version == null ? "" : version);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return compare(v, low, false) >= 0 && compare(v, high, true) <= 0;
    }

    /**
     * Compares v with a bound; a "*" part of the bound matches any rest, a missing part of v counts
     * as 0, and a v longer than the bound is equal to a lower bound and above an upper one.
     */
    private static int compare(int[] v, int[] bound, boolean upper) {
        for (int i = 0; i < bound.length; i++) {
            if (bound[i] < 0) {
                return 0;
            }
            int part = i < v.length ? v[i] : 0;
            if (part != bound[i]) {
                return part < bound[i] ? -1 : 1;
            }
        }
        return v.length > bound.length && upper ? 1 : 0;
    }

    public String toString() {
        return spec;
    }
}
