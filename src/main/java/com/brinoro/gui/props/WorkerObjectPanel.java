/*
 * Swing panel that shows the properties of a worker or one of its threads: a header, a status row,
 * editable worker settings and a log view, plus Refresh/Find/Save buttons unless it is used from a
 * dialog. The two setObject methods fill the widgets while the callbackEnabled flag is off, so the
 * listeners they trigger write nothing back. Once the flag is on again, user edits go through
 * workerSettingsUpdated into the shown worker's WorkerSettings and notify the registered callback.
 * Log records stay a placeholder until refreshLog runs a RefreshLogCommand through the command
 * pool and its finished step installs the fetched records.
 */
package com.brinoro.gui.props;

import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.session.Session;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.log.gui.LogTextPanel;
import com.brinoro.worker.WorkerSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.util.Command;
import se.pureit.util.CommandPool;
import se.pureit.util.i18n.I18N;

public class WorkerObjectPanel extends JPanel {

	private ObjectPropsHeaderPane header;
	protected JPanel propsPanel;
	protected JTextField status;

	protected JLabel noOfThreadsLabel;
	protected JTextField noOfThreads;

	protected JLabel logicalNamesLabel;
	protected JTextField logicalName;

	protected JPanel threadingPanel;
	protected JLabel threadingLabel;
	protected JComboBox threadingCombo;

	protected JLabel ratioLabel;
	protected IntegerTextField ratioField;

	protected JLabel delayLabel;
	protected IntegerTextField delayField;
	
	/**
	 * Receives propsAction(this) after a user edit has changed the shown worker's settings; it may
	 * stay null.
	 */
	private ObjectPropsCallback callback;
    /**
     * Kept false while setObject fills the widgets, because setText and setSelectedIndex fire the
     * document and action listeners. Without it, loading a worker would write the loaded values
     * back and notify the callback.
     */
    private boolean callbackEnabled;

	private WorkerInfo currentWorkerInfo;
	protected LogTextPanel logPanel;
	/**
	 * Records shown in the log view; setCurrentWorkerInfo swaps in a one-entry placeholder
	 * whenever a different worker is selected.
	 */
	private LogRecord[] currentLogRecords;
	
	private CommandPool commandPool = new CommandPool(1, 3);
	
	/*
	 * When used from a dialog, the panel contents are simplified
	 * (no button panel).
	 */
	public WorkerObjectPanel() {
		init(false);
	}

	public WorkerObjectPanel(boolean usedFromDialog) {
		init(usedFromDialog);
	}

	/**
	 * setCurrentWorkerInfo must run before repaintLog, because it may replace the log records with
	 * the placeholder for a newly selected worker. resetPropsPanel(true) shows the thread count,
	 * logical-name and threading rows.
	 */
	public void setObject(WorkerInfo workerInfo) {
	    callbackEnabled = false;
		
		String title = I18N.getString(getClass(), "workerTitle") + ": " + workerInfo.getId();
		header.setTitle(title);
		header.setIcon(ObjectPropsIconHandler.getIcon((short) 2, false));
		
		String statusMsg = workerInfo.getStatusAsString();
		if (workerInfo.getStatus() == WorkerInfo.ERROR && workerInfo.getErrorMessage() != null) {
			statusMsg = statusMsg + " (" + workerInfo.getErrorMessage() + ")";
		}
		status.setText(statusMsg);
		
		String threadsStr = "0";
		if (workerInfo.getWorkerThreadInfo() != null) {
			threadsStr = "" + workerInfo.getWorkerThreadInfo().size();
		}
		noOfThreads.setText(threadsStr);

		resetPropsPanel(true);

		setCurrentWorkerInfo(workerInfo);
		
		WorkerSettings workerSettings = workerInfo.getWorkerSettings();

        logicalName.setText(workerSettings.getLogicalNames());

        // Ratio and delay are loaded in both modes, so the fields always hold this worker's
        // values.
        if (workerSettings.isMultiThreading()) {
            threadingCombo.setSelectedIndex(1);
            ratioField.setText(workerSettings.getRatio());
            delayField.setText(workerSettings.getDelay());
        } else {
            threadingCombo.setSelectedIndex(0);
            ratioField.setText(workerSettings.getRatio());
            delayField.setText(workerSettings.getDelay());
        }
        
		// A worker shows all log records, so any thread filter left from a thread view is cleared
		// here.
		logPanel.clearDataFilters();
		logPanel.setAttributeFilter(true, true, true, true);
		repaintLog();
		
        callbackEnabled = true;
	}

