package com.brinoro.license;

/**
 * Signals problems with license file.
 *
 */
public class LicenseException extends Exception {

    /**
     * Constructor.
     * @param msg message description
     */
    public LicenseException(String msg) {
        // Messages are passed in already localized; LicenseHandler shows them to the user after
        // falling back to the free license.
        super(msg);
    }

}
