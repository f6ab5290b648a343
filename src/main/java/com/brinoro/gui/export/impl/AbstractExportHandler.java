/*
 * Exports session results to files in one output format that a subclass supplies. export() counts
 * the selected sections and saves the result tree selection and time slot data view, then
 * doExport() writes the summary, time slot, failed, monitor and comparer sections in that order.
 * Each section is built as a table or tree model and streamed through the abstract init, header,
 * row and finish hooks. Every finished section advances a shared step counter reported to the
 * progress callback, and an interrupted thread stops the remaining sections. exportFinished() puts
 * back the task columns and data view that the time slot export changes, using the values export()
 * saved.
 */
package com.brinoro.gui.export.impl;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.comparer.ComparerDataHandler;
import com.brinoro.gui.BrinoRo;
import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportProgressCallback;
import com.brinoro.gui.monitor.MonitorControl;
import com.brinoro.gui.monitor.result.table.CollectorTableModel;
import com.brinoro.gui.result.ResultPanel;
import com.brinoro.gui.result.TaskSummaryModel;
import com.brinoro.gui.result.failed.summary.FailedSummaryTableModel;
import com.brinoro.gui.result.failed.timeslot.model.FailedSlotTableModel;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.brinoro.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.table.TableModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * Abstract handler of exports
 * 
 */
public abstract class AbstractExportHandler {

	/**
	 * May be null; then no progress is reported and thread interruption is never checked, so every
	 * section runs.
	 */
	protected ExportProgressCallback progressCallback;

	protected ExportInfo exportInfo;

	/**
	 * Total computed in export(), e.g. summary plus three views plus failed tables gives 1 + 3 + 2
	 * = 6.
	 */
	private int maxProgressSteps;

	/**
	 * Steps completed so far; reset to 0 at the start of each export() and raised by
	 * incrementAndCheckProgress().
	 */
	private int progressSteps;

	/**
	 * Data view of the time slot model before the export switched it per view; restored by
	 * exportFinished().
	 */
	private int savedDataView;

	/**
	 * Tree selection before the export replaced the model's task columns; restored by
	 * exportFinished() when not null.
	 */
	private TreePath[] savedSelectedPaths;

	public AbstractExportHandler(ExportProgressCallback progressCallback, ExportInfo exportInfo) {
		this.progressCallback = progressCallback;
		this.exportInfo = exportInfo;
	}

	public void export() throws IOException, InterruptedException {

		// One step for the summary, one per selected view, two for failed (summary table and
		// over-time table), and one each for monitor and comparer data.
		int steps = 0;
		// summary
		if (exportInfo.isExportSummary()) {
			steps += 1;
		}
		// timebased tables
		if (exportInfo.isExportTimeSlot()) {
			steps += exportInfo.getSelectedViewInfos().length;
		}
		if (exportInfo.isExportFailed()) {
			steps += 2;
		}
		if (exportInfo.isExportMonitor()) {
			steps += 1;
		}
		if (exportInfo.isExportComparerData()) {
			steps += 1;
		}

		progressSteps = 0;
		maxProgressSteps = steps;

		// Reports 0 of the total before any work and returns without exporting if the thread is
		// already interrupted.
		if (!setAndCheckProgress(0, maxProgressSteps)) {
			return;
		}

		BrinoRo brinoRo = BrinoRo.getInstance();
		ResultPanel resultPanel = brinoRo.getResultPanel();
		// Saved before doExport() because doExportTimeSlotTables() overwrites the task columns and
		// the data view.
		savedSelectedPaths = resultPanel.getTreeSelectionPaths();
		TimeSlotModelImpl model = (TimeSlotModelImpl) Session.getSession().getResultAccess().getTimeSlotModel();
		savedDataView = model.getDataView();

		doExport();
	}

	public void exportFinished() {

		TimeSlotModel model = Session.getSession().getResultAccess().getTimeSlotModel();
		if (savedSelectedPaths != null) {
			model.setTaskColumns(savedSelectedPaths, false);
		}
		model.setDataView(savedDataView);

	}

