/*
 * Implements a desktop window for comparing saved result files. The user can load several files,
 * view them across six tabs (time slot table and chart, failed tasks table and chart, monitor
 * table and chart), remove or re-save a result set, and export the active tab's table as CSV or
 * its chart as PNG. Loaded data lives in one shared ComparerTimeSlotModel, and three controllers
 * each supply a selection tree plus a table or chart that are rebuilt from it by updateModels.
 * Loading and saving run on SwingWorker background threads while the frame is marked busy.
 * enableControls recomputes the cut and save actions from the active tab's tree selection after
 * every tab change and command.
 */
package com.brinoro.gui.comparer;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.comparer.ComparerData;
import com.brinoro.comparer.ComparerDataHandler;
import com.brinoro.gui.BrinoRoFrame;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.comparer.failed.ComparerFailedController;
import com.brinoro.gui.comparer.model.ComparerResultSet;
import com.brinoro.gui.comparer.model.ComparerTimeSlotModel;
import com.brinoro.gui.comparer.monitor.MonitorResultsController;
import com.brinoro.gui.comparer.timeslot.TimeSlotResultsController;
import com.brinoro.gui.export.ExportManager;
import com.brinoro.gui.monitor.result.chart.CollectorChart;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.brinoro.session.Session;
import com.brinoro.tools.gui.AboutPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.swing.html.HtmlUtil;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.UIFactory;
import se.pureit.util.i18n.I18N;

public class PureResultComparer extends BrinoRoFrame {

  /**
   * Static handle to the frame, assigned in initTool.
   */
  private static PureResultComparer rootFrame;

  private AboutPane aboutPanel;

  private JTabbedPane tabbedPane;

  private TimeSlotResultsController resultsController;
  private ComparerFailedController failedController;
  private MonitorResultsController monitorController;

  // Input and output
  private PureFileChooser fileChooser;
  private PureFileChooser csvFileChooser;
  private PureFileChooser pngFileChooser;

  /**
   * Holds every loaded result set; created in initAppPanel with the time slot view switched on,
   * and looked up by the display name of a selected tree root node.
   */
  private ComparerTimeSlotModel compoundModel;

  // Control actions
  private ActionCommand consoleAction;
  private ActionCommand exportAction;
  private ActionCommand cutAction;
  private ActionCommand loadAction;
  private ActionCommand saveAction;
  private ActionCommand exitAction;
  private ActionCommand helpAction;
  private ActionCommand aboutAction;

  /**
   * These indexes must match the insertion order in initAppPanel, because export and
   * getCurrentSelectedRootNodes switch on getSelectedIndex using them.
   */
  private static final int TIMESLOT_TABLE_TAB  = 0;
  private static final int TIMESLOT_CHART_TAB  = 1;
  private static final int FAILED_TABLE_TAB  = 2;
  private static final int FAILED_CHART_TAB  = 3;
  private static final int MONITOR_TABLE_TAB = 4;
  private static final int MONITOR_CHART_TAB = 5;

  /**
   * True while a background load or a removal is running; exposed through isLoadingData.
   */
  private boolean loadingData;

  public PureResultComparer(boolean isMain) {
    super(isMain, "PureResultComparer");
    // The window title joins the application.title system property (or the literal key when the
    // property is unset) with the localized "title" text.
    super.initializeFrame(System.getProperty("application.title", "application.title") + " - " + getText("title"), "ResultComparer");  
  }
  
