/*
 * Lets the user edit the GUI update frequency kept in the session's user properties. The
 * constructor builds one row with a label, an unsigned integer field and a trailing text label
 * inside the base pane's container. initProps copies the stored value into the field, and
 * applyProps checks it and writes it back, refusing anything below 4.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.textfield.IntegerTextField;

/**
 * Sets the frequence for updating the GUI.
 *
 */
public class AutoUpdateProps extends AbstractPropsPane {

	private IntegerTextField autoUpdateFreq;

	/**
	 * Creates the text field for the frequency
	 */
	public AutoUpdateProps() {
		super("AutoUpdate", new FlowLayout());
		JPanel panel;
		JLabel label;
		panel = new JPanel(new AlignLayout());
		label = new JLabel(getText(".interval") + ": ", SwingConstants.RIGHT);
		panel.add(label);
		JPanel autoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		autoUpdateFreq = new IntegerTextField(5);
		// Signed input is turned off so the field takes no minus sign; the lower bound itself is
		// checked in applyProps.
		autoUpdateFreq.setAllowSignedValue(false);
		autoPanel.add(autoUpdateFreq);
		// The ".type" text sits right after the field in the same left-aligned flow, so it reads
		// as the unit of the number.
		label = new JLabel(" " + getText(".type"), SwingConstants.RIGHT);
		autoPanel.add(label);
		panel.add(autoPanel);
		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		autoUpdateFreq.setText(up.getUpdateGUIFrequency().toString());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		int val = autoUpdateFreq.getIntValue();
		// Values under 4 are refused: e.g. 3 shows the error dialog and returns false, telling the
		// caller not to go on changing the user properties.
		if (val < 4) {
			JOptionPane.showMessageDialog(this, getText(".error"), "Error!",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		getUserProps().setUpdateGUIFrequency(val);
		return true;
	}
}
