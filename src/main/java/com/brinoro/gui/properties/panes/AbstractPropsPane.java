package com.brinoro.gui.properties.panes;

import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import se.pureit.swing.util.MultiLineLabel;
import se.pureit.util.i18n.I18N;

/**
 * Abstract class properties panes.
 *
 */
public abstract class AbstractPropsPane extends JPanel {

	/**
	 * Shared fixed spacers of 6 pixels, for subclasses to put between components horizontally or
	 * vertically.
	 */
	protected static final Component HORIZONTAL_SEPARATOR = Box.
			createRigidArea(new Dimension(6, 0));
	protected static final Component VERTICAL_SEPARATOR = Box.
			createRigidArea(new Dimension(0, 6));
	/**
	 * Prefix for localized keys. When it is null, the title, the description and every getText
	 * lookup give empty strings.
	 */
	private String paneKey;
	private JPanel container;
	private MultiLineLabel descriptionLabel;
	private TitledBorder titledBorder;
	private Object clientData;

	/**
	 * The abstract properties pane.
	 *
	 * @param key The pane properties key to use for getting the localized string for this
	 * component.
	 */
	protected AbstractPropsPane(String key) {
		this(key, null);
	}

	/**
	 * The abstract properties pane.
	 *
	 * @param key The pane properties key to use for getting the localized string for this
	 * component.
	 * @param layout The layout manager to use inside this pane.
	 */
	protected AbstractPropsPane(String key, LayoutManager layout) {
		// The pane itself always uses BorderLayout, with the description on top and the content
		// container in the centre. The layout argument applies only to that container.
		setLayout(new BorderLayout());
		titledBorder = BorderFactory.createTitledBorder("");
		this.setBorder(BorderFactory.createCompoundBorder(titledBorder,
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		descriptionLabel = new MultiLineLabel();
		descriptionLabel.setFont(getSmallLabelFont());
		add(descriptionLabel, BorderLayout.NORTH);
		// A null layout falls back to BorderLayout for the container.
		if (layout == null) {
			layout = new BorderLayout();
		}
		container = new JPanel(layout);
		add(container, BorderLayout.CENTER);
		// Must run last, because it writes into the border and the label created above.
		setTitle(key);
	}

	/**
	 * Sets the pane title and sets title and description according to set pane key.
	 *
	 * @param key the pane key to use.
	 */
	protected void setTitle(String key) {
		paneKey = key;
		// Keys are the pane key plus a suffix. For example, key "Browser" reads "Browser.title"
		// and "Browser.description".
		String title = paneKey != null ? getText(".title") : "";
		String description = paneKey != null ? getText(".description") : "";

		if (description != null) {
			descriptionLabel.setText(description);
		}
		titledBorder.setTitle(title);
		descriptionLabel.setText(description);
		// A new title or description can change the pane's size, so the layout is redone as well
		// as repainted.
		repaint();
		revalidate();
	}

	/**
	 * Get the container used for this properties pane.
	 *
	 * @return the container.
	 */
	public Container getContainer() {
		return container;
	}

	/**
	 * Get the text for this pane for the requested properties key.
	 *
	 * @param key the key to get a textproperty for.
	 * @return the text.
	 */
	protected String getText(String key) {
		if (paneKey != null) {
			// Resources are looked up relative to the concrete subclass, not this class.
			return I18N.getString(getClass(), paneKey + key);
		}
		return "";
	}

	/**
	 * Add a item to the pane. The item has the given label.
	 *
	 * @param label The label of the item.
	 * @param item The component to add.
	 */
	protected void addItem(String label, Component item) {
		// Appends a right-aligned label with a trailing colon, then the item, in that order.
		getContainer().add(new JLabel(label + ":", SwingConstants.RIGHT));
		getContainer().add(item);
	}

	/**
	 * Add a item to the pane.
	 *
	 * @param item The component to add.
	 */
	protected void addItem(Component item) {
		getContainer().add(item);
	}

	/**
	 * Add a item to the pane.
	 *
	 * @param item The component to add.
	 * @param option The layout option.
	 */
	protected void addItem(Component item, String option) {
		getContainer().add(item, option);
	}

	/**
	 * Get the user properties of this session.
	 *
	 * @return the user properties.
	 */
	protected UserProperties getUserProps() {
		return Session.getSession().getUserProps();
	}

	/**
	 * Get the selected properties item (i.e. pane) associated client data.
	 *
	 * @return the client data.
	 */
	public Object getClientData() {
		return clientData;
	}

	/**
	 * Set the client data associated with this properties pane.
	 *
	 * @param clientData The client data to set.
	 */
	public void setClientData(Object clientData) {
		this.clientData = clientData;
	}

	/**
	 * Initiate the components in the properties pane to correspond with the user properties
	 * settings.
	 */
	public abstract void initProps();

	/**
	 * Apply the properties set by this pane.
	 *
	 * @return whether the properties is accepted or not. If not we should not continue to change
	 * the user properties.
	 */
	public abstract boolean applyProps();


	private static Font smallLabelFont;

	/**
	 * Get a small label font.
	 * @return A small label font.
	 */
	public static Font getSmallLabelFont() {
		// Built once on first use and shared by all panes: the current Label.font made plain and
		// one point smaller, e.g. 12 becomes 11. A later look-and-feel change does not update it.
		if (smallLabelFont == null) {
			Font labelFont = UIManager.getFont("Label.font");
			float labelSize = (float) labelFont.getSize();
			smallLabelFont = labelFont.deriveFont(
					Font.PLAIN, labelSize - 1f);
		}
		return smallLabelFont;
	}
}
