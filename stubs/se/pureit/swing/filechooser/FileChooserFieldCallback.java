/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: told when a FileChooserField opens and closes its file chooser.
 */
package se.pureit.swing.filechooser;

public interface FileChooserFieldCallback {

    void willDisplayFileChooser();

    void willHideFileChooser();
}