	/**
	 * A section runs only if it is selected and every earlier section finished without
	 * interruption; exportFinish() runs in finally, so subclasses close or write output even when
	 * a section throws.
	 */
	protected void doExport() throws IOException, InterruptedException {

		File dir = exportInfo.getOutputDestination();
		boolean running = true;

		try {
			exportInit(dir);

			// summary
			if (exportInfo.isExportSummary()) {
				running = doExportSummaryTable();
			}

			// timebased tables
			if (exportInfo.isExportTimeSlot() && running) {
				running = doExportTimeSlotTables();
			}

			if (exportInfo.isExportFailed() && running) {
				running = doExportFailed();
			}
			if (exportInfo.isExportMonitor() && running) {
				running = doExportMonitor();
			}
			if (exportInfo.isExportComparerData() && running) {
				// Its result is ignored because no section follows.
				doExportComparerData();
			}

		} catch (IOException ioe) {
			throw ioe;
		} finally {
			exportFinish();
		}
	}

	/**
	 * The summary is a tree model, so it goes through the tree walk in exportSummaryTable rather
	 * than exportTable.
	 */
	protected boolean doExportSummaryTable() throws IOException, InterruptedException {
		TaskSummaryModel summaryModel = new TaskSummaryModel();
		summaryModel.setModelFromSession();
		exportSummaryTable(summaryModel, "summary", "Summary");
		return incrementAndCheckProgress();
	}

	protected boolean doExportTimeSlotTables() throws IOException, InterruptedException {
		TimeSlotModel model = Session.getSession().getResultAccess().getTimeSlotModel();
		// Replaces the shared model's task columns with the tasks chosen for export; this is why
		// export() saves the tree selection first.
		model.setTaskColumns(exportInfo.getSelectedTasks(), false);
		return doExportTimeSlotTables(model);
	}

	/**
	 * Both failed tables come from the same result list; the over-time table is skipped if
	 * progress reports interruption after the first.
	 */
	protected boolean doExportFailed() throws IOException, InterruptedException {
		FailedTaskSummary summary = Session.getSession().getManagerProxy().getFailedTaskSummary();
		List<FailedTaskSummaryResults> list = summary.getAllFailedTaskResults();
		FailedSummaryTableModel summaryModel = new FailedSummaryTableModel(list);

		if (!doExportFailedSumaryTable(summaryModel)) {
			return false;
		}

		FailedSlotTableModel slotsModel = new FailedSlotTableModel();
		long startTime = Session.getSession().getResultAccess().getStartTime();
		// The slot count is the time slot model's row count, so the over-time table has one row
		// per time slot like the time slot tables.
		int nSlots = Session.getSession().getResultAccess().getTimeSlotModel().getRowCount();
		int interval = Session.getSession().getResultAccess().getCurrentSlotIntervalTime();
		slotsModel.setResultsList(list, startTime, nSlots, interval);
		return doExportFailedSlotsTable(slotsModel);
	}

	/**
	 * Without a MonitorControl an empty model is still exported, so a table is written and the
	 * step still counts.
	 */
	protected boolean doExportMonitor() throws IOException, InterruptedException {
		CollectorTableModel model = new CollectorTableModel();
		BrinoRo brinoRo = BrinoRo.getInstance();
		MonitorControl mControl = brinoRo.getMonitorControl();
		if (mControl != null) {
			ResourceDataModel[] resourceDataModels = mControl.getResourceData();
			model.addResourceData(resourceDataModels);
		}
		return doExportResourceTable(model);
	}

	/**
	 * Written straight to result.cd in the output directory by ComparerDataHandler, bypassing the
	 * table hooks; it takes every tree path of the result panel, not the saved selection.
	 */
	protected boolean doExportComparerData() throws IOException, InterruptedException {
		File file = new File(exportInfo.getOutputDestination(), "result.cd");
		TimeSlotModel model = Session.getSession().getResultAccess().getTimeSlotModel();
		BrinoRo brinoRo = BrinoRo.getInstance();
		ResultPanel resultPanel = brinoRo.getResultPanel();
		TreePath[] paths = resultPanel.getTreePath();
		FailedTaskSummary failedTaskSummary = Session.getSession().getManagerProxy().getFailedTaskSummary();
		ComparerResourceData resourceData = null;
		MonitorControl mControl = brinoRo.getMonitorControl();
		if (mControl != null) {
			resourceData = mControl.getComparerResourceData();
		}
		ComparerDataHandler.exportComparerData(file, ((TimeSlotModelImpl) model), paths, failedTaskSummary, resourceData);
		return incrementAndCheckProgress();
	}

