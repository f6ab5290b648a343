package com.brinoro.gui.properties.panes;

import com.brinoro.gui.BrinoRo;
import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import se.pureit.swing.plaf.LFPanel;

/**
 * Selects look and feel for the GUI.
 *
 */
public class LookAndFeelProps extends AbstractPropsPane {

	private LFPanel lfPanel;

	/**
	 * Lists the different available look and feels.
	 */
	public LookAndFeelProps() {
		super("LookAndFeel", new FlowLayout());
		// The panel is given the main application instance. Its current choice is read back in
		// applyProps.
		lfPanel = new LFPanel(BrinoRo.getInstance());
		addItem(lfPanel);
	}

	/**
	 * {@inheritDoc}
	 */
                @Override
	public void initProps() {
		UserProperties up = getUserProps();
		lfPanel.setLookAndFeel(up.getLookAndFeel());
	}

	/**
	 * {@inheritDoc}
	 */
                @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setLookAndFeel(lfPanel.getLookAndFeel());
		return true;
	}
}
