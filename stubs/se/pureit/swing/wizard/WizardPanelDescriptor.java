/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: one page of a Wizard with the ids of the pages before and after it.
 */
package se.pureit.swing.wizard;

import java.awt.Component;

public class WizardPanelDescriptor {
    /** As the next page id: this is the last page, its Next button finishes the wizard. */
    public static final Object FINISH = new Object();

    final Component panel;
    private final Object backId;
    private final Object nextId;

    /**
     * @param backId the previous page, or null for none
     * @param nextId the next page, or FINISH
     */
    public WizardPanelDescriptor(Object id, Component panel, Object backId, Object nextId) {
        this.panel = panel;
        this.backId = backId;
        this.nextId = nextId;
    }

    public Object getNextPanelDescriptor() {
        return nextId;
    }

    public Object getBackPanelDescriptor() {
        return backId;
    }

    /** Called before the page is shown. */
    public void aboutToDisplayPanel() {
    }

    /** Called before Next leaves the page; false stays on it. */
    public boolean aboutToHidePanel() {
        return true;
    }

    /** @return true to close the wizard */
    public boolean finishButtonPressed() {
        return true;
    }

    /** @return true to close the wizard */
    public boolean cancelButtonPressed() {
        return true;
    }
}