	/**
	 * The same model is re-exported once per view after switching its data view; each view
	 * supplies its own file name and label.
	 */
	protected boolean doExportTimeSlotTables(TimeSlotModel model) throws IOException {
		ViewInfo[] views = exportInfo.getSelectedViewInfos();
		for (int i = 0; i < views.length; i++) {
			ViewInfo viewInfo = views[i];
			String name = viewInfo.getFileName();
			String label = viewInfo.getLabel();

			model.setDataView(viewInfo.getType());
			exportTable(model, name, label);
			if (!incrementAndCheckProgress()) {
				return false;
			}
		}
		return true;
	}

	protected boolean doExportFailedSumaryTable(FailedSummaryTableModel model) throws IOException {
		exportTable(model, "failedSummary", "Failed Tasks");
		if (!incrementAndCheckProgress()) {
			return false;
		}
		return true;
	}

	protected boolean doExportFailedSlotsTable(FailedSlotTableModel model) throws IOException {
		exportTable(model, "failedOverTime", "Failed Tasks Over Time");

		if (!incrementAndCheckProgress()) {
			return false;
		}
		return true;
	}

	protected boolean doExportResourceTable(CollectorTableModel model) throws IOException {
		exportTable(model, "monitor", "Monitor Resources Over Time");

		if (!incrementAndCheckProgress()) {
			return false;
		}
		return true;
	}

	/**
	 * Hook order is init, header, rows 0 to n-1, then finish in finally, so a subclass can close
	 * its output even when a row fails.
	 */
	protected void exportTable(TableModel model, String name, String label) throws IOException {
		int rows = model.getRowCount();
		int columns = model.getColumnCount();

		try {
			exportTableInit(name, label, columns);
			exportTableHeaderRow(model, columns);
			for (int i = 0; i < rows; i++) {
				exportTableRow(model, i, columns);
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			exportTableFinish();
		}
	}

	protected void exportSummaryTable(TaskSummaryModel model, String name, String label) throws IOException {

		// The root node itself is never written; only its descendants become rows.
		MutableTreeNode root = (MutableTreeNode) model.getRoot();
		int columns = model.getColumnCount();

		try {
			exportTableInit(name, label, columns);
			exportSummaryTableHeaderRow(model, columns);
			exportSummaryTable(root, model, 0, columns);
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			exportTableFinish();
		}
	}

	/**
	 * Depth-first pre-order walk: each node's row precedes its children, indented one level
	 * deeper, e.g. a root child at indent 0 and its child at indent 1.
	 */
	protected void exportSummaryTable(MutableTreeNode parent, TaskSummaryModel model, int indent, int columns)
			throws IOException {

		int nodes = parent.getChildCount();

		for (int i = 0; i < nodes; i++) {
			MutableTreeNode node = (MutableTreeNode) parent.getChildAt(i);
			
			exportSummaryTableRow(node, model, indent, columns);

			if (!node.isLeaf()) {
				exportSummaryTable(node, model, indent + 1, columns);
			}
		}
	}

	/*****************************************************************************************
	 * 
	 * Abstract methods
	 * 
	 *****************************************************************************************/
	protected abstract void exportInit(File dir) throws IOException;

	/**
	 * Called once after all sections, from a finally block in doExport().
	 */
	protected abstract void exportFinish() throws IOException;

	/**
	 * Called once per table before its header row; name is a file-like name and label a display
	 * title.
	 */
	protected abstract void exportTableInit(String name, String label, int columns) throws IOException;

	protected abstract void exportTableHeaderRow(TableModel model, int columns) throws IOException;

	protected abstract void exportTableRow(TableModel model, int row, int columns) throws IOException;

	protected abstract void exportTableFinish() throws IOException;

	protected abstract void exportSummaryTableHeaderRow(TaskSummaryModel model, int columns) throws IOException;

	protected abstract void exportSummaryTableRow(MutableTreeNode node, TaskSummaryModel model, int indent, int columns) throws IOException;

	/*****************************************************************************************
	 * 
	 * Private methods
	 * 
	 *****************************************************************************************/
	private boolean incrementAndCheckProgress() {
		progressSteps += 1;
		return setAndCheckProgress(progressSteps, maxProgressSteps);
	}

	/**
	 * Returns false only when a callback is set and the thread is interrupted; isInterrupted()
	 * leaves the flag set, so later checks fail too.
	 */
	private boolean setAndCheckProgress(int value, int max) {
		if (progressCallback != null) {
			if (Thread.currentThread().isInterrupted()) {
				return false;
			}
			progressCallback.exportProcessing(value, max);
		}
		return true;
	}
}