	/**
	 * Thread view: only the status row stays visible, and the log is limited to this thread
	 * through data filter 0 and its thread id. The worker is still stored as current, so a later
	 * refresh fetches that worker's log.
	 */
	public void setObject(WorkerInfo workerInfo, WorkerThreadInfo threadInfo) {
        callbackEnabled = false;
        
		String title = I18N.getString(getClass(), "workerThreadTitle") + ": " + threadInfo.getId();
		header.setTitle(title);
		header.setIcon(ObjectPropsIconHandler.getIcon((short) 3, false));
		
		String statusMsg = threadInfo.getStatusAsString();
		if (threadInfo.getStatus() == WorkerThreadInfo.STOPPED_ERROR
				&& threadInfo.getErrorMessage() != null) {
			statusMsg = statusMsg + " (" + threadInfo.getErrorMessage() + ")";
		}
		status.setText(statusMsg);
		
		resetPropsPanel(false);
		
		setCurrentWorkerInfo(workerInfo);

		logPanel.setDataFilter(0, threadInfo.getThreadId());
		logPanel.setAttributeFilter(true, false, true, true);
		repaintLog();
		
		callbackEnabled = true;

	}

	/**
	 * In dialog mode the main and log panels sit directly in this panel and there are no buttons.
	 * Otherwise they are wrapped in an inner panel so the button row can take SOUTH.
	 */
	protected void init(boolean usedFromDialog) {
		setLayout(new BorderLayout());
		if (usedFromDialog) {			
			add(initMainPanel(), BorderLayout.NORTH);
			add(initLogPanel(), BorderLayout.CENTER);
		} else {
			JPanel tmp = new JPanel(new BorderLayout());
			tmp.add(initMainPanel(), BorderLayout.NORTH);
			tmp.add(initLogPanel(), BorderLayout.CENTER);
			add(tmp, BorderLayout.CENTER);

			add(initButtonPanel(), BorderLayout.SOUTH);
		}
	}
	
