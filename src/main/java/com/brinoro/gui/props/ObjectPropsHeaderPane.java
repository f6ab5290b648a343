package com.brinoro.gui.props;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Shows an ObjectPanel header.
 */
public class ObjectPropsHeaderPane extends JPanel {

	private JLabel headerLabel;

	/**
	 * Default ctor
	 */
	public ObjectPropsHeaderPane() {
		init();
	}
	
	private void init() {
		setLayout(new BorderLayout());
		add(initHeaderPanel(), BorderLayout.NORTH);
		
		// Caps the header at 100x200 in layouts that honour maximum sizes.
		setMaximumSize(new Dimension(100, 200));
	}
		
	/**
	 * Sets the title of the header label
	 * @param title the title to show
	 */
	public void setTitle(String title) {
		headerLabel.setText(title);
	}

	/**
	 * Sets the icon of the header label
	 * @param icon the icon to show
	 */
	public void setIcon(Icon icon) {
		headerLabel.setIcon(icon);
	}


	private JPanel initHeaderPanel() {
		JPanel panel = new JPanel(new BorderLayout());
					
		// Set the header
		headerLabel = PureSwingUtil.createAALabel();
		Font font = UIManager.getFont("Label.font");
		// Bold and two points larger than the default label font, e.g. 12 becomes 14.
		font = font.deriveFont(Font.BOLD, font.getSize() + 2);
		headerLabel.setFont(font);
		headerLabel.setOpaque(false);
		// The extra bottom padding separates the header from the fields below it.
		headerLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		// Keeps at least 100 pixels of width for the title, with no height requirement.
		headerLabel.setMinimumSize(new Dimension(100, 0));
		panel.add(headerLabel, BorderLayout.WEST);
		
		return panel;		
	}
}
