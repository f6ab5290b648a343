/*
 * Default resource that also stores a command and a script string. Its copy methods return this
 * subclass type and go through a constructor that copies the base fields and then both strings.
 */
package com.brinoro.monitor.resource;

public class UnixCommandResource extends DefaultResource implements ScriptableCommandResource {

    private String command;
    private String script;

    public UnixCommandResource(int id, String name, String description) {
        super(id, name, description);
    }

    /**
     * Runs the base copy first, which chooses the unique id from generateId, then copies command
     * and script references.
     */
    protected UnixCommandResource(UnixCommandResource copy, boolean generateId) {
        super(copy,generateId);
        command = copy.getCommand();
        script = copy.getScript();
    }

    public UnixCommandResource copy() {
        return new UnixCommandResource(this,true);
    }

    public UnixCommandResource copyAndKeepId() {
        return new UnixCommandResource(this,false);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