	protected JPanel initMainPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(header = new ObjectPropsHeaderPane(), BorderLayout.NORTH);
		mainPanel.add(initPropsPanel(), BorderLayout.CENTER);
		return mainPanel;
	}

	/**
	 * Only the status row is added here; the other rows are built now and added or removed later
	 * by resetPropsPanel.
	 */
	protected JPanel initPropsPanel() {
		propsPanel = new JPanel(new AlignLayout());
		
		propsPanel.add(new JLabel(getI18NString("worker.status") + ":", JLabel.RIGHT));
		status = new JTextField(20);
		status.setEditable(false);
		propsPanel.add(status);

		noOfThreadsLabel = new JLabel(getI18NString("worker.n_threads") + ":", JLabel.RIGHT);
		noOfThreads = new JTextField(20);
		noOfThreads.setEditable(false);
		
		// One listener is shared by the logical-name, ratio and delay fields, so any text change
		// re-runs the full comparison in workerSettingsUpdated.
		DocumentListener workerSettingsListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				workerSettingsUpdated();
			}
			public void insertUpdate(DocumentEvent e) {
				workerSettingsUpdated();
			}
			public void removeUpdate(DocumentEvent e) {
				workerSettingsUpdated();
			}
		};

 		String logicalNamesTips = getI18NString("worker.logicalnames.help");
        logicalNamesLabel = new JLabel(getI18NString("worker.logicalnames") + ":", JLabel.RIGHT);
        logicalNamesLabel.setToolTipText(logicalNamesTips);
		logicalName = new JTextField(20);
        logicalName.setToolTipText(logicalNamesTips);
		logicalName.getDocument().addDocumentListener(workerSettingsListener);
		
		// Threading
 		String threadingTips = getI18NString("worker.threading.help");
		threadingLabel = new JLabel(getI18NString("worker.threading") + ":", JLabel.RIGHT);
		threadingLabel.setToolTipText(threadingTips);

		threadingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		final String[] threadingComboTips = new String[] {
			getI18NString("worker.threading.0.help"),	
			getI18NString("worker.threading.1.help")
		};

		String[] threadingComboItems = new String[] {
			getI18NString("worker.threading.0"),
			getI18NString("worker.threading.1")
		};
		// Item index 0 means single-threaded and index 1 means multi-threaded, matching the index
		// that workerSettingsUpdated derives from isMultiThreading.
		threadingCombo = new JComboBox(threadingComboItems);
		threadingCombo.setRenderer(new TooltipComboBoxRenderer(threadingComboTips));
		threadingCombo.setToolTipText(threadingComboTips[0]);
		threadingPanel.add(threadingCombo);
		
		
		String ratioTips = getI18NString("worker.ratio.help");
		ratioLabel = new JLabel(getI18NString("worker.ratio") + ":", JLabel.RIGHT);
		ratioLabel.setEnabled(false);
		ratioLabel.setToolTipText(ratioTips);
		threadingPanel.add(ratioLabel);
		
		// Ratio and delay start read-only and disabled; only selecting combo index 1 makes them
		// editable.
		ratioField = new IntegerTextField(100, 8);
		ratioField.setText(100);
		ratioField.setEditable(false);
		ratioField.setEnabled(false);
		ratioField.getDocument().addDocumentListener(workerSettingsListener);
		ratioField.setToolTipText(ratioTips);
		threadingPanel.add(ratioField);
		
		String delayTips = getI18NString("worker.delay.help");
		delayLabel = new JLabel(getI18NString("worker.delay") + ":", JLabel.RIGHT);
		delayLabel.setEnabled(false);
		delayLabel.setToolTipText(delayTips);
		threadingPanel.add(delayLabel);
		
		delayField = new IntegerTextField(120, 8);
		delayField.setText(120);
		delayField.setEditable(false);
		delayField.setEnabled(false);
		delayField.setToolTipText(delayTips);
		delayField.getDocument().addDocumentListener(workerSettingsListener);
		threadingPanel.add(delayField);

		// Fires both on user selection and on setSelectedIndex in setObject. The enable and
		// visibility changes always happen, but the settings write is gated inside
		// workerSettingsUpdated.
		threadingCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean customActive = threadingCombo.getSelectedIndex()==1;
				threadingCombo.setToolTipText(threadingComboTips[threadingCombo.getSelectedIndex()]);
				ratioLabel.setEnabled(customActive);
				ratioField.setEditable(customActive);
				ratioField.setEnabled(customActive);
				delayLabel.setEnabled(customActive);
				delayField.setEditable(customActive);
				delayField.setEnabled(customActive);
				ratioLabel.setVisible(customActive);
				ratioField.setVisible(customActive);
				delayLabel.setVisible(customActive);
				delayField.setVisible(customActive);
				workerSettingsUpdated();
			}
		});
		
		return propsPanel;
	}

	/**
	 * Compares each widget with the stored settings and writes only the values that differ, then
	 * notifies the callback once if anything changed. Example: changing the ratio text from 100 to
	 * 150 calls setRatio(150) and sends a single notification. It does nothing when no worker is
	 * set or while setObject is loading.
	 */
	private void workerSettingsUpdated() {
		if (currentWorkerInfo == null || !callbackEnabled) {
			return;
		}
		WorkerSettings workerSettings = currentWorkerInfo.getWorkerSettings();
		boolean notify = false;

		// Logical names
        String currentNames = workerSettings.getLogicalNames();
        String newNames = logicalName.getText();
        if (!newNames.equals(currentNames)) {
        	workerSettings.setLogicalNames(newNames);
        	notify = true;
        }

        // Multi-threading
        int currentThreadingComboIx = workerSettings.isMultiThreading() ? 1 : 0;
        if (currentThreadingComboIx != threadingCombo.getSelectedIndex()) {
        	workerSettings.setMultiThreading(threadingCombo.getSelectedIndex()==1);
        	notify = true;
        }
        
        // Multi-threading: Ratio
        int currentRatio = workerSettings.getRatio();
        int newRatio = ratioField.getIntValue();
        if (newRatio != currentRatio) {
        	workerSettings.setRatio(newRatio);
        	notify = true;
        }
        
        // Multi-threading: Delay
        int currentDelay = workerSettings.getDelay();
        int newDelay = delayField.getIntValue();
        if (newDelay != currentDelay) {
        	workerSettings.setDelay(newDelay);
        	notify = true;
        }
        
        if (notify) {
        	notifyCallback();
        }
	}

	/**
	 * Removing all optional rows first and adding them back in a fixed order keeps the AlignLayout
	 * label/field pairs in order, whichever view was shown before. The threading row appears only
	 * for a worker and only in the enterprise edition. revalidate makes the layout pick up the
	 * changed children.
	 */
	private void resetPropsPanel(boolean isWorker) {
		// Clear panel
		propsPanel.remove(noOfThreadsLabel);
		propsPanel.remove(noOfThreads);

		propsPanel.remove(logicalNamesLabel);
		propsPanel.remove(logicalName);

		propsPanel.remove(threadingLabel);
		propsPanel.remove(threadingPanel);
		
		// Apply according panel properties
		if (isWorker) {
			propsPanel.add(noOfThreadsLabel);
			propsPanel.add(noOfThreads);

			propsPanel.add(logicalNamesLabel);
			propsPanel.add(logicalName);
			
			if (Session.getSession().isEnterpriseEdition()) {
				propsPanel.add(threadingLabel);
				propsPanel.add(threadingPanel);			
			}
		}
		
		propsPanel.revalidate();
	}

	/**
	 * Automatic rendering is turned off, so repaintLog must call renderAll after each change of
	 * records or filters.
	 */
	protected JPanel initLogPanel() {
		logPanel = new LogTextPanel();
		logPanel.setAutomaicRender(false);
		return logPanel;
	}

	protected JPanel initButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		JButton refreshButton = new JButton(getI18NString("worker.refresh"));
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshLog();
			}
		});
		buttonPanel.add(refreshButton);

		JButton findButton = new JButton(getI18NString("worker.find"));
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findText();
			}
		});
		buttonPanel.add(findButton);

		JButton saveButton = new JButton(getI18NString("worker.save"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLog();
			}
		});
		buttonPanel.add(saveButton);
		
		return buttonPanel;
	}

	public void setCallback(ObjectPropsCallback cb) {
		callback = cb;
	}

	private void notifyCallback() {
		if (callback != null) {
			callback.propsAction(this);
		}
	}
	
	/**
	 * Identity is the manager id concatenated with the worker id; for example, manager "m1" and
	 * worker "w2" give "m1w2". The first selection, or a switch to a different id, replaces the
	 * records with a placeholder entry prompting a refresh. Reselecting the same worker keeps its
	 * fetched records. A null argument with a current worker set keeps the records and clears the
	 * current worker.
	 */
	protected void setCurrentWorkerInfo(WorkerInfo workerInfo) {
		boolean logUpdated = true;
		if (currentWorkerInfo == null) {
			logUpdated = false;
		} else if (workerInfo != null){
			String currentId = currentWorkerInfo.getManagerId() + currentWorkerInfo.getWorkerId();
			String newId = workerInfo.getManagerId() + workerInfo.getWorkerId();
			if (!currentId.equals(newId)) {
				logUpdated = false;
			}
		}
		
		if (!logUpdated) {
			currentLogRecords = new LogRecord[1];
			currentLogRecords[0] = new LogRecord("", "", 20000, "Log is not updated. Press Refresh Log...", System.currentTimeMillis());
		}
		
		currentWorkerInfo = workerInfo;
	}

	/**
	 * Does nothing when no worker is set; otherwise the fetch runs through the command pool, and
	 * RefreshLogCommand applies the result.
	 */
	public void refreshLog() {
		if (currentWorkerInfo != null) {
			Command cmd = new RefreshLogCommand(currentWorkerInfo);
			commandPool.execute(cmd);
		}
	}
	
	private void setCurrentLogRecords(LogRecord[] records) {
		currentLogRecords = records;
		repaintLog();
	}
	
	public void findText() {
		logPanel.findText();
	}

	public void saveLog() {
		logPanel.saveToFile();
	}

	/**
	 * Null or empty records clear the view rather than being passed to setLogRecords.
	 */
	private void repaintLog() {
		if (currentLogRecords == null || currentLogRecords.length == 0) {
			logPanel.clear();
		} else {
			logPanel.setLogRecords(currentLogRecords);
		}
		logPanel.renderAll();
	}
	
	private String getI18NString(String key) {
		return I18N.getString(WorkerObjectPanel.class, key);
	}
	
	private void setBusy() {
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		setCursor(cursor);
	}

	private void setReady() {
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(cursor);
	}
	    
	/**
	 * The busy cursor is set when the command is created. execute fetches the records and finished
	 * applies them if that worker is still shown, and restores the cursor. The worker is captured
	 * at creation, so a refresh reflects the worker selected when it was requested.
	 */
	class RefreshLogCommand extends Command {
		/**
		 * Captured at construction; finished compares its id with the current worker's id before
		 * applying the records.
		 */
		WorkerInfo workerInfo;
		LogRecord[] records;
		
		RefreshLogCommand(WorkerInfo workerInfo) {
			setBusy();
			this.workerInfo = workerInfo;
		}
		
		/**
		 * Reads the log through the session's manager proxy using the captured manager and worker
		 * ids; the result is kept in records for finished.
		 */
		protected void execute() {
			records = Session.getSession().getManagerProxy().getLogRecords(workerInfo.getManagerId(), workerInfo.getWorkerId(), false);
		}
		
		protected void finished() {
			if (currentWorkerInfo != null && currentWorkerInfo.getId().equals(workerInfo.getId())) {
				setCurrentLogRecords(records);
			}
			setReady();
		}
	}

	/**
	 * Its toolTips array is indexed like the combo items, so entry i describes item i.
	 */
	static class TooltipComboBoxRenderer extends BasicComboBoxRenderer {
		private String[] toolTips;
		
		public TooltipComboBoxRenderer(String[] toolTips) {
			this.toolTips = toolTips;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Index -1 is the combo's own display cell rather than a popup row, so it has no
				// matching tooltip entry. For a selected popup row, the list tooltip becomes that
				// item's help text.
				if (-1 < index) {
					list.setToolTipText(toolTips[index]);
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}
}
