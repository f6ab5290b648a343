package com.brinoro.base;

import java.io.Serializable;

/**
 * This class contains data about a sequence. Including the dynamic values if
 * any exist.
 */
public class SequenceData implements Serializable {
    private int seqRef; // Sequence reference

    private String[] dynVals; // Dynamic values

    /**
     * Constructs a sequence data object using the specified sequence reference
     * and dynamic values.
     */
    public SequenceData(int seqRef, String[] dynVals) {
        this.seqRef = seqRef;
        // The array is stored without copying, so later changes made by the caller are visible
        // here.
        this.dynVals = dynVals;
    }

    /**
     * Returns the sequence data reference
     */
    public int getSequenceRef() {
        return seqRef;
    }

    /**
     * Returns the sequence data dynamic values
     */
    public String[] getDynamicValues() {
        // Returns the stored array itself.
        return dynVals;
    }
}
