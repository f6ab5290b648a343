/*
 * Edits one on/off worker persistence setting through a single checkbox labelled with the pane's
 * own title text. initProps copies the stored Boolean into the checkbox, and applyProps writes the
 * checkbox state back as a new Boolean, always accepting it.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;

public class WorkerPersistenceProps extends AbstractPropsPane {

	private JCheckBox persitenceBox;

	/**
	 * The constructor mainly creates the needed layout
	 */
	public WorkerPersistenceProps() {
		super("Persistence", new FlowLayout());
		JPanel panel = new JPanel(new AlignLayout());
		JLabel label = new JLabel(getText(".title") + ":", SwingConstants.RIGHT);
		panel.add(label);
		persitenceBox = new JCheckBox();
		panel.add(persitenceBox);
		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		// Calling booleanValue() needs the stored persistence setting to be non-null.
		boolean doCount = up.getWorkerPersistence().booleanValue();
		persitenceBox.setSelected(doCount);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setWorkerPersistence(new Boolean(persitenceBox.isSelected()));
		return true;
	}
}
