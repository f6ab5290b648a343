/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 */
package se.pureit.util;

import java.util.Vector;

/**
 * Stable merge sort of a Vector in place; subclasses compare toSort[i] with toSort[j].
 */
public abstract class MergeSorter {
    protected Object[] toSort;

    public abstract int compareElementsAt(int i, int j);

    public void sort(Vector v) {
        toSort = v.toArray();
        for (int width = 1; width < toSort.length; width *= 2) {
            for (int lo = 0; lo < toSort.length - width; lo += 2 * width) {
                merge(lo, lo + width, Math.min(lo + 2 * width, toSort.length));
            }
        }
        for (int i = 0; i < toSort.length; i++) {
            v.set(i, toSort[i]);
        }
    }

    private void merge(int lo, int mid, int hi) {
        Object[] sorted = new Object[hi - lo];
        int i = lo, j = mid, k = 0;
        while (i < mid && j < hi) {
            sorted[k++] = compareElementsAt(i, j) <= 0 ? toSort[i++] : toSort[j++];
        }
        while (i < mid) {
            sorted[k++] = toSort[i++];
        }
        while (j < hi) {
            sorted[k++] = toSort[j++];
        }
        System.arraycopy(sorted, 0, toSort, lo, sorted.length);
    }
}
