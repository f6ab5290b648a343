/*
 * Stand-in for the maker's licence seal check in com.ideit.security (not available). It is a licence
 * stand-in: it always refuses a seal, so the program runs on its own demo licence.
 */
package com.ideit.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Properties;

public class SealVerifier {
    public SealVerifier(PublicKey key) throws NoSuchAlgorithmException {
    }

    /** @return always false: no seal is accepted */
    public boolean verifySeal(Properties props, String sealPropertyName) throws InvalidKeyException {
        return false;
    }
}
