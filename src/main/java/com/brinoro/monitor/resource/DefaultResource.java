/*
 * Holds a resource's fixed id, name and description together with a mutable alias, an enabled flag
 * and an execution status, and gives every instance a unique id from one counter shared across all
 * instances. The alias starts equal to the name. Copies carry over id, name, alias, description
 * and the enabled flag, and either draw a fresh unique id or keep the source's. Execution status
 * is not copied, so every copy starts with status ok.
 */
package com.brinoro.monitor.resource;

public class DefaultResource implements Resource {

    private final int id;
    private final String name;
    private final String description;
    private String alias;
    /**
     * Tells apart instances that share the same id, including copies; a copy made without a new id
     * has the same value as its source.
     */
    private int uniqueId;

    private boolean executionStatusOk = true;
    private boolean enabled = true;

    /**
     * Next unique id to hand out, shared by every instance: the first resource created gets 0, the
     * next 1, and so on.
     */
    private static int uniqueIdCount = 0;

    /**
     * Guards uniqueIdCount, which is read and written only inside incrementUniqueId, so two
     * threads building resources at once never get the same unique id.
     */
    private static final Object uniqueIdLock = new Object();

    public DefaultResource(final int id, final String name, final String description) {
        this.id = id;
        this.name = name;
        this.alias = name;
        this.description = description;
        uniqueId = incrementUniqueId();
    }

    /**
     * Protected so subclass copy constructors can copy the shared fields first; generateId true
     * draws a new unique id, false keeps the source's.
     */
    protected DefaultResource(final DefaultResource copy,final boolean generateId) {
        this.id = copy.getId();
        this.name = copy.getName();
        this.alias = copy.getAlias();
        this.description = copy.getDescription();
        this.enabled = copy.isEnabled();
        if (generateId) {
            uniqueId = incrementUniqueId();
        }
        else {
            this.uniqueId = copy.getUniqueId();
        }
    }

    /**
     * Post-increment returns the counter's current value and then raises it, all under the lock.
     */
    private int incrementUniqueId() {
        synchronized (uniqueIdLock) {
            return uniqueIdCount++;
        }
    }

    public DefaultResource copy() {
        return new DefaultResource(this,true);
    }

    public DefaultResource copyAndKeepId() {
        return new DefaultResource(this,false);
    }

    public int getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isExecutionStatusOk() {
        return executionStatusOk;
    }

    public void setExecutionStatus(boolean statusOk) {
        this.executionStatusOk = statusOk;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Resource");
        sb.append("{id='").append(id).append('\'');
        sb.append("{name='").append(name).append('\'');
        sb.append("{alias='").append(alias).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append('}');
        return sb.toString();

    }

}
