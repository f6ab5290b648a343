/*
 * Edits the background worker's log level and how many log messages are buffered. Four radio
 * buttons in one group stand for the levels and map to 10000, 20000, 40000 and Integer.MAX_VALUE
 * in both directions. initProps selects the button that matches the stored level and fills the
 * size field; applyProps turns the selected button back into a level and stores it together with
 * the size.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.textfield.IntegerTextField;

/**
 * Sets the detailed logging level and how many logmessages to buffer.
 *
 */
public class WorkerLogProps extends AbstractPropsPane {

	private JRadioButton workerLogLevelButtons[];
	private IntegerTextField workerLogSize;

	/**
	 * Creates the worker log properties pane. Creates radio buttons for log levels and a text field
	 * for the log size.
	 */
	public WorkerLogProps() {
		super("WorkerLog", new FlowLayout());
		JPanel panel = new JPanel(new AlignLayout());

		JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ButtonGroup group = new ButtonGroup();
		workerLogLevelButtons = new JRadioButton[4];

		workerLogLevelButtons[0] = new JRadioButton(getText(".debug"));
		group.add(workerLogLevelButtons[0]);
		tmp.add(workerLogLevelButtons[0]);

		workerLogLevelButtons[1] = new JRadioButton(getText(".info"));
		group.add(workerLogLevelButtons[1]);
		tmp.add(workerLogLevelButtons[1]);

		workerLogLevelButtons[2] = new JRadioButton(getText(".error"));
		// Preselected so the group starts with a choice; if the stored level matches no case in
		// initProps, whichever button was selected before stays selected, which at first is this
		// one.
		workerLogLevelButtons[2].setSelected(true);
		group.add(workerLogLevelButtons[2]);
		tmp.add(workerLogLevelButtons[2]);

		workerLogLevelButtons[3] = new JRadioButton(getText(".off"));
		group.add(workerLogLevelButtons[3]);
		tmp.add(workerLogLevelButtons[3]);

		panel.add(new JLabel(getText(".level") + ":", SwingConstants.RIGHT));
		panel.add(tmp);

		panel.add(new JLabel(getText(".size") + ":", SwingConstants.RIGHT));
		workerLogSize = new IntegerTextField(5);
		panel.add(workerLogSize);

		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		int level = up.getWorkerLogLevel();
		// Only these four exact values select a button; e.g. a stored 30000 changes nothing, as
		// there is no default case.
		switch (level) {
		case 10000:
			workerLogLevelButtons[0].setSelected(true);
			break;
		case 20000:
			workerLogLevelButtons[1].setSelected(true);
			break;
		case 40000:
			workerLogLevelButtons[2].setSelected(true);
			break;
		case Integer.MAX_VALUE:
			workerLogLevelButtons[3].setSelected(true);
			break;
		}
		workerLogSize.setText(up.getWorkerLogSize().toString());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		// 0 is written only if none of the four buttons is selected.
		int level = 0;
		if (workerLogLevelButtons[0].isSelected()) {
			level = 10000;
		} else if (workerLogLevelButtons[1].isSelected()) {
			level = 20000;
		} else if (workerLogLevelButtons[2].isSelected()) {
			level = 40000;
		} else if (workerLogLevelButtons[3].isSelected()) {
			level = Integer.MAX_VALUE;
		}
		up.setWorkerLogLevel(new Integer(level));
		// The size is stored as typed, with no range check, unlike the level, which comes from a
		// fixed set.
		up.setWorkerLogSize(new Integer(workerLogSize.getIntValue()));
		return true;
	}
}
