/*
 * Serializable contract for monitored resources: identity, names, enabled and execution-status
 * flags, and two copy operations that differ in whether the unique id is kept.
 */
package com.brinoro.monitor.resource;

import java.io.Serializable;

public interface Resource extends Serializable {

    Resource copy();
    
    DefaultResource copyAndKeepId();

    int getId();

    int getUniqueId();
    
    String getName();

    String getAlias();

    void setAlias(String alias);

    String getDescription();

    boolean isExecutionStatusOk();

    void setExecutionStatus(boolean statusOk);

    boolean isEnabled();

    void setEnabled(boolean enabled);

}
