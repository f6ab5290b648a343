package com.brinoro.gui.properties.panes;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.util.PureSwingUtil;

/**
 * Sets the number of statistics gathering interval and number of statistics gathering intervals
 * (i.e. slots) the background worker should keep track of.
 *
 */
public class MaxTimeSlotsProps extends AbstractPropsPane {

	private JComboBox maxSlots;
	/**
	 * "Infinite" stands for Integer.MAX_VALUE in both initProps and applyProps. The box is
	 * editable, so other counts can be typed.
	 */
	private static final String[] defSlotChoices = {
		"500", "1000", "5000", "Infinite"
	};

	/**
	 * Creates the JComboBox for max time slots choices.
	 */
	public MaxTimeSlotsProps() {
		super("MaxTimeSlots", new FlowLayout());
		JPanel panel;
		JLabel label;
		panel = new JPanel(new AlignLayout());

		label = new JLabel(getText(".label") + ": ", SwingConstants.RIGHT);
		panel.add(label);

		maxSlots = new JComboBox(defSlotChoices);
		maxSlots.setEditable(true);
		panel.add(maxSlots);

		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		int value = getUserProps().getMaxTimeSlots();
		String strValue;
		// MAX_VALUE is shown as "Infinite". Any other number is shown as its decimal text, which
		// need not match a preset.
		if (value == Integer.MAX_VALUE) {
			strValue = "Infinite";
		} else {
			strValue = "" + value;
		}
		maxSlots.setSelectedItem(strValue);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		int selectedValue = 1000;
		String tmp = PureSwingUtil.getJComboBoxValue(maxSlots);
		if ("Infinite".equals(tmp)) {
			selectedValue = Integer.MAX_VALUE;
		} else {
			try {
				selectedValue = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				// Non-numeric input is rejected by the check below
				selectedValue = 0;
			}
		}
		// Counts below 10 are refused with an error dialog and are not stored, e.g. "5" or "abc".
		if (selectedValue < 10) {
			JOptionPane.showMessageDialog(this, getText(".error"), "Error!",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		getUserProps().setMaxTimeSlots(selectedValue);
		return true;
	}
}
