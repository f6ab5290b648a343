/*
 * Offers one check box for each metric from ExportInfo.getSelectedMetrics and writes the choices
 * back by metric type. createPanel builds the boxes once from that array, and the other two
 * methods pair box i with metric i, so they rely on the array keeping its length and order between
 * calls.
 */
package com.brinoro.gui.export.wizard;

import com.brinoro.gui.export.ExportInfo.SelectedViewInfo;
import com.brinoro.gui.export.ExportManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.pureit.util.i18n.I18N;

/**
 * The metrics page of the export wizard: one time slot table is exported for each chosen metric.
 */
public class MetricsWizardPage extends AbstractWizardPage {

	/** One box for each selectable metric, in the order of ExportInfo.getSelectedMetrics. */
	private JCheckBox[] metricBoxes;

	public MetricsWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title) {

		super(wizard, exportManager, title, getText("subTitle"));
	}

	@Override
	protected void aboutToDisplayPanel() {
		SelectedViewInfo[] metrics = getExportInfo().getSelectedMetrics();
		for (int i = 0; i < metrics.length; i++) {
			// Each time the page is shown, every box is set from the flag stored in ExportInfo.
			metricBoxes[i].setSelected(metrics[i].isSelected());
		}
	}

	/**
	 * Keeps the chosen metrics; at least one must be chosen.
	 */
	@Override
	protected boolean aboutToHidePanel() {
		SelectedViewInfo[] metrics = getExportInfo().getSelectedMetrics();
		boolean any = false;
		for (JCheckBox box : metricBoxes) {
			any |= box.isSelected();
		}
		// This check runs before anything is written, so a refused page leaves ExportInfo
		// unchanged and the wizard stays on this page.
		if (!any) {
			JOptionPane.showMessageDialog(this, getText("nothingSelected"),
					getText("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (int i = 0; i < metrics.length; i++) {
			// The choice is stored by view type, not by index.
			getExportInfo().setMetricSelected(metrics[i].getViewInfo().getType(), metricBoxes[i].isSelected());
		}
		return true;
	}

	@Override
	protected JComponent createPanel() {
		SelectedViewInfo[] metrics = getExportInfo().getSelectedMetrics();
		metricBoxes = new JCheckBox[metrics.length];
		// Zero rows and two columns lay the boxes out in pairs, adding rows as needed.
		JPanel boxPanel = new JPanel(new GridLayout(0, 2));
		for (int i = 0; i < metrics.length; i++) {
			metricBoxes[i] = new JCheckBox(metrics[i].getViewInfo().getLabel());
			boxPanel.add(metricBoxes[i]);
		}
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(getText("info")), BorderLayout.NORTH);
		panel.add(boxPanel, BorderLayout.CENTER);
		return panel;
	}

	private static String getText(String key) {
		return I18N.getString(MetricsWizardPage.class, "MetricsWizardPage." + key);
	}
}
