/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a file chooser that returns the chosen file, or null on cancel.
 */
package se.pureit.swing.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PureFileChooser extends JFileChooser {

    /**
     * Adds and selects a filter for files ending in "." + suffix.
     */
    public void addFilter(String suffix, String description) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter(description, suffix);
        addChoosableFileFilter(filter);
        setFileFilter(filter);
    }

    public File getSaveFile(Component parent) {
        setFileSelectionMode(FILES_ONLY);
        return showSaveDialog(parent) == APPROVE_OPTION ? getSelectedFile() : null;
    }

    /**
     * @param defaultSuffix appended (e.g. ".csv") when the chosen name does not end with it
     */
    public File getSaveFile(Component parent, String defaultSuffix) {
        File file = getSaveFile(parent);
        if (file != null && !file.getName().toLowerCase().endsWith(defaultSuffix.toLowerCase())) {
            file = new File(file.getPath() + defaultSuffix);
        }
        return file;
    }

    public File getOpenFile(Component parent) {
        setFileSelectionMode(FILES_ONLY);
        return showOpenDialog(parent) == APPROVE_OPTION ? getSelectedFile() : null;
    }

    public File getSelectDirectory(Component parent) {
        setFileSelectionMode(DIRECTORIES_ONLY);
        return showOpenDialog(parent) == APPROVE_OPTION ? getSelectedFile() : null;
    }

    /** Reports a failed load or save in an error dialog, without waiting for it. */
    public static void loadFailed(final Exception ex) {
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                "The file could not be loaded or saved:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
    }
}
