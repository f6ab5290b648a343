/*
 * Ties the console output destination setting to a control panel for the shared console: initProps
 * pushes the stored destination into the panel, and applyProps reads the panel's current choice
 * back into the user properties and always accepts it.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import se.pureit.swing.console.Console;
import se.pureit.swing.console.ConsoleControlPanel;

public class DebugDestinationProps extends AbstractPropsPane {

	private ConsoleControlPanel consolePanel;

	/**
	 * The DebugDestinationProps constructor.
	 */
	public DebugDestinationProps() {
		super("DebugDestination", new FlowLayout());
		consolePanel = new ConsoleControlPanel(Console.getConsole());
		addItem(consolePanel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		consolePanel.setOutputDestination(up.getConsoleDestination());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setConsoleDestination(consolePanel.getOutputDestination());
		return true;
	}
}
