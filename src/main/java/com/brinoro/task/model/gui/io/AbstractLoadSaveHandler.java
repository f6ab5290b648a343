package com.brinoro.task.model.gui.io;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.util.i18n.I18N;

/**
 * The dialogs of opening, importing and saving a test file (.plc): the file chooser, the choice
 * of the parts to import or save, and the recent files menu. Subclasses read and write the file.
 * Parts are bit masks: 1 custom task types, 2 scenarios, 4 data sources and, in BrinoRo mode,
 * 8 managers and 0x10 monitor.
 */
public abstract class AbstractLoadSaveHandler {

    private static final String[] ELEMENT_KEYS = { "taskTypes", "scenarios", "dataSources", "managers", "monitor" };

    private int allElements = 7;
    private PureFileChooser fileChooser;

    /**
     * Adds the managers and the monitor to the parts of a file.
     */
    protected void setBrinoRoMode() {
        allElements = 0x1F;
    }

    /**
     * Saves to the file.
     *
     * @param allParts true to save every part, false to ask which
     * @param overwrite true to replace an existing file without asking
     */
    protected void saveFile(Component parent, File file, boolean allParts, boolean overwrite) {
        int elements = allParts ? allElements : askForElements(parent, allElements, "saveElements");
        if (elements == 0) {
            return;
        }
        if (!overwrite && file.exists() && JOptionPane.showConfirmDialog(parent, getText("overwrite", file.getPath()),
                getText("overwrite.title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            doSave(file, elements);
        } catch (IOException ex) {
            showError(parent, "saveFailed", ex);
        }
    }

    /**
     * Save As: asks for the file, then for the parts to save.
     */
    protected void askAndSaveFile(Component parent, String currentFileName) {
        PureFileChooser chooser = getFileChooser();
        if (currentFileName != null) {
            chooser.setSelectedFile(new File(currentFileName));
        }
        File file = chooser.getSaveFile(parent, ".plc");
        if (file != null) {
            saveFile(parent, file, false, false);
        }
    }

    /**
     * Opens or imports a file. Opening replaces the test, after asking if there is one; importing
     * merges the parts of the file that the user picks.
     *
     * @param fileName the file, or null to ask for it
     */
    protected void askAndLoadFile(Component parent, String fileName, boolean isImport) {
        File file = fileName != null ? new File(fileName) : getFileChooser().getOpenFile(parent);
        if (file == null) {
            return;
        }
        if (!isImport && hasContent() && JOptionPane.showConfirmDialog(parent, getText("replace"),
                getText("replace.title"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            doLoadFile(file);
            int elements = -1;
            if (isImport) {
                int available = getElementsToImport() & allElements;
                if (available == 0) {
                    JOptionPane.showMessageDialog(parent, getText("nothingToImport"));
                    return;
                }
                elements = askForElements(parent, available, "importElements");
                if (elements == 0) {
                    return;
                }
            }
            doReadDocument(file, elements);
        } catch (IOException ex) {
            showError(parent, "loadFailed", ex);
        }
    }

    /**
     * Asks which of the parts to take, all checked at first.
     *
     * @return the chosen parts; 0 if none or cancelled
     */
    protected int askForElements(Component parent, int elements, String titleKey) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JCheckBox[] boxes = new JCheckBox[ELEMENT_KEYS.length];
        for (int i = 0; i < boxes.length; i++) {
            if ((elements & (1 << i)) != 0) {
                boxes[i] = new JCheckBox(getText(ELEMENT_KEYS[i]), true);
                panel.add(boxes[i]);
            }
        }
        if (JOptionPane.showConfirmDialog(parent, panel, getText(titleKey), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return 0;
        }
        int chosen = 0;
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] != null && boxes[i].isSelected()) {
                chosen |= 1 << i;
            }
        }
        return chosen;
    }

    /**
     * Fills the menu with an item per file that opens it.
     */
    public void updateRecentFiles(final JMenu menu, String[] files) {
        menu.removeAll();
        for (final String file : files) {
            JMenuItem item = new JMenuItem(file);
            item.addActionListener(e -> askAndLoadFile(menu, file, false));
            menu.add(item);
        }
    }

    private PureFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new PureFileChooser();
            fileChooser.addFilter("plc", getText("plcFiles"));
        }
        return fileChooser;
    }

    private static void showError(Component parent, String key, IOException ex) {
        JOptionPane.showMessageDialog(parent, getText(key) + "\n" + ex.getMessage(), getText("error.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    private static String getText(String key) {
        return I18N.getString(AbstractLoadSaveHandler.class, key);
    }

    private static String getText(String key, String arg) {
        return I18N.getString(AbstractLoadSaveHandler.class, key, new Object[] { arg });
    }

    /**
     * Writes the parts of the test to the file.
     */
    protected abstract void doSave(File file, int elementsMask) throws IOException;

    /**
     * Parses the file, leaving the test as it is.
     */
    protected abstract void doLoadFile(File file) throws IOException;

    /**
     * @return true if there is a test that opening a file would replace
     */
    protected abstract boolean hasContent();

    /**
     * @return the parts that the parsed file holds
     */
    protected abstract int getElementsToImport();

    /**
     * Takes the parsed file into the test.
     *
     * @param elementsToLoad -1 to replace the test, else the parts to merge into it
     */
    protected abstract void doReadDocument(File file, int elementsToLoad) throws IOException;
}