  @Override
  protected void initTool() {
    rootFrame = this;
    getContentPane().setLayout(new BorderLayout());
    // Runs first so every command is registered with actionManager before the UI factory builds
    // the menu bar and toolbar from their names.
    initActions();
    createActionManagerComponents();
    JComponent appPanel = initAppPanel();
    // Closing the window does nothing by itself, so the listener below routes every close through
    // quit(true).
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        quit(true);
      }
    });
    getContentPane().add("Center", appPanel);
  }
  
  @Override
  protected void initToolFinished() {
    // Sets the first enabled state of cut and save once the tool is built.
    enableControls();
  }
  
  private void initActions() {
    consoleAction = new ActionCommand(this, "debug-window-command") {
      @Override
      public void execute() {
        getConsole().setVisible(true);
      }
    };
    exportAction = new ActionCommand(this, "export-command") {
      public void execute() {
        export();
      }
    };
    // Cut and save refresh control state right after acting; load does not, because its worker
    // calls enableControls in done() once reading has finished.
    cutAction = new ActionCommand(this, "cut-command") {
      public void execute() {
        removeResultSet();
        enableControls();
      }
    };
    loadAction = new ActionCommand(this, "open-command") {
      public void execute() {
        loadResultSet();
      }
    };
    saveAction = new ActionCommand(this, "save-as-command") {
      public void execute() {
        saveResultSet();
        enableControls();
      }
    };
    exitAction = new ActionCommand(this, "exit-command") {
      public void execute() {
        quit(true);
      }
    };
    helpAction = new ActionCommand(this, "help-users-guide-command") {
      public void execute() {
        HtmlUtil.showURL(PureResultComparer.this, "file:///" + System.getProperty("application.home") + "/" + System.getProperty("comparer.info.url"), Session.getSession().getUserProps().getBrowserExec());
      }
    };
    aboutAction = new ActionCommand(this, "help-about-command") {
      public void execute() {
        // The about pane is created on first use and reused for later requests.
        if (aboutPanel == null) {
          aboutPanel = new AboutPane(System.getProperty("application.title"));
        }
        aboutPanel.showAboutDialog(PureResultComparer.this);
      }
    };
    actionManager.addStaticActionCommand(consoleAction);
    actionManager.addStaticActionCommand(exportAction);
    actionManager.addStaticActionCommand(cutAction);
    actionManager.addStaticActionCommand(loadAction);
    actionManager.addStaticActionCommand(saveAction);
    actionManager.addStaticActionCommand(exitAction);
    actionManager.addStaticActionCommand(helpAction);
    actionManager.addStaticActionCommand(aboutAction);
  }

  /**
   * creates the menu and toolbar items
   */
  private void createActionManagerComponents() {
    UIFactory factory = actionManager.getUIFactory();
    final JMenuBar menubar = factory.createMenuBar("comparer-main-menu");
    if (menubar != null) {
      setJMenuBar(menubar);
    }
    // The toolbar goes in the NORTH region, and initTool adds the tabbed application panel at the
    // centre.
    final JToolBar toolbar = (JToolBar) factory.createToolBar("comparer-main-toolbar");
    if (toolbar != null) {
      getContentPane().add(toolbar, BorderLayout.NORTH);
    }
  }
  
  protected void initFrameIcon() {
    ImageIcon icon = (ImageIcon) StdIconFactory.getIconFromCollection("ResultComparer", 1);
    if (icon != null) {
      setIconImage( icon.getImage() );
    }
  }
  
  /**
   * Builds the six tabs as horizontal split panes, each pairing a controller's tree with its table
   * or chart.
   */
  private JPanel initAppPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    compoundModel = new ComparerTimeSlotModel();
    compoundModel.setTimeSlotView(true);

    resultsController = new TimeSlotResultsController(this);
    Component treePane = resultsController.createTreePane();
    
    failedController = new ComparerFailedController(this);
    Component failedTreePane = failedController.createTreePane();

    monitorController = new MonitorResultsController(this);
    Component monitorTreePane = monitorController.createTreePane();

    final JSplitPane hSplit1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, resultsController.getTimeSlotSummaryPanel());
    // Chart tabs start with no left component because a Swing component can have only one parent;
    // the change listener below moves the shared tree pane into whichever split pane is selected.
    final JSplitPane hSplit2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, resultsController.getChart());
    final JSplitPane hSplit3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, failedTreePane, failedController.getTablePane());
    final JSplitPane hSplit4 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, failedController.getChartPane());
    final JSplitPane hSplit5 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, monitorTreePane, monitorController.getTablePane());
    final JSplitPane hSplit6 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, monitorController.getChartPane());

    tabbedPane = new JTabbedPane();
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        JTabbedPane tabPane = (JTabbedPane)evt.getSource();
        JComponent selComp = (JComponent)tabPane.getSelectedComponent();
        if (selComp instanceof JSplitPane) {
          JSplitPane splitPane = (JSplitPane)selComp;
          // For example, switching from the time slot table to its chart calls
          // setLeftComponent(treePane) on hSplit2, which takes the tree out of hSplit1, so both
          // tabs keep the same tree and selection.
          if (splitPane == hSplit1 || splitPane == hSplit2) {
            splitPane.setLeftComponent(treePane);
          } else if (splitPane == hSplit3 || splitPane == hSplit4) {
            splitPane.setLeftComponent(failedTreePane);
          } else {
            splitPane.setLeftComponent(monitorTreePane);
          }
        }    
        enableControls();
      }
    });    
    // Tabs are inserted in ascending index order, so each one ends up at the position named by its
    // constant.
    tabbedPane.insertTab(getText("timeSlot"), StdIconFactory.getIconFromCollection("Grid"), hSplit1, getText("timeSlotTip"), TIMESLOT_TABLE_TAB);
    tabbedPane.insertTab(getText("timeSlotGraph"), StdIconFactory.getIconFromCollection("LineGraph"), hSplit2, getText("timeSlotGraphTip"), TIMESLOT_CHART_TAB);
    tabbedPane.insertTab(getText("failedTasksTable"), StdIconFactory.getIconFromCollection("Grid"), hSplit3, getText("failedTasksTableTip"), FAILED_TABLE_TAB);
    tabbedPane.insertTab(getText("failedTasksChart"), StdIconFactory.getIconFromCollection("LineGraph"), hSplit4, getText("failedTasksChartTip"), FAILED_CHART_TAB);
    tabbedPane.insertTab(getText("monitorTable"), StdIconFactory.getIconFromCollection("Grid"), hSplit5, getText("monitorTableTip"), MONITOR_TABLE_TAB);
    tabbedPane.insertTab(getText("monitorChart"), StdIconFactory.getIconFromCollection("LineGraph"), hSplit6, getText("monitorChartTip"), MONITOR_CHART_TAB);

    panel.add(tabbedPane, BorderLayout.CENTER);

    return panel;
  }

  /**
   * User properties are written only when saveProps is true and properties exist; the window is
   * then closed through exit.
   */
  void quit(boolean saveProps) {
    if (Session.getSession().getUserProps() != null && saveProps) {
      Session.getSession().getUserProps().writeProps();
    }
    exit();
  }

  /**
   * Always hides the window, but only a frame started as the main application is disposed and the
   * JVM stopped; an embedded frame is just hidden.
   */
  private void exit() {
    setVisible(false);
    if (isMain()) {
      dispose();
      System.exit(0);
    }
  }

  public ComparerTimeSlotModel getCompoundModel() {
    return compoundModel;
  }

  public boolean isLoadingData() {
    return loadingData;
  }

  /**
   * The file is read on a background thread. done() runs on the event dispatch thread, where it
   * adds the data, reports a failure using the ExecutionException's cause when there is one, and
   * always clears the busy and loadingData state. An interrupted wait is ignored.
   */
  void loadResultSet() {
    // The chooser is created lazily and shared with saveResultSet, so both start in the same
    // folder state.
    if (fileChooser == null) {
      fileChooser = new PureFileChooser();
    }
    final File file = fileChooser.getOpenFile(this);
    if (file != null && checkBeforeLoad(file)) {
      setBusy(true);
      loadingData = true;
      SwingWorker<ComparerData, Void> worker = new SwingWorker<ComparerData, Void>() {
        protected ComparerData doInBackground() throws Exception {
          return ComparerDataHandler.readComparerData(file);
        }
        protected void done() {
          try {
            ComparerData data = get();
            addComparerData(data, file);
          } catch (InterruptedException ie) {
              // ignore
          } catch (ExecutionException ee) {
            Throwable ex = ee;
            if (ee.getCause() != null) {
              ex = ee.getCause();
            }
            showErrorDialog(getText("errorReadingModel"), ex);
          } finally {
            setBusy(false);
            loadingData = false;
            enableControls();
          }
        }
      };
      worker.execute();
    }
  }

  /**
   * Returns true for files of at most 2,000,000 bytes. A 3,500,000-byte file instead shows an
   * OK/Cancel dialog whose text varies with isMain. Choosing OK returns index 0, which equals
   * OK_OPTION, so loading proceeds; Cancel returns 1 and closing the dialog returns -1, and both
   * give false.
   */
  boolean checkBeforeLoad(File file) {
    if (file.length() > 2000000L) {    // 2 MB
      String msg;
      if (!isMain()) {
        msg = I18N.getString(PureResultComparer.class, "loadBigFileNotMain", new Object[] { Long.toString(file.length()) });
      } else {
        msg = I18N.getString(PureResultComparer.class, "loadBigFileMain", new Object[] { Long.toString(file.length()) });
      }

      Object[] options = { getText("ok"), getText("cancel") };
      int response = JOptionPane.showOptionDialog(this, msg, getText("loadBigFileTitle"), JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      return response == JOptionPane.OK_OPTION;
    }
    return true;
  }

  /**
   * Does nothing unless exactly one result set is selected or the user cancels the file dialog.
   * Unlike loading, it does not set loadingData, and its done() does not call enableControls; the
   * save action calls enableControls as soon as the worker starts.
   */
  void saveResultSet() {
    ComparerResultSet rs = getSelectedResultSet();
    if (rs == null) {
      return;
    }
    if (fileChooser == null) {
      fileChooser = new PureFileChooser();
    }
    final File file = fileChooser.getSaveFile(this);
    if (file == null) {
      return;
    }
    final TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
    final TreePath[] paths = rs.getTaskColumnPaths();
    final FailedTaskSummary failedTaskSummary = rs.getFailedTaskSummary();
    // The result set's task column paths are applied to the model on the event thread before the
    // background export writes the same paths.
    model.setTaskColumns(paths, false);
    setBusy(true);
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
      protected Void doInBackground() throws Exception {
        ComparerDataHandler.exportComparerData(file, model, paths, failedTaskSummary, null);
        return null;
      }
      protected void done() {
        try {
          get();
        } catch (InterruptedException ie) {
            // ignore
        } catch (ExecutionException ee) {
          Throwable ex = ee;
          if (ee.getCause() != null) {
            ex = ee.getCause();
          }
          // The failure is shown in a dialog and its stack trace is also printed to standard
          // error.
          showErrorDialog(getText("errorSavingModel"), ex);
          ex.printStackTrace();
        } finally {
          setBusy(false);
        }
      }
    };
    worker.execute();
  }

  /**
   * Only a single selected root node counts; zero or several selected roots give null. For
   * example, selecting two roots disables saving in enableControls.
   */
  private ComparerResultSet getSelectedResultSet() {
    DefaultMutableTreeNode[] nodes = getCurrentSelectedRootNodes();
    if (nodes.length != 1) {
      return null;
    }
    String name = nodes[0].toString();
    return compoundModel.getResultSet(name);
  }

  private void addComparerData(ComparerData data, File file) {
    if (compoundModel.addComparerData(data, file)) {
      // On success the shared model and all three controllers are refreshed.
      updateModels();
    } else {
      // We were not able to add the new result file to the existing view
      // In this case we have to clear the model in the data that we have
      // read, because it is not being used in the view and therefore
      // will not be cleared automatically.
      data.getTimeSlotModel().clear(false);
    }
  }

  /**
   * The compound model is reloaded before the controllers that read from it. Each pair of failed
   * and monitor tabs is enabled or disabled as a unit, according to the boolean returned by its
   * controller's reload.
   */
  private void updateModels() {
    compoundModel.reload();
    resultsController.reload();
    boolean enableTab = failedController.reload();
    tabbedPane.setEnabledAt(FAILED_TABLE_TAB, enableTab);
    tabbedPane.setEnabledAt(FAILED_CHART_TAB, enableTab);
    enableTab = monitorController.reload();
    tabbedPane.setEnabledAt(MONITOR_TABLE_TAB, enableTab);
    tabbedPane.setEnabledAt(MONITOR_CHART_TAB, enableTab);
  }

  /**
   * Removes every selected root's result set by its name and then refreshes all views; the finally
   * block resets loadingData and the busy state even if a removal throws.
   */
  private void removeResultSet() {
    setBusy(true);
    loadingData = true;
    try {
      DefaultMutableTreeNode[] nodes = getCurrentSelectedRootNodes();
      for (DefaultMutableTreeNode node : nodes) {
        String name = node.toString();
        compoundModel.removeTimeSlotModel(name);
      }
      updateModels();
    } finally {
      loadingData = false;
      setBusy(false);
    }
  }

  /**
   * Table tabs export their table model as CSV and chart tabs export their chart as PNG; with no
   * tab selected (index -1) nothing happens.
   */
  private void export() {
    switch (tabbedPane.getSelectedIndex()) {
    case TIMESLOT_TABLE_TAB:
      exportTable(resultsController.getTableModel());
      break;
    case TIMESLOT_CHART_TAB:
      exportChart(resultsController.getChart());
      break;
    case FAILED_TABLE_TAB:
      exportTable(failedController.getTableModel());
      break;
    case FAILED_CHART_TAB:
      exportChart(failedController.getChart());
      break;
    case MONITOR_TABLE_TAB:
      exportTable(monitorController.getTableModel());
      break;
    case MONITOR_CHART_TAB:
      exportChart(monitorController.getChart());
      break;
    }
  }

  /**
   * The CSV chooser is created lazily with its filter, and the suffix from the resource bundle is
   * passed as the default extension. Write errors appear in an unparented error dialog.
   */
  private void exportTable(TableModel model) {
    if (csvFileChooser == null) {
      csvFileChooser = new PureFileChooser();
      csvFileChooser.addFilter(getText("csvSuffix"), getText("csvText"));
    }
    final File file = csvFileChooser.getSaveFile(this, "." + getText("csvSuffix"));
    if (file != null) {
      try {
        ExportManager.getInstance().exportTable(model, file);
      } catch (IOException e) {
        JOptionPane.showMessageDialog(null, e, "Error!", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Overloaded for LineChart, used by the time slot tab; both chart overloads share the PNG
   * chooser and its filter.
   */
  private void exportChart(LineChart chart) {
    if (pngFileChooser == null) {
      pngFileChooser = new PureFileChooser();
      pngFileChooser.addFilter(getText("pngSuffix"), getText("pngText"));
    }
    final File file = pngFileChooser.getSaveFile(this, "." + getText("pngSuffix"));
    if (file != null) {
      try {
        chart.encodeGraph(file.getPath());
      } catch (IOException e) {
        JOptionPane.showMessageDialog(null, e, "Error!", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Overload for CollectorChart, used by the failed task and monitor chart tabs.
   */
  private void exportChart(CollectorChart chart) {
    if (pngFileChooser == null) {
      pngFileChooser = new PureFileChooser();
      pngFileChooser.addFilter(getText("pngSuffix"), getText("pngText"));
    }
    final File file = pngFileChooser.getSaveFile(this, "." + getText("pngSuffix"));
    if (file != null) {
      try {
        chart.encodeGraph(file.getPath());
      } catch (IOException e) {
        JOptionPane.showMessageDialog(null, e, "Error!", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Looks up localized text in this class's resource bundle.
   */
  private static String getText(String key) {
    return I18N.getString(PureResultComparer.class, key);
  }

  /**
   * Cut needs at least one selected root, while save needs exactly one that names a loaded result
   * set. For example, selecting two roots enables cut but disables save.
   */
  public void enableControls() {
    DefaultMutableTreeNode[] nodes = getCurrentSelectedRootNodes();
    boolean isAnyRootNodeSelected = nodes.length > 0;
    cutAction.setEnabled(isAnyRootNodeSelected);
    saveAction.setEnabled(getSelectedResultSet() != null);
  }

  /**
   * Each table and chart tab pair shares one controller, so both tabs report the same tree
   * selection.
   */
  private DefaultMutableTreeNode[] getCurrentSelectedRootNodes() {
    switch (tabbedPane.getSelectedIndex()) {
    case TIMESLOT_TABLE_TAB:
    case TIMESLOT_CHART_TAB:
      return resultsController.getSelectedRootNodes();
    case FAILED_TABLE_TAB:
    case FAILED_CHART_TAB:
      return failedController.getSelectedRootNodes();
    case MONITOR_TABLE_TAB:
    case MONITOR_CHART_TAB:
      return monitorController.getSelectedRootNodes();
    }
    return null;
  }

  /**
   * Starts the comparer as a standalone application, so quitting disposes the window and exits the
   * JVM.
   */
  public static void main(String[] argv) {
    new PureResultComparer(true);
  }

  /**
   * The dialog is posted with invokeLater, so it appears on the event dispatch thread after the
   * current event finishes; it has no parent frame.
   */
  private synchronized void showErrorDialog(String title, Throwable ex) {
    Runnable doFireEvent = new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(null, ex, title, JOptionPane.ERROR_MESSAGE);
      }
    };
    SwingUtilities.invokeLater(doFireEvent);
  }

}
