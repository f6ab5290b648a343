/*
 * Builds the report setup panel, shown in a non-modal dialog, where the user picks summary
 * options, detail level, summary graphs, comments, target directory and file name. Preview and
 * Save both build the report text with ReportWriter on the event thread, then hand it to save,
 * whose SwingWorker writes the file and goes back to the event thread to render one PNG per
 * selected graph into the same directory. The graph step reuses one hidden frame and chart,
 * detaches the time slot model's listeners and swaps its task columns for the duration.
 * Naming-state events from the session enable or disable all controls depending on whether the
 * session is connected.
 */
package com.brinoro.gui.report;

import com.brinoro.gui.result.ResultPanel;
import com.brinoro.gui.result.chart.TimeSlotLineChart;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.swing.html.HtmlUtil;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.util.WaitMessageWindow;
import se.pureit.util.i18n.I18N;

/**
 * Panel for setup and generation of reports.
 *
 */
public class ReportPanel extends JPanel {

	/** Panel that owns this main client.*/
	private ResultPanel 	owner;

	/** The report settings dialog. */
	private static JDialog			reportDialog;

	/** Report comments. */
	private JTextArea	commentArea;
	/**
	 * Manager, worker and thread summary choices; all start unchecked and are passed to
	 * ReportWriter.setSummariesInfo.
	 */
	private JCheckBox	summariesManager;
	private JCheckBox	summariesWorkers;
	private JCheckBox	summariesThreads;
	/**
	 * Starts checked and becomes the last argument of setSummariesInfo.
	 */
	private JCheckBox	detailedLevel;
	private JCheckBox	inclManagerInfo;
	private JCheckBox	inclTaskInfo;
	/**
	 * Index-aligned with ViewInfo.getSummaryViewInfos(): generateReport and generateGraphs both
	 * pair entry i with view i, so both rely on that method returning the same views in the same
	 * order.
	 */
	JCheckBox[]	graphCheckBoxes;

	/**
	 * Location defaults to the user's home directory; save joins it with the file name using
	 * File.separator.
	 */
	private JTextField 	reportLocation;
	private JTextField 	reportFilename;

	/**
	 * Created lazily by the first generateGraph call and reused for every later graph.
	 */
	private JFrame graphFrame;
	private TimeSlotLineChart	lineChart;

    /** Chooser for directories */
	private PureFileChooser fileChooser;

    /** Constructor*/
    public ReportPanel(ResultPanel owner) {
    	// The panel content is built here, so every checkbox exists before showDialog touches
    	// summariesThreads.
    	this.owner = owner;
    	init();
		// Listener keeps the enabled state of the controls in step with the session's connection.
		Session.getSession().getEventManager().addListener(new EventAdapter());
    }

    /** Show report dialog. */
    public void showDialog(JComponent parent) {
    	// The dialog is static and created only on the first call; later calls reuse it with this
    	// panel as its content.
    	if (reportDialog == null)
    		createDialog(parent);

    	// Thread summaries are only offered when the user properties have worker thread reporting
    	// on; the box is also unchecked so an earlier selection is not passed to the report.
    	if (!Session.getSession().getUserProps().getWorkerReportThreads()) {
    		summariesThreads.setSelected(false);
    		summariesThreads.setEnabled(false );
    	} else
    		summariesThreads.setEnabled(true );

		// The dialog was created non-modal, so this returns at once.
		reportDialog.setVisible(true);
    }

    /** Create report dialog. */
    private void createDialog(JComponent parent) {
		Frame ownerFrame = PureSwingUtil.getFrame(parent);
		// Title is the application.title system property, falling back to the literal key,
		// followed by the localized dialog title.
		reportDialog = new JDialog(ownerFrame, System.getProperty("application.title", "application.title") + " - " + getText("title"), false);
		reportDialog.getContentPane().add(this, BorderLayout.CENTER);
		reportDialog.pack();
		PureSwingUtil.centerWindowOnWindow(reportDialog,ownerFrame);

		// So we get notified when UI is switched
		UIManager.addPropertyChangeListener(new UISwitchListener(this));
    }

