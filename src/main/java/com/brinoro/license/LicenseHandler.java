package com.brinoro.license;

import com.ideit.util.IPSet;
import com.ideit.util.LongSet;
import com.ideit.util.VersionRange;
import com.brinoro.session.Session;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import se.pureit.util.InetUtil;
import se.pureit.util.i18n.I18N;

/**
 * Provides license services.
 *
 *
 */
public class LicenseHandler {

    /**
     * Both paths are absolute classpath resource names, resolved through LicenseHandler.class.
     */
    private static final String LICENSE_FILE = "/resources/brinoro.license";
    private static final String KEY_FILE = "/resources/brinoro.puk";
    /**
     * All license properties share this prefix, e.g. "brinoro.license.expire".
     */
    private static final String BASE = "brinoro.license.";
    /**
     * Value of the threads property that means unlimited; it maps to Integer.MAX_VALUE.
     */
    private static final String INFINITY_STR = "inf";
    private static final Date BRINORO4_BIRTHDAY;

    /**
     * Setup constants.
     */
    static {
        try {
            BRINORO4_BIRTHDAY = new SimpleDateFormat("yyyyMMdd").parse("2009-02-15");
        } catch (ParseException e) {
            // This should never happen, indicate via RuntimeException
            throw new RuntimeException(e);
        }
    }

    /**
     * Read license information.
     * @param version the version of the application
     * @param host the host to check against the licensed IP addresses
     * @param port the naming port to check against the licensed ports
     * @return LicenseInfo containing the license information
     */
    public static LicenseInfo readAndCheckLicense(String version, String host, int port) {
        // Never returns null. Any LicenseException below is replaced by the free demo license,
        // which carries the error text.
        LicenseInfo licenseInfo = null;
        try {
            licenseInfo = readLicense(LICENSE_FILE, KEY_FILE);
            // First check if the license was activated before BrinoRo 4.0 was released, in that case deny by default
            if (licenseInfo.getActivationDate().before(BRINORO4_BIRTHDAY)) {
                throw new LicenseException(getText("versionTooHigh", version));
            }
            // Now check version
            if (!licenseInfo.getVersion().inRange(version)) throw new LicenseException(getText("versionTooHigh", version));
            // Now check IP
            if (!licenseInfo.getIpSet().inSet(host)) {
                // Only standalone sessions accept a host outside the licensed set, and only if it
                // resolves to a loopback address.
                if (Session.IS_STANDALONE) {
                    // if standalone we also accept loopback address
                    try {
                        InetAddress inetAddr = InetUtil.getInetAddressByName(host, 5);
                        if (!inetAddr.isLoopbackAddress()) {
                            throw new LicenseException(getText("unlicensedIpAddress", host));
                        }
                        // else; its a loopback address and all seems fine
                    } catch (UnknownHostException uhe) {
                        // Dont hide this problem. 
                        throw new LicenseException(getText("unlicensedIpAddress", host));
                    }
                } else {
                    throw new LicenseException(getText("unlicensedIpAddress", host));
                }
            }
            // Finally check port
            if (!licenseInfo.getNamingPort().inSet(port)) throw new LicenseException(getText("unlicensedPort", Integer.toString(port)));

        } catch (LicenseException le) {
            // Force BrinoRo Free on error
            licenseInfo = generateDemoLicense();
            // The localized failure reason comes first, followed by the general error help text.
            String msg = le.getMessage() + "\n" + getText("errorInfo");
            licenseInfo.setErrorMessage(msg);
        }
        return licenseInfo;
    }

