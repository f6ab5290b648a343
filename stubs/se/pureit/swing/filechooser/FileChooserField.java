/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a text field with a button that fills it from a file chooser.
 */
package se.pureit.swing.filechooser;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileChooserField extends JPanel {
    /** Mode bit: the chooser is a save dialog (else an open dialog). */
    public static final int SAVE = 2;
    /** Mode bit: the chooser picks directories (else files). */
    public static final int DIRECTORIES = 4;

    private final JTextField field;
    private FileChooserFieldCallback callback;
    private int mode;
    private String approveButtonText;
    private String dialogTitle;

    public FileChooserField(int columns) {
        super(new BorderLayout(3, 0));
        field = new JTextField(columns);
        JButton browse = new JButton("...");
        browse.addActionListener(e -> choose());
        add(field, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }

    public void setCallback(FileChooserFieldCallback callback) {
        this.callback = callback;
    }

    /** @param mode a sum of SAVE and DIRECTORIES (6: a directory to save into) */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setApproveButtonText(String text) {
        approveButtonText = text;
    }

    public void setDialogTitle(String title) {
        dialogTitle = title;
    }

    public void setText(String text) {
        field.setText(text);
    }

    public String getText() {
        return field.getText();
    }

    private void choose() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType((mode & SAVE) != 0 ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        chooser.setFileSelectionMode((mode & DIRECTORIES) != 0 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(dialogTitle);
        chooser.setSelectedFile(new File(field.getText()));
        if (callback != null) {
            callback.willDisplayFileChooser();
        }
        if (chooser.showDialog(this, approveButtonText) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getPath());
        }
        if (callback != null) {
            callback.willHideFileChooser();
        }
    }
}