    /** Initialize main client. */
    private void init() {
    	setLayout(new BorderLayout());
    	add(initReportPanel(), BorderLayout.CENTER);
    	add(initButtonPanel(), BorderLayout.SOUTH);
    }

    /** Initialize the report panel. */
    private Container initReportPanel() {
		// Stacks comments, settings, graph choices and location from top to bottom.
		Box box = Box.createVerticalBox();
    	box.add(initCommentPanel());
    	JPanel hBox = new JPanel(new FlowLayout());
    	hBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getText("report.settings")));
    	hBox.add(initSummariesPanel());
    	box.add(hBox);
    	box.add(initGraphPanel());
    	box.add(initReportLocationPanel());
    	return box;
    }

    /** Initialize the comment panel. */
    private Container initCommentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getText("comments.title")));

		// Five rows by thirty columns; its text is passed as the comment argument of
		// ReportWriter.print.
		commentArea = new JTextArea(5, 30);
		panel.add(new JScrollPane(commentArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		return panel;
    }

    /** Initialize the general options panel. */
    private Container initGeneralInfoPanel() {
    	JPanel panel = new JPanel ();
    	panel.setLayout(new BoxLayout (panel, BoxLayout.Y_AXIS));

    	panel.add(new JLabel(getText("general.title") + ":" ));

		inclManagerInfo = new JCheckBox(getText("general.incl.manager"), true);
		panel.add(inclManagerInfo);

 		inclTaskInfo = new JCheckBox(getText("general.incl.task"), true);
		panel.add(inclTaskInfo);

		panel.add(Box.createHorizontalGlue() );
    	return panel;
    }

    /** Initialize the summaries panel. */
    private Container initSummariesPanel() {
    	JPanel panel = new JPanel();
    	panel.setLayout(new AlignLayout());

    	panel.add(new JLabel(getText("summaries.title") + ": "));
    	JPanel	tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	summariesManager = new JCheckBox(getText("summaries.managers"), false);
    	tmp.add(summariesManager);
		summariesWorkers = new JCheckBox(getText("summaries.workers"), false);
		tmp.add(summariesWorkers);
    	summariesThreads = new JCheckBox(getText("summaries.threads"), false);
    	tmp.add(summariesThreads);
    	panel.add(tmp);

    	panel.add(new JLabel(getText("summaries.level") + ": "));
    	tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	detailedLevel = new JCheckBox(getText("summaries.detailed"), true);
    	tmp.add(detailedLevel);
    	panel.add(tmp);

    	return panel;
    }

    /** Initialize graph panel. */
    private JPanel initGraphPanel() {
    	JPanel panel = new JPanel();
    	panel.setLayout(new FlowLayout());
    	panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getText("report.graphs")));

    	// Zero rows with two columns lets rows grow as needed, e.g. five summary views give three
    	// rows with the last one half full.
    	JPanel gridPanel = new JPanel(new GridLayout(0, 2));
		ViewInfo[] viewInfos = ViewInfo.getSummaryViewInfos();
		// One checkbox per summary view, unchecked by default, labelled with the view's label.
		graphCheckBoxes = new JCheckBox[viewInfos.length];
		for (int i = 0; i < viewInfos.length; i++) {
			ViewInfo vi = viewInfos[i];
			graphCheckBoxes[i] = new JCheckBox(vi.getLabel());
			gridPanel.add(graphCheckBoxes[i]);
		}
		panel.add(gridPanel);
		return panel;
    }

    /** Initialize report location panel. */
    private Container initReportLocationPanel() {
    	JPanel panel = new JPanel(new AlignLayout());
    	panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getText("report.locationTitle")));
    	panel.add(new JLabel(getText("report.location") + ":", JLabel.RIGHT));
    	JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	// Fifteen columns wide, prefilled with the user.home system property.
    	reportLocation = new JTextField(System.getProperty("user.home"), 15);
    	box.add(reportLocation);
		JButton chooserButt = new JButton(getText("file"));
		chooserButt.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e){
				showFileChooser();
			}
			});
    	box.add(Box.createHorizontalStrut(5));
   		box.add(chooserButt);
    	panel.add(box);
    	panel.add(new JLabel(getText("report.filename") + ":", JLabel.RIGHT));
    	// The default file name comes from the resource bundle.
    	reportFilename = new JTextField(getText("report.defaultFilename"));
    	panel.add(reportFilename);

    	return panel;
    }

    /** Initialize button panel. */
    private JPanel initButtonPanel() {
    	JPanel flow = new JPanel(new FlowLayout());

    	// Preview also writes the file to disk and then opens it, via generateAndShow.
    	JButton butt = new JButton(getText("preview"));
    	butt.addActionListener(new ActionListener () {
    		public void actionPerformed(ActionEvent e) {
    			generateAndShow();
    		}
    		});
    	flow.add(butt);

    	butt = new JButton ( getText("save"));
    	butt.addActionListener(new ActionListener () {
    		public void actionPerformed(ActionEvent e) {
    			generateAndSave();
    		}
    		});
    	flow.add(butt);

    	butt = new JButton ( getText("cancel"));
    	butt.addActionListener(new ActionListener () {
    		public void actionPerformed(ActionEvent e) {
        		// Cancel only hides the dialog; all settings stay for the next showDialog.
        		if (reportDialog != null)
        			reportDialog.setVisible(false);
    		}
    		});
    	flow.add(butt);

    	return flow;
    }

    /** Set busy cursor. */
    private void setBusy() {
    	Cursor cursor = Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR);
    	setCursor(cursor);

		// Besides this panel's cursor, the shared utility is also told the panel is busy.
		PureSwingUtil.setBusy(this);
    }

     /** Set ready cursor. */
    private void setReady() {
    	Cursor cursor = Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR);
    	setCursor(cursor);

		PureSwingUtil.setReady(this);

		// Be sure the wait message is gone
    	WaitMessageWindow waitWindow = WaitMessageWindow.getInstance();
    	if (waitWindow != null)
    		waitWindow.setVisible(false);
    }

    /** Displays a directory chooser.*/

    protected void showFileChooser(){
    	setBusy();
		if (fileChooser == null){
			fileChooser = new PureFileChooser();
			fileChooser.setApproveButtonToolTipText(getText("approveButtonTip"));
			fileChooser.setDialogTitle(getText("fileChooserTitle"));
		}
		// The chooser opens at whatever directory is currently typed into the location field.
		fileChooser.setCurrentDirectory(new File(reportLocation.getText()));

		File file = fileChooser.getSelectDirectory(this);
		// A null result means no directory was chosen, leaving the field unchanged.
		if (file != null)
			reportLocation.setText(file.getPath());

		setReady();
	  }


    /** Saves the report and its graphs in the given directory, optionally showing it afterwards. */
    private void save(final String content, String dir, final boolean show) {

    	// Check if the dir exists
    	File fileDir = new File(dir);
    	// A missing directory ends the save before anything is written, after restoring the cursor
    	// and hiding the wait message.
    	if (!fileDir.exists()) {
    		setReady();
			JOptionPane.showMessageDialog(null, I18N.getString(ReportPanel.class, "dirNotFound",
					new Object[] { dir }), getText("error"), JOptionPane.ERROR_MESSAGE) ;
    		return;
    	}

    	// Check if the file exists
    	final String path = dir + File.separator + reportFilename.getText();
    	// Copies the parameter into a final local so the anonymous worker can use it.
    	final String dir_ = dir;
    	File file = new File(path);

    	// An existing file needs confirmation; cancelling or closing the prompt returns without
    	// writing.
    	if (file.exists()) {
        	int rc = JOptionPane.showConfirmDialog(null,
        			getText("confirm.overwrite.msg"),
        			getText("confirm.overwrite.title"),
        			JOptionPane.OK_CANCEL_OPTION);
        	if (rc != JOptionPane.OK_OPTION) {
        		setReady();
        		return;
        	}
    	}

    	//Init the wait message
    	setBusy();

    	// Do in a swing worker
    	SwingWorker<Void, Void> worker =  new SwingWorker<Void, Void>() {
			// Runs off the event thread; only file writing happens here, the graphs are handed
			// back to the event thread by doSave.
			protected Void doInBackground() throws Exception {
				// Need to sleep a bit
				try {Thread.sleep(200);} catch (Exception ex) {}
		    	doSave(content, dir_);
		    	return null;
			}

	   		// Worker thread finished
	   	    protected void done() {
	   	    	// get rethrows any failure of doInBackground as ExecutionException, so the saved
	   	    	// message only appears when the file and all graphs were written.
	   	    	try { get();
					JOptionPane.showMessageDialog(null, getText("report.savedAs") + "\n" + path);
		   	    	if (show)
		   	    		HtmlUtil.showURL(ReportPanel.this, "file:///" + path, Session.getSession().getUserProps().getBrowserExec());

	   	    	} catch (InterruptedException ie) {
	   	    	} catch (ExecutionException ee) {
	   	    		// Unwraps the cause so the error dialog shows the original exception, for
	   	    		// instance an IOException from the file writer, rather than the wrapper.
	   	    		Throwable ex = ee;
	   	    		if (ee.getCause() != null)
	   	    			ex = ee.getCause();
	   	    		JOptionPane.showMessageDialog(null, ex, getText("error"), JOptionPane.ERROR_MESSAGE);
	   	    	} finally {
	   	    		// Restores the cursor and hides the wait message on success, failure and
	   	    		// interruption alike.
	   	    		setReady();
				}
	   	    }
    	};

    	worker.execute();
   }

	/**
	 * Writes the report text first and the graphs after it, so a graph failure leaves the report
	 * file on disk with only the graphs written before the failure.
	 */
	private void doSave(String content, String dir) throws Exception {
		// Write the file
    	FileWriter writer = new FileWriter(dir + File.separator + reportFilename.getText());
    	writer.write(content);
    	writer.close();

		// Generate graphs on the event thread, as they build a frame and a chart and change the
		// time slot model that the result views show
		final Exception[] error = new Exception[1];
		// invokeAndWait blocks the worker until all graphs are done; the Runnable cannot throw
		// checked exceptions, so a failure is kept in the one-element array and rethrown here on
		// the worker thread, where done sees it through get.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					generateGraphs(dir);
				} catch (Exception ex) {
					error[0] = ex;
				}
			}
		});
		if (error[0] != null)
			throw error[0];
	}

    /** Generates the report. */
    protected ReportWriter generateReport(boolean use2RowHeaders) {
    	// Both callers pass true for two-row headers.
    	ReportWriter writer = new ReportWriter();

    	// Set setup info
		writer.setUse2RowHeaders(use2RowHeaders);

		// The first flag is always true; the other four follow the summary and level checkboxes.
		writer.setSummariesInfo(true, summariesManager.isSelected(), summariesWorkers.isSelected(), summariesThreads.isSelected(), detailedLevel.isSelected());
		// Manager and task info are always included.
		writer.setIncludeManagerInfo(true);
		writer.setIncludeTaskInfo(true);

    	// Include graphs
    	Vector<ViewInfo> viewInfoVector = new Vector<ViewInfo>();
		// Collects the views whose checkbox at the same index is ticked; generateGraphs draws from
		// the same ticked boxes.
		ViewInfo[] viewInfos = ViewInfo.getSummaryViewInfos();
		for (int i = 0; i < viewInfos.length; i++)
			if (graphCheckBoxes[i].isSelected())
				viewInfoVector.addElement(viewInfos[i]);

		writer.setGraphViewInfos(viewInfoVector);

    	// Generate the report
		writer.print(getText("report.title"), commentArea.getText() );

		// The caller reads the generated text from the writer's buffer.
		return writer;

    }

    /**
     * Hides the dialog and shows the wait message before building the report on the event thread,
     * then saves to the typed location without opening the result.
     */
    protected void generateAndSave() {
		reportDialog.setVisible(false);
		WaitMessageWindow.showMessage(getText("waitMessage"), 20);
		setBusy();
		// The report text is built on the event thread. Only the file writing moves to the worker,
		// which has the graphs drawn back on the event thread.
		ReportWriter writer = generateReport(true);
		save(writer.getBuffer().toString(), reportLocation.getText(), false);
    }

    /**
     * Same sequence as generateAndSave, except save is told to open the written file in the
     * browser afterwards.
     */
    protected void generateAndShow() {
		reportDialog.setVisible(false);
		WaitMessageWindow.showMessage(getText("waitMessage"), 20);
		setBusy();

		ReportWriter writer = generateReport(true);
		save(writer.getBuffer().toString(), reportLocation.getText(), true);
    }

    /**
     * Called on the event thread from doSave, with the same directory the report file was written
     * to.
     */
    protected void generateGraphs(String dir) throws IOException {
		// Detach the model listeners while the graphs are generated
		TimeSlotModel model = Session.getSession().getResultAccess().getTimeSlotModel();
		// The listeners are registered again when the graphs are written or one fails.
		model.deRegisterListeners();

		// The finally block re-registers the listeners whether every graph succeeds or one throws
		// part way through the loop.
		try {
			ViewInfo[] viewInfos = ViewInfo.getSummaryViewInfos();
			for (int i = 0; i < viewInfos.length; i++)
				if (graphCheckBoxes[i].isSelected())
					generateGraph(viewInfos[i], dir);
		} finally {
			model.registerListeners();
		}

    }

   /**
    * Renders one view as a PNG by temporarily pointing the shared model at the all-tasks column,
    * then restoring the user's columns.
    */
   private void generateGraph(ViewInfo vi, String dir) throws IOException {
    	// Use one common frame and chart
    	if (graphFrame == null) {
    		graphFrame = new JFrame();
    		// addNotify makes the frame displayable without showing it, which the chart encoding
    		// is given as its host.
    		graphFrame.addNotify();
    		lineChart = new TimeSlotLineChart(null, true);
    	}

    	// Set to show aggregated data
    	TimeSlotModel model = Session.getSession().getResultAccess().getTimeSlotModel();
    	// The user's current task columns are kept here so the result views get them back after
    	// encoding.
    	TreePath[] savePaths = model.getTaskColumnPaths();
		// A two-level path, "Root" then the all-tasks label, so the chart plots data aggregated
		// over all tasks instead of the columns the user picked.
		String[] pathNames = new String[2];
		pathNames[0] = "Root";
		pathNames[1] = ViewInfo.ALL_TASKS.getLabel();
		TreePath taskPaths[] = new TreePath[1];
		taskPaths[0] = new TreePath(pathNames);

		model.setTaskColumns(taskPaths);

		// Use a fixed size for better result in HTML
		Dimension size = new Dimension(700, 400);
		try {
			// Encode graph
			lineChart.encode(graphFrame, vi, size, dir + File.separator + vi.getName() + ".png");
		} catch (IOException ioe) {
			// Restore actual view
			model.setTaskColumns(savePaths);

			// Rethrow
			throw ioe;
		}
		// Restore actual view
		model.setTaskColumns(savePaths);
   }

	/**
	 * Enables every component of the panel while the session is connected and disables them
	 * otherwise.
	 */
	private void enableControls() {
		boolean connected = Session.getSession().isConnected();
		if (connected)
			PureSwingUtil.enableComponents(this);
		else
			PureSwingUtil.disableComponents(this);

	}

	// -------------------
	// Utility methods
	// -------------------

	/** Gets the text that fits for the given name. */
	protected static String getText(String key) {
		// Looks up the localized text for the key in this class's resource bundle.
		return I18N.getString(ReportPanel.class, key);
	}

	// -------------------
	// Inner classes
	// -------------------

	class EventAdapter extends SessionEventAdapter {

		/** Update the enabled state of the controls when the naming state changes. */
		@Override
		public void namingStateChanged(NamingStateChangedEvent ce) {
			// A naming state change may mean the session connected or disconnected.
			enableControls();
		}
	}
}
