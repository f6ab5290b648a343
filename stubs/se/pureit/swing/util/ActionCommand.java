/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a command with an owner (its context) and an id that menus and tool bars bind to.
 */
package se.pureit.swing.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ActionCommand {
    private final Object owner;
    private final String id;
    private boolean enabled = true;
    private final List<ChangeListener> listeners = new ArrayList<>();

    /**
     * @param owner the context the command belongs to
     * @param id the id that menu items and tool bar buttons are bound to
     */
    public ActionCommand(Object owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public abstract void execute();

    public Object getOwner() {
        return owner;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the state and tells the bound items to ask isEnabled() again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ChangeEvent ev = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(ev);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }
}
