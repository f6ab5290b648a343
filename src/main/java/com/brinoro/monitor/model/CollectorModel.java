/*
 * Holds the settings of one collector: its name, implementation class name, host, alias, proxy,
 * enabled flag, typed properties and two sets of resources. Available resources are the choices
 * offered by the collector's definition. Resources added with addResource are the ones actually
 * monitored; they are keyed by each resource's unique id and given aliases that do not clash.
 * Every model gets an int id, either drawn from a counter shared by all instances or passed in.
 * Equality and hash code use only name, host and alias.
 */
package com.brinoro.monitor.model;

import com.brinoro.monitor.properties.MonitorProperties;
import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.monitor.resource.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectorModel implements Serializable {
    private int uniqueId;
    private final String className;
    private final String name;
    private String host = "";
    private String alias = "";
    private String proxy = "";
    private boolean enabled = true;
    private final List<String> propertyNames = new ArrayList<String>();
    private final MonitorProperties properties = new MonitorProperties();
    /**
     * Marked transient, so these resources are left out when the model is serialized, while
     * resourceMap is written with it.
     */
    private final transient List<Resource> availableResources = new ArrayList<Resource>();
    private final Map<Integer, Resource> resourceMap = new HashMap<Integer, Resource>();
    /**
     * Shared counter behind the first constructor. Ids start at 0 and rise by one for each model
     * built that way, and uniqueIdLock keeps concurrent constructions from drawing the same
     * number.
     */
    private static int uniqueIdCount = 0;
    private static final Object uniqueIdLock = new Object();

    public CollectorModel(String name, String className) {
        this.name = name;
        this.className = className;
        uniqueId = incrementUniqueId();
    }

    public CollectorModel(String name, String className, int id) {
        this.name = name;
        this.className = className;
        uniqueId = id;
    }

    private int incrementUniqueId() {
        int i;
        synchronized (uniqueIdLock) {
            i = uniqueIdCount++;
        }
        return i;
    }

    public String getCollectorClassName() {
        return className;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Falls back from alias to host to name, skipping null or empty values; for example, alias
     * null and host "srv" gives "srv".
     */
    public String getDisplayName() {
        String displayName = alias;
        if (displayName == null || displayName.length() <= 0) {
            displayName = host;
            if (displayName == null || displayName.length() <= 0) {
                displayName = name;
            }
        }
        return displayName;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public boolean hasProxyDefined() {
        return proxy != null && proxy.length() > 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The key is appended to propertyNames, which keeps insertion order for getPropertyNames, and
     * the value stored is prop.copy().
     */
    public void addProperty(MonitorProperty prop) {
        propertyNames.add(prop.getKey());
        properties.addProperty(prop.getKey(), prop.copy());
    }


    public String[] getPropertyNames() {
        return propertyNames.toArray(new String[propertyNames.size()]);
    }

    public MonitorProperty getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getStringProperty(String name) {
        return properties.getPropertyStringValue(name);
    }

    public int getIntProperty(String name) {
        return properties.getPropertyIntValue(name);
    }

    /**
     * Does nothing when no property has this name, so only properties added earlier can be set.
     */
    public void setProperty(String name, String value) {
        MonitorProperty prop = getProperty(name);
        if (prop != null) {
            prop.set(value);
        }
    }

    public void addAvailableResource(Resource resource) {
        availableResources.add(resource);
    }

    public Resource[] getAvailableResources() {
        return availableResources.toArray(new Resource[availableResources.size()]);

    }

    /**
     * Matches on resource name, not alias. The name must not be null, and null is returned when
     * nothing matches.
     */
    public Resource getAvailableResource(String name) {
        for (Resource resource : availableResources) {
            if (name.equals(resource.getName())) {
                return resource;
            }
        }

        return null;
    }

    /**
     * Add a resource. If the resource has an alias already in use
     * the alias will be changed.
     */
    public void addResource(Resource resource) {
        findAndSetNextAlias(resource);
        // Because the map key is the resource's unique id, adding a resource whose id is already
        // present replaces the earlier one.
        resourceMap.put(resource.getUniqueId(), resource);
    }

    /**
     * Remove a resource from the collector model.
     * @param resource Model resource
     */
    public void removeResource(Resource resource) {
        resourceMap.remove(resource.getUniqueId());
    }

    public Resource[] getResources() {
        Collection<Resource> resColl = resourceMap.values();
        return resColl.toArray(new Resource[resColl.size()]);
    }

    /**
     * The alias is changed only when it is null or already used by a monitored resource. The base
     * is the alias, or the name if the alias is empty, with one trailing digit removed; suffixes 1
     * to 24 are then tried. For example, adding "disk1" when "disk1" is taken gives base "disk",
     * then "disk1" is found taken and "disk2" is set. When all 24 are taken, base plus 24 is kept.
     */
    private void findAndSetNextAlias(Resource resource) {
        if (resource.getAlias() == null || aliasExists(resource.getAlias())) {
            String alias = resource.getAlias();
            if (alias == null || alias.length() <= 0) {
                alias = resource.getName();
            }
            char lastChar = alias.charAt(alias.length() - 1);
            if (Character.isDigit(lastChar)) {
                alias = alias.substring(0, alias.length() - 1);
            }
            String newAlias = alias;
            for (int i = 1; i < 25; i++) {
                newAlias = alias + i;
                if (!aliasExists(newAlias)) {
                    break;
                }
            }
            resource.setAlias(newAlias);
        }
    }

    private boolean aliasExists(String alias) {
        Resource[] resources = getResources();
        for (Resource resource : resources) {
            if (alias.equals(resource.getAlias())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only alias, host and name take part; uniqueId, properties and resources do not, so two
     * separately built models with the same three values are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectorModel that = (CollectorModel) o;

        if (alias != null ? !alias.equals(that.alias) : that.alias != null)
            return false;
        if (host != null ? !host.equals(that.host) : that.host != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        return result;
    }
}
