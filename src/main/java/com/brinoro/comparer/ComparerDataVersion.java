package com.brinoro.comparer;

/**
 * Version information stored with ComparerData when writing data
 * to file with XStream.
 */
class ComparerDataVersion {

    /**
     * Stored in files under the alias "Version". Written as 4.0, or set to 3.0 in memory for old
     * files.
     */
    private float version;

    ComparerDataVersion(float version) {
        this.version = version;
    }

    public float getVersion() {
        return version;
    }
}
