/*
 * Holds five check boxes for the parts that can be exported and keeps them in step with the
 * matching flags of ExportInfo. Each time the page is shown the boxes are reloaded from
 * ExportInfo; when it is left all five flags are stored, but only after checking that at least one
 * box is ticked. The time slot flag set here decides in FormatWizardPage whether the task and
 * metrics pages are shown.
 */
package com.brinoro.gui.export.wizard;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportManager;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import se.pureit.util.i18n.I18N;

/**
 * The first page of the export wizard. Select what to export: summary, time slot tables, failed
 * tasks, monitor data and comparer data.
 */
public class StartWizardPage extends AbstractWizardPage {

	private JCheckBox summaryBox;

	private JCheckBox timeSlotBox;

	private JCheckBox failedBox;

	private JCheckBox monitorBox;

	private JCheckBox comparerDataBox;

	public StartWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title) {

		super(wizard, exportManager, title, getText("subTitle"));
	}

	@Override
	protected void aboutToDisplayPanel() {
		ExportInfo info = getExportInfo();
		summaryBox.setSelected(info.isExportSummary());
		timeSlotBox.setSelected(info.isExportTimeSlot());
		failedBox.setSelected(info.isExportFailed());
		monitorBox.setSelected(info.isExportMonitor());
		comparerDataBox.setSelected(info.isExportComparerData());
	}

	/**
	 * Keeps the choices; at least one must be made.
	 */
	@Override
	protected boolean aboutToHidePanel() {
		// If all five boxes are clear there is nothing to export, so an error dialog is shown and
		// false keeps the wizard on this page, with ExportInfo untouched.
		if (!summaryBox.isSelected() && !timeSlotBox.isSelected() && !failedBox.isSelected()
				&& !monitorBox.isSelected() && !comparerDataBox.isSelected()) {
			JOptionPane.showMessageDialog(this, getText("nothingSelected"),
					getText("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		ExportInfo info = getExportInfo();
		info.setExportSummary(summaryBox.isSelected());
		info.setExportTimeSlot(timeSlotBox.isSelected());
		info.setExportFailed(failedBox.isSelected());
		info.setExportMonitor(monitorBox.isSelected());
		info.setExportComparerData(comparerDataBox.isSelected());
		return true;
	}

	@Override
	protected JComponent createPanel() {
		summaryBox = new JCheckBox(getText("summary"));
		timeSlotBox = new JCheckBox(getText("timeSlot"));
		failedBox = new JCheckBox(getText("failed"));
		monitorBox = new JCheckBox(getText("monitor"));
		comparerDataBox = new JCheckBox(getText("comparerData"));

		// An indent column of 12dlu plus one growing column; the leading offset of 1 starts each
		// appended row in the second column.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"12dlu, left:pref:grow"));
		builder.setLineGapSize(Sizes.DLUY3);
		builder.setLeadingColumnOffset(1);
		builder.setDefaultDialogBorder();

		builder.appendSeparator(getText("export"));
		builder.nextLine();
		// The explanatory text goes in as a plain label above the boxes.
		builder.append(getText("export.info"));
		builder.nextLine();
		builder.append(summaryBox);
		builder.nextLine();
		builder.append(timeSlotBox);
		builder.nextLine();
		builder.append(failedBox);
		builder.nextLine();
		builder.append(monitorBox);
		builder.nextLine();
		builder.append(comparerDataBox);

		return builder.getPanel();
	}

	private static String getText(String key) {
		// Looks up "StartWizardPage." followed by the key in this class's I18N texts.
		return I18N.getString(StartWizardPage.class, "StartWizardPage." + key);
	}
}
