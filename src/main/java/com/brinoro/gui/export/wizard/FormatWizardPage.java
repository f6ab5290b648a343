/*
 * Lets the user pick CSV or Excel output and the settings of that format, all held in the wizard's
 * ExportInfo. aboutToDisplayPanel copies ExportInfo into the widgets each time the page is shown,
 * and aboutToHidePanel copies them back when it is left, so the widgets built in createPanel must
 * exist before either runs. Delimiters are stored as strings in ExportInfo but shown as symbols,
 * converted both ways by ExportInfo helpers. The radio buttons drive enableFields, which disables
 * the settings of the format not chosen.
 */
package com.brinoro.gui.export.wizard;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import se.pureit.util.i18n.I18N;

/**
 * The format page of the export wizard: CSV files with their delimiters, or an Excel workbook with
 * its title and description. Without time slot tables the task and metrics pages are skipped.
 */
public class FormatWizardPage extends AbstractWizardPage {

	private JRadioButton csvButton;

	private JRadioButton excelButton;

	private JComboBox columnDelimiterBox;

	private JComboBox rowDelimiterBox;

	private JCheckBox columnNamesBox;

	private JTextField excelTitleField;

	private JTextField excelDescriptionField;

	public FormatWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title) {

		super(wizard, exportManager, title, getText("subTitle"));
	}

	/**
	 * Goes on to the final page unless time slot tables are exported.
	 */
	@Override
	public Object getNextPanelDescriptor() {
		if (getExportInfo().isExportTimeSlot()) {
			return super.getNextPanelDescriptor();
		}
		// PAGE5 is returned directly, skipping the task and metrics pages, which only apply to
		// time slot tables.
		return ExportWizard.PAGE5;
	}

	@Override
	protected void aboutToDisplayPanel() {
		ExportInfo info = getExportInfo();
		boolean csv = info.getExportFormat().getFormat() == ExportInfo.CSV_FORMAT;
		csvButton.setSelected(csv);
		excelButton.setSelected(!csv);
		// The stored delimiter string is turned into the symbol listed in the box; since the box
		// is editable, a value not in the list is still shown.
		columnDelimiterBox.setSelectedItem(ExportInfo.csvColumnDelimiterStringToSymbol(info.getCsvColumnDelimiter()));
		rowDelimiterBox.setSelectedItem(ExportInfo.csvRowDelimiterStringToSymbol(info.getCsvRowDellimiter()));
		columnNamesBox.setSelected(info.isIncludeColumnNames());
		excelTitleField.setText(info.getExcelTitle());
		excelDescriptionField.setText(info.getExcelDescription());
		// Calling setSelected on the radio buttons does not fire their ActionListener, so the
		// enabled state has to be set here.
		enableFields();
	}

	@Override
	protected boolean aboutToHidePanel() {
		ExportInfo info = getExportInfo();
		// The settings of both formats are stored whatever format is chosen, so the other format
		// keeps its values if the user switches back later; the page never refuses to be left.
		info.setExportFormat(csvButton.isSelected() ? ExportInfo.CSV_FORMAT : ExportInfo.EXEL_FORMAT);
		// In an editable box the selected item is the typed text, which the helper turns from a
		// symbol back into the stored string.
		info.setCsvColumnDelimiter(ExportInfo.csvColumnDelimiterSymbolToString((String) columnDelimiterBox.getSelectedItem()));
		info.setCsvRowDellimiter(ExportInfo.csvRowDelimiterSymbolToString((String) rowDelimiterBox.getSelectedItem()));
		info.setIncludeColumnNames(columnNamesBox.isSelected());
		info.setExcelTitle(excelTitleField.getText());
		info.setExcelDescription(excelDescriptionField.getText());
		return true;
	}

	@Override
	protected JComponent createPanel() {
		csvButton = new JRadioButton(ExportInfo.getExportFormatString(ExportInfo.CSV_FORMAT));
		excelButton = new JRadioButton(ExportInfo.getExportFormatString(ExportInfo.EXEL_FORMAT));
		// The group makes the two buttons exclusive, and the one listener on both reruns
		// enableFields whenever the user changes the choice.
		ButtonGroup group = new ButtonGroup();
		group.add(csvButton);
		group.add(excelButton);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableFields();
			}
		};
		csvButton.addActionListener(listener);
		excelButton.addActionListener(listener);

		// Editable, so any other delimiter can be typed in (escaped, e.g. \t)
		columnDelimiterBox = new JComboBox(new String[] {
				ExportInfo.CSV_COLUMN_DELIMITER_TAB, ExportInfo.CSV_COLUMN_DELIMITER_SEMICOLON });
		columnDelimiterBox.setEditable(true);
		rowDelimiterBox = new JComboBox(new String[] {
				ExportInfo.CSV_ROW_DELIMITER_CRLF, ExportInfo.CSV_ROW_DELIMITER_LF });
		rowDelimiterBox.setEditable(true);
		columnNamesBox = new JCheckBox(getText("includeColumnNames"));
		excelTitleField = new JTextField(20);
		excelDescriptionField = new JTextField(20);

		// Four columns: a 12dlu indent, right-aligned labels, a 3dlu gap and a growing field
		// column; the leading offset of 1 makes each row start after the indent.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"12dlu, right:pref, 3dlu, left:pref:grow"));
		builder.setLineGapSize(Sizes.DLUY3);
		builder.setLeadingColumnOffset(1);
		builder.setDefaultDialogBorder();

		builder.appendSeparator(getText("format"));
		// A span of 3 lays the radio button across the label, gap and field columns.
		builder.append(csvButton, 3);
		builder.nextLine();
		builder.append(getText("columnDelimiter"), columnDelimiterBox);
		builder.nextLine();
		builder.append(getText("rowDelimiter"), rowDelimiterBox);
		builder.nextLine();
		// The empty label keeps the check box in the field column, under the delimiter boxes.
		builder.append("", columnNamesBox);
		builder.nextLine();
		builder.append(excelButton, 3);
		builder.nextLine();
		builder.append(getText("excelTitle"), excelTitleField);
		builder.nextLine();
		builder.append(getText("excelDescription"), excelDescriptionField);

		return builder.getPanel();
	}

	/** Enables the settings of the chosen format only. */
	private void enableFields() {
		boolean csv = csvButton.isSelected();
		columnDelimiterBox.setEnabled(csv);
		rowDelimiterBox.setEnabled(csv);
		columnNamesBox.setEnabled(csv);
		excelTitleField.setEnabled(!csv);
		excelDescriptionField.setEnabled(!csv);
	}

	private static String getText(String key) {
		// Keys are prefixed with the class name, so "format" is looked up as
		// "FormatWizardPage.format".
		return I18N.getString(FormatWizardPage.class, "FormatWizardPage." + key);
	}
}
