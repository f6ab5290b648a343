package com.brinoro.license;

import com.ideit.util.IPSet;
import com.ideit.util.LongSet;
import com.ideit.util.VersionRange;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents information about one BrinoRo license.
 *
 *
 */
public class LicenseInfo  implements Serializable {

    /**
     * Keep this fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -3429973401903953367L;
    /**
     * Product name.
     */
    private String product;
    /**
     * License version.
     */
    private VersionRange version;
    /**
     * License user name.
     */
    private String name;
    /**
     * License user organization.
     */
    private String organization;
    /**
     * Activation date.
     */
    private Date activationDate;
    /**
     * Expiration date.
     */
    private Date expireDate;
    /**
     * IP address set.
     */
    private IPSet ipSet;
    /**
     * Naming port set.
     */
    private LongSet namingPort;
    /**
     * Number of threads allowed.
     */
    private int numThreads;

    /**
     * Number of threads allowed disregarding possible overrides.
     */
    private int licensedNumThreads;
    /**
     * List of licensed modules 
     */
    private String modules;
    /**
     * Error message.
     */
    private String errorMessage;

    /**
     * Set of licensed modules, or null if all modules are licensed
     */
    private Set<String> modulesSet;

    /**
     * Default product name 
     */
    public static final String DEF_PRODUCT_NAME = "BrinoRo Free";
    /**
     * Constructor.
     * @param product
     * @param version
     * @param name
     * @param organization
     * @param activationDate
     * @param expireDate
     * @param ipSet
     * @param namingPort
     * @param numThreads
     * @param modules
     */
    public LicenseInfo(String product,
            VersionRange version,
            String name,
            String organization,
            Date activationDate,
            Date expireDate,
            IPSet ipSet,
            LongSet namingPort,
            int numThreads,
            String modules) {
        this.product = product;
        this.version = version;
        this.name = name;
        this.organization = organization;
        this.activationDate = activationDate;
        this.expireDate = expireDate;
        this.ipSet = ipSet;
        this.namingPort = namingPort;
        this.numThreads = numThreads;
        // Fixed at construction. overrideNumThreads changes only numThreads.
        this.licensedNumThreads = numThreads;
        this.modules = modules;
        // An empty list splits to one empty item, so modulesSet holds "" rather than being empty.
        // A null list leaves the set empty.
        this.modulesSet = new HashSet<String>();
        if( modules != null ) {
            modulesSet.addAll(Arrays.asList(modules.split(",")));
            // "all" anywhere in the list, e.g. "web,all", makes modulesSet null, meaning every
            // module is licensed.
            if( modulesSet.contains("all")) {
                modulesSet = null;
            }
        }
    }

    /**
     * Gets product name.
     * @return the product name
     */
    public String getProduct() {
        return product;
    }

    /**
     * Gets license version.
     * @return the version
     */
    public VersionRange getVersion() {
        return version;
    }

    /**
     * Gets license user name.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets license user organization.
     * @return the organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Gets activation date.
     * @return the activation date
     */
    public Date getActivationDate() {
        return activationDate;
    }

    /**
     * Gets expiration date.
     * @return the expiration date
     */
    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Gets IP set.
     * @return the IP set
     */
    public IPSet getIpSet() {
        return ipSet;
    }

    /**
     * Gets naming port set.
     * @return the naming port set
     */
    public LongSet getNamingPort() {
        return namingPort;
    }

    /**
     * Gets number of allowed threads.
     * @return the number of threads
     */
    public int getNumThreads() {
        return numThreads;
    }

    /** Getter.
     * @return the list of modules
     */
    public String getModules() {
        return modules;
    }

    /**
     * Sets the error message.
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the error message.
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** Checks if a module is in the list of licensed modules.
     *
     * @param module to check 
     * @return true if the module is allowed
     */
    public boolean isModuleAllowed(String module){
        // Checks the raw modules string for a whole comma-separated item. For example "monitor"
        // matches "web,monitor" but not "webmonitor".
        return modules.matches("(^|.*[,])"+module+"($|[,].*)");
    }

    /**
     * Returns true if this is the Free edition.
     *
     */
    public boolean isFree(){
        // Exact name match. generateDemoLicense uses DEF_PRODUCT_NAME, so fallback licenses report
        // as free.
        return product.equals(DEF_PRODUCT_NAME);
    }

    /**
     * Returns true if this is the Web edition.
     *
     */
    public boolean isWeb(){
        return product.equals("BrinoRo Web");
    }

    /**
     * Returns true if this is the Enterprise edition.
     *
     */
    public boolean isEnterprise(){
        return product.equals("BrinoRo Enterprise");
        
    }

    /**
     * 
     * @return the modules
     */
    public Set<String> getModulesSet(){
        // May return null, which means all modules are licensed. Callers must check for null
        // before using the set.
        return modulesSet;
    }


    /**
     * Allows for overriding the number of threads allowed to use by the user
     * 
     * @param numThreads number of threads to use
     */
    public void overrideNumThreads(int numThreads) {
        // Affects getNumThreads only. getLicensedNumThreads keeps the value from the license.
        this.numThreads = numThreads;
    }


    /**
     * Retrieves number of allowed threads without taking overrides
     * into consideration.
     *
     * @return number of allowed threads
     */
    public int getLicensedNumThreads() {
        return licensedNumThreads;
    }


    @Override
    /**
     * Returns description of object.
     */
    public String toString() {
        // Shows the effective thread count, then the licensed count in parentheses. An error
        // message, when set, comes first.
        return "LicenseInfo: \n" +
                (errorMessage != null? errorMessage+"\n":"") +
                "product="+product+"\n"+
                "version="+version+"\n"+
                "name="+name+"\n"+
                "organization="+organization+"\n"+
                "activation="+activationDate+"\n"+
                "expire="+expireDate+"\n"+
                "ip="+ipSet+"\n"+
                "namingPort="+namingPort+"\n"+
                "threads="+numThreads+" ("+licensedNumThreads+")\n"+
                "modules="+modules;
    }
}
