package com.brinoro.license;

import com.ideit.io.FileUtil;
import com.ideit.security.SealVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import se.pureit.util.i18n.I18N;

/** Reads license properties and verifies their seal.
 *
 */
class LicensePropsHandler {


    /**
     * Read license information.
     * @param licenseFile the filename to the file containing license information
     * @param keyFile the filename to the file containing key information
     * @param sealProp the property holding the seal
     * @return Properties containing the license information
     * @throws LicenseException if license information could not be read
     * @throws LicenseException if license information could not be identified
     */
    static Properties readLicenseProps(String licenseFile, String keyFile, String sealProp) throws LicenseException {
        Properties license = new Properties();
        // Get license file
        boolean readOK = false;
        // The resource is resolved against LicenseHandler.class, so the absolute path is searched
        // from the classpath root.
        InputStream is = LicenseHandler.class.getResourceAsStream(licenseFile);
        if (is != null) {
            try {
                license.load(is);
                // Set only after a full load. A missing resource or an IOException leaves it false
                // and ends in couldNotReadLicense.
                readOK = true;
            } catch (IOException ioe) {
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        // Check if we successfully read the license file
        if (!readOK) {
            throw new LicenseException(getText("couldNotReadLicense", licenseFile));
        }
        // Get key
        PublicKey publicKey = null;
        readOK = false;
        is = LicenseHandler.class.getResourceAsStream(keyFile);
        if (is != null) {
            try {
                // The key file holds an X.509-encoded DSA public key.
                byte[] enc = FileUtil.getBytesFromStream(is);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(enc);
                KeyFactory keyFactory = KeyFactory.getInstance("DSA");
                publicKey = keyFactory.generatePublic(keySpec);
                // An IOException while reading leaves this false and ends in couldNotReadKey. Any
                // other failure, such as a missing DSA provider or a malformed key, is reported as
                // insufficientSecurityProvider.
                readOK = true;
            } catch (IOException ioe) {
            } catch (Exception e) {
                // Maybe strong cryptography is needed
                throw new LicenseException(getText("insufficientSecurityProvider"));
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        // Check if we successfully read the key file
        if (!readOK) {
            throw new LicenseException(getText("couldNotReadKey", keyFile));
        }
        // Verify seal
        try {
            SealVerifier verifier = new SealVerifier(publicKey);
            // sealProp names the property holding the seal, checked against the other license
            // properties with the public key.
            if (!verifier.verifySeal(license, sealProp)) {
                throw new LicenseException(getText("sealInvalid"));
            }
            return license;
        } catch (InvalidKeyException se) {
            throw new LicenseException(getText("keyCorrupted"));
        } catch (NoSuchAlgorithmException nsae) {
            // Maybe strong cryptography is needed
            throw new LicenseException(getText("insufficientSecurityProvider"));
        }
    }

    /**
     * I18N helper method.
     * @param key
     * @return the property or null if not found
     */

    static String getText(String key){
	// Keys are looked up in LicensePropsHandler's own resources, not LicenseHandler's.
	return I18N.getString(LicensePropsHandler.class,key);
    }
    /**
     * I18N helper method
     * @param key
     * @param value
     * @return the property or null if not found
     */
    static String getText(String key, Object... value){
	return I18N.getString(LicensePropsHandler.class,key,value);
    }

}
