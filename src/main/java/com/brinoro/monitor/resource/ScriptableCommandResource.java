/*
 * Resource that carries a command and a script, both as strings.
 */
package com.brinoro.monitor.resource;

public interface ScriptableCommandResource extends Resource {

    void setCommand(String command);
    
    String getCommand();

    void setScript(String script);
    
    String getScript();

}
