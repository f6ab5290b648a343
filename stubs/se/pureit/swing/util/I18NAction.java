/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a Swing action named by an I18N key.
 */
package se.pureit.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.pureit.util.i18n.I18N;

public abstract class I18NAction extends AbstractAction {

    /**
     * @param c the class whose package bundle holds key
     * @param key the key of the action's name (the key itself if the bundle lacks it)
     */
    public I18NAction(Class c, String key) {
        super(I18N.getString(c, key) != null ? I18N.getString(c, key) : key);
    }

    public abstract void execute();

    public void actionPerformed(ActionEvent e) {
        execute();
    }
}
