package com.brinoro.gui.export.wizard;

import com.brinoro.gui.export.ExportManager;
import com.brinoro.gui.export.wizard.tasktree.TaskSelectTreePanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import se.pureit.util.i18n.I18N;

/**
 * The task page of the export wizard: the tasks whose time slot values are exported.
 */
public class TaskSelectWizardPage extends AbstractWizardPage {

	private TaskSelectTreePanel treePanel;

	public TaskSelectWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title) {

		super(wizard, exportManager, title, getText("subTitle"));
	}

	/**
	 * Rebuilds the tree from the current results and selects the tasks chosen last time.
	 */
	@Override
	protected void aboutToDisplayPanel() {
		treePanel.updateTree();
		treePanel.setSelectedNodes(getExportInfo().getSelectedTasks());
	}

	/**
	 * Keeps the selected tasks; at least one must be selected.
	 */
	@Override
	protected boolean aboutToHidePanel() {
		TreePath[] paths = treePanel.getSelectedNodes();
		if (paths.length == 0) {
			JOptionPane.showMessageDialog(this, getText("nothingSelected"),
					getText("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		getExportInfo().setSelectedTasks(paths);
		return true;
	}

	@Override
	protected JComponent createPanel() {
		treePanel = new TaskSelectTreePanel();
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(getText("info")), BorderLayout.NORTH);
		panel.add(treePanel, BorderLayout.CENTER);
		return panel;
	}

	private static String getText(String key) {
		return I18N.getString(TaskSelectWizardPage.class, "TaskSelectWizardPage." + key);
	}
}
