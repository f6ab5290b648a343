package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;

/**
 * Sets the browser to use when opening the online help. Selects between internal or external
 * browser. The latter option requires that the browser executable is set.
 *
 */
public class BrowserProps extends AbstractPropsPane {

	private JComboBox browserExec;
	/**
	 * Preset choices only. The combo box is editable, so any other browser command can be typed
	 * in.
	 */
	private static final String[] defBrowserChoices = {
		"System Default", "Internal", "mozilla", "netscape"};

	/**
	 * Creates the Browser properties pane, used for selecting the browser type. User can either
	 * type in a command or use an default browser (e.g. netscape, mozilla).
	 */
	public BrowserProps() {
		super("Browser", new FlowLayout());
		JPanel panel;
		JLabel label;
		panel = new JPanel(new AlignLayout());
		label = new JLabel(getText(".exec") + ":", SwingConstants.RIGHT);
		panel.add(label);
		browserExec = new JComboBox(defBrowserChoices);
		browserExec.setEditable(true);
		panel.add(browserExec);
		addItem(panel);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		// Because the box is editable, a stored value that is not in the preset list is still
		// shown.
		browserExec.setSelectedItem(up.getBrowserExec());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setBrowserExec((String) browserExec.getSelectedItem());
		return true;
	}
}
