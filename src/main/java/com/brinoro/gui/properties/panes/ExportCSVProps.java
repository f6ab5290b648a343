/*
 * Edits the CSV export settings: column delimiter, line-end delimiter and whether headers are
 * included. initProps fills the two text fields and the checkbox from the user properties, and
 * applyProps copies them back with no checking and always returns true.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import se.pureit.swing.layout.AlignLayout;

/**
 * Sets the delimters for the exported results.
 *
 */
public class ExportCSVProps extends AbstractPropsPane {

	private JTextField tableEolDelimiter;
	private JTextField tableColumnDelimiter;
	private JCheckBox includeHeaders;

	/**
	 * creates the props window
	 */
	public ExportCSVProps() {
		super("ExportCSV", new AlignLayout());
		// Items go in as label then value, three pairs in order: column delimiter, line-end
		// delimiter, include-headers checkbox.
		addItem(new JLabel(getText(".ColumnDelimiter") + ":", SwingConstants.RIGHT));
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		// The literal "\\t" is the two characters backslash and t, not a tab character, and it
		// only lasts until initProps puts in the stored value.
		flow.add(tableColumnDelimiter = new JTextField("\\t", 5));
		addItem(flow);
		addItem(new JLabel(getText(".EOLDelimiter") + ":", SwingConstants.RIGHT));
		flow = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		flow.add(tableEolDelimiter = new JTextField("\\n", 5));
		addItem(flow);
		addItem(new JLabel(getText(".IncludeHeaders") + ":", SwingConstants.RIGHT));
		addItem(includeHeaders = new JCheckBox());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		tableEolDelimiter.setText(up.getExportEolDelimiter());
		tableColumnDelimiter.setText(up.getExportColumnDelimiter());
		includeHeaders.setSelected(up.isExportHeaders());
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setExportEolDelimiter(new String(tableEolDelimiter.getText()));
		up.setExportColumnDelimiter(new String(tableColumnDelimiter.getText()));
		// The checkbox state is boxed into a new Boolean for the setter.
		up.setExportHeaders(new Boolean(includeHeaders.isSelected()));
		return true;
	}
}