    /**
     * Read license information.
     * @param licenseFile the filename to the file containing license information
     * @param keyFile the filename to the file containing key information
     * @return LicenseInfo containing the license information
     * @throws LicenseException if license information is not successfully read and accepted
     */
    private static LicenseInfo readLicense(String licenseFile, String keyFile) throws LicenseException {
        // The seal is checked on the properties exactly as loaded. The defaults below are added
        // afterwards, so they are never part of the sealed data.
        Properties license = LicensePropsHandler.readLicenseProps(licenseFile, keyFile, BASE + "seal");
        // Fill in defaults for missing properties
        String licenseProd = license.getProperty(BASE + "product");

        // A missing product, or the bare name "BrinoRo", both count as Enterprise.
        if(licenseProd == null){
            license.put(BASE + "product", "BrinoRo Enterprise");
        }else if("BrinoRo".equals(licenseProd)){
            license.put(BASE + "product", "BrinoRo Enterprise");
        }
        if(license.getProperty(BASE + "version") == null) {
            license.put(BASE + "version", "2.2.*");
        }
        if(license.getProperty(BASE + "port") == null) {
            license.put(BASE + "port", "1099");
        }
        if(license.getProperty(BASE + "activation") == null) {
            license.put(BASE + "activation", "2002-01-01");
        }

        // Dates use the JVM default time zone and minute precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmm");
        Date now = new Date();
        Date activationDate, expireDate;
        // Check activation
        try {
            // Activation starts at 00:00 of its day.
            activationDate = sdf.parse(license.getProperty(BASE + "activation") + " 0000");
            if (now.before(activationDate)) {
                throw new LicenseException(getText("licenseNotActivated"));
            }
            // Expiry ends at 23:59 of its day, e.g. "2010-05-31" stays valid until 2010-05-31
            // 23:59. A missing expire property becomes "null 2359", which fails to parse and is
            // reported as invalid format.
            expireDate = sdf.parse(license.getProperty(BASE + "expire") + " 2359");
            if (now.after(expireDate)) {
                throw new LicenseException(getText("licenseExpired"));
            }
        } catch (ParseException e) {
            throw new LicenseException(getText("invalidLicenseFormat"));
        }
        // Check other properties
        VersionRange version;
        int numThreads;
        IPSet ipSet;
        LongSet namingPort;
        // NumberFormatException from a bad thread count is an IllegalArgumentException too, so it
        // also ends up as invalidLicenseFormat.
        try {
            version = new VersionRange(license.getProperty(BASE + "version"));
            numThreads = getIntProperty(license, BASE + "threads");
            ipSet = new IPSet(license.getProperty(BASE + "ip"));
            namingPort = new LongSet(license.getProperty(BASE + "port"));
        } catch (IllegalArgumentException iae) {
            throw new LicenseException(getText("invalidLicenseFormat"));
        }
        
        /* comma separated list of licensed modules */
        String modules = license.getProperty(BASE + "modules", "");
        /* Enterprise licenses activated before 2008-08-08 08:08 always
         * include the monitor module. */
        String product = license.getProperty(BASE + "product");
        try {
            // The regex matches "monitor" only as a whole comma-separated item. For example "web"
            // becomes "web,monitor" and "" becomes "monitor".
            if( activationDate.before(sdf.parse("2008-08-08 0808")) &&
                    product.equals("BrinoRo Enterprise") && 
                    ! modules.matches("(^|.*[,])monitor($|[,].*)") ) {
                modules += (modules.length()>0? ",": "")+"monitor";
            }
        } catch( ParseException pe ) {
            // "monitor" module will not be added!!
        }
        
        return new LicenseInfo(product,
                version,
                license.getProperty(BASE + "name", ""),
                license.getProperty(BASE + "org", ""),
                activationDate,
                expireDate,
                ipSet,
                namingPort,
                numThreads,
                modules);
    }

    /** 
     * Generates a demo license with default values
     * @return lic demo license with default values
     */
    private static LicenseInfo generateDemoLicense(){
        Calendar c = Calendar.getInstance();
        // Day 0 of January rolls back to 31 December 2099 under the lenient calendar. The time of
        // day stays at the current time.
        c.set(2100, 0, 0);
        return new LicenseInfo(
                LicenseInfo.DEF_PRODUCT_NAME,
                new VersionRange("*"),
                "Demo User",
                "Unregistered",
                new Date(),
                c.getTime(), 
                new IPSet("*.*.*.*"),
                new LongSet("*"),
                10,
                "");
    }

    /**
     * I18N helper method.
     * @param key
     * @return the property or null if not found
     */
    private static String getText(String key){
        // Keys are looked up in LicenseHandler's resources, which are separate from
        // LicensePropsHandler's.
        return I18N.getString(LicenseHandler.class, key);
    }
    /**
     * I18N helper method
     * @param key
     * @param value
     * @return the property or null if not found
     */
    static String getText(String key, Object... value){
            return I18N.getString(LicenseHandler.class, key, value);
    }
    /**
     * Gets an integer property.
     * @param props the property table to search in
     * @param key the property to look up
     * @return the integer
     * @throws IllegalArgumentException
     */
    private static int getIntProperty(Properties props, String key) throws IllegalArgumentException {
        // Throws IllegalArgumentException when the key is missing, and NumberFormatException when
        // the value is neither "inf" nor an int.
        int val;
        String prop = props.getProperty(key);

        if (prop != null) {
            if (prop.equals(INFINITY_STR)) {
                val = Integer.MAX_VALUE;
            } else {
                val = Integer.parseInt(prop);
            }
        } else {
            throw new IllegalArgumentException(key + " not found in properties");
        }
        return val;
    }

    public static void main(String[] args) throws Throwable{
        // Prints the license as read and defaulted, without the version, IP and port checks. A
        // LicenseException propagates out.
        LicenseInfo li = readLicense(LICENSE_FILE, KEY_FILE);
        System.out.println(li);
    }
}
