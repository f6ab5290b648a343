/*
 * Adds no state to the Unix command resource; its own constructors and copy methods exist so that
 * copies keep this subclass as their runtime type while reusing the parent's copying of command
 * and script.
 */
package com.brinoro.monitor.resource;

public class UnixCustomCommandResource extends UnixCommandResource {

    public UnixCustomCommandResource(final int id,final String name,final String description) {
        super(id, name, description);
    }

    protected UnixCustomCommandResource(final UnixCustomCommandResource copy,final boolean generateId) {
        super(copy,generateId);
    }

    public UnixCustomCommandResource copy() {
        return new UnixCustomCommandResource(this,true);
    }

    public UnixCustomCommandResource copyAndKeepId() {
        return new UnixCustomCommandResource(this,false);
    }

}
