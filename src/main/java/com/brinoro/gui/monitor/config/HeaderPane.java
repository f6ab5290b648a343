/*
 * Header strip holding one anti-aliased, bold label whose title and icon the owning info panel
 * sets.
 */
package com.brinoro.gui.monitor.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.util.PureSwingUtil;

@SuppressWarnings("serial")
class HeaderPane extends JPanel {

    private JLabel headerLabel;
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public HeaderPane() {
        init();
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void init() {
        // Setup this pane
        setLayout(new BorderLayout());
        // Placing the label panel in NORTH keeps it at its preferred height.
        add(initHeaderPanel(), BorderLayout.NORTH);
        // Panel size
        setMaximumSize(new Dimension(100, 200));
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void setTitle(String title) {
        headerLabel.setText(title);
    }
    
    public void setIcon(Icon icon) {
        headerLabel.setIcon(icon);
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private JPanel initHeaderPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        headerLabel = PureSwingUtil.createAALabel();
        // Label Font
        Font font = UIManager.getFont("Label.font");
        // The label's default font, made bold and two points larger.
        font = font.deriveFont(Font.BOLD, font.getSize() + 2);
        headerLabel.setFont(font);
        // Label settings
        headerLabel.setOpaque(false);
        // Padding of 5 on the top, left and right and 10 on the bottom spaces the title from the
        // form below.
        headerLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        // Label size
        headerLabel.setMinimumSize(new Dimension(100, 0));
        // Add label to panel
        panel.add(headerLabel, BorderLayout.WEST);
        return panel;
    }
}
