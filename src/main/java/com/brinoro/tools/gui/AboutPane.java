/*
 * Builds a vertical panel with the title in bold, a version line and a fixed text, all localized
 * through keys prefixed with about. It shows the panel in a plain message dialog, using an icon
 * only when ToolsJFrame has set the static iconName.
 */
package com.brinoro.tools.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * The about box: the application title, its version (application.version) and a short text.
 */
public class AboutPane extends JPanel {

    /** The icon name of the about box, set by ToolsJFrame.initializeFrame. */
    static String iconName;

    private final String title;

    public AboutPane(String title) {
        this.title = title;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
        add(titleLabel);
        // If application.version is not set, the argument passed for formatting is null.
        add(new JLabel(getText("version", System.getProperty("application.version"))));
        add(new JLabel(" "));
        add(new JLabel(getText("text", null)));
    }

    public void showAboutDialog(Component parent) {
        JOptionPane.showMessageDialog(parent, this, getText("title", title), JOptionPane.PLAIN_MESSAGE,
                iconName != null ? StdIconFactory.getIconFromCollection(iconName, 2) : null);
    }

    private static String getText(String key, String arg) {
        // Each text gets exactly one format argument, even when it needs none and arg is null.
        return I18N.getString(AboutPane.class, "about." + key, new Object[] { arg });
    }
}
