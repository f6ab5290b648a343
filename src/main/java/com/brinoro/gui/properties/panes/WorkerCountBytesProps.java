/*
 * Edits whether byte counting is on and mirrors the checkbox into the shared PropertiesPanel,
 * where ResultProps reads it to enable its byte columns. The mirror is updated on every toggle, in
 * initProps and in applyProps, while the user property itself is written only by applyProps.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.gui.properties.PropertiesPanel;
import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;

public class WorkerCountBytesProps extends AbstractPropsPane {

	private PropertiesPanel propsPanel;
	private JCheckBox countBytes;

	/**
	 * The constructor mainly creates the needed layout
	 */
	public WorkerCountBytesProps(PropertiesPanel propsPanel) {
		super("CountBytes", new FlowLayout());
		this.propsPanel = propsPanel;
		JPanel panel;
		JLabel label;
		panel = new JPanel(new AlignLayout());
		// The pane's own ".title" text is reused as the row label, so the border title and the
		// label show the same string.
		label = new JLabel(getText(".title") + ":", SwingConstants.RIGHT);
		panel.add(label);
		countBytes = new JCheckBox();
		countBytes.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A toggle updates the shared panel at once, not the stored property, so other
				// panes react before the user applies.
				WorkerCountBytesProps.this.propsPanel.setCountBytesSelected(countBytes.isSelected());
			}
		});
		panel.add(countBytes);
		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		boolean doCount = up.getCountBytes().booleanValue();
		countBytes.setSelected(doCount);
		// setSelected fires the item listener only when the state actually changes, so the panel
		// is set here directly to cover a checkbox already in that state.
		propsPanel.setCountBytesSelected(doCount);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setCountBytes(new Boolean(countBytes.isSelected()));
		propsPanel.setCountBytesSelected(countBytes.isSelected());
		return true;
	}
}
