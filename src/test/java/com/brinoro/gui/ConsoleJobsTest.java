/*
 * Drives the real console through its menus and dialogs, against servers in this JVM and a worker
 * child process. The tests run in a fixed order and build on each other's state: a worker with
 * three threads and logical name "web", saved preferences, and finished runs whose results later
 * tests read, export, replay and compare. Static fields carry that state between tests. Helpers
 * find windows by the end of their title and components by type. They click on the event thread
 * without waiting, so modal dialogs do not block, and they poll conditions for up to 30 s.
 */
package com.brinoro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.gui.properties.panes.WorkerLogProps;
import com.brinoro.gui.properties.panes.WorkerPersistenceProps;
import com.brinoro.gui.result.TaskSummaryPanel;
import com.brinoro.gui.result.TaskTreePanel;
import com.brinoro.gui.result.chart.TaskSummaryBarChart;
import com.brinoro.server.LocalServers;
import com.brinoro.session.ManagerProxy;
import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.session.event.SessionEventListener;
import com.brinoro.session.event.SessionEventManager;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeControl;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeControlTest;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.Legend;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import se.pureit.util.i18n.I18N;

/**
 * The console jobs as a user runs them: the servers in this JVM (LocalServers), the console
 * window (standalone, it connects by itself) and one worker JVM, shared by the ordered tests. The
 * user properties go to a temporary file. Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleJobsTest {

    /**
     * JUnit fills this static directory once for the class; worker temp files and the user
     * properties file both go there.
     */
    @TempDir
    static File tmp;

    private static final Session session = Session.getSession();
    private static ManagerProxy proxy;
    /** The execution starts the console has been told of. */
    private static final AtomicInteger starts = new AtomicInteger();
    /** The manager state changes the console has been told of. */
    private static final AtomicInteger managerEvents = new AtomicInteger();
    private static LocalServers servers;
    private static List<Object> listenersBefore;
    private static BrinoRo console;
    /**
     * The id of the only manager, taken from the in-JVM servers; the worker calls below need it.
     */
    private static String managerId;
    /**
     * Set in the second test; the restart test checks that it stays the same.
     */
    private static String workerId;
    /** The totals of the last run, as the console got them while it ran. */
    private static TaskSummary lastRun;

    @BeforeAll
    static void startServersAndConsole() throws Exception {
        servers = new LocalServers();
        managerId = servers.manager.getManagerId();
        // Both properties are set before anything reads the user properties, which the next steps
        // force by clearing the session's cached copy.
        System.setProperty("worker.tmpdir", tmp.getPath());
        System.setProperty("brinoro.userprops", new File(tmp, "userprops").getPath());
        // user properties read from and written to that file
        sessionField("userProps").set(session, null);
        // Every 4 s; the long-run test raises it to 8 and then sets it back.
        session.getUserProps().setUpdateGUIFrequency(4);
        session.getUserProps().setShowCheckState(false);
        // A snapshot of the listeners already registered, so that stopConsoleAndServers removes
        // only those added by this class and the console.
        listenersBefore = listeners();
        session.getEventManager().addListener(new SessionEventAdapter() {
            @Override
            public void executionStateChanged(ExecutionStateChangedEvent e) {
                // Type 0 events are what the starts counter counts; run and awaitRun wait for it
                // to grow.
                if (e.getType() == 0) {
                    starts.incrementAndGet();
                }
            }

            @Override
            public void managerStateChanged(ManagerStateChangedEvent e) {
                // Every manager state change is counted, so awaitQuietManagers can tell when these
                // events have stopped.
                managerEvents.incrementAndGet();
            }
        });
        // The console is built on the event thread and, being standalone, connects to the servers
        // by itself.
        SwingUtilities.invokeAndWait(() -> console = new BrinoRo());
        proxy = session.getManagerProxy();
        // the demo licence has an error message, so connecting shows it
        close(window(getText("license.title")), "OK");
    }

    @AfterAll
    static void stopConsoleAndServers() throws Exception {
        // Disposes every window, the console's dialogs included, before the listeners and servers
        // are removed.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        SessionEventManager events = session.getEventManager();
        // Only listeners missing from the snapshot are removed, so those registered before this
        // class keep working for other tests in the JVM.
        for (Object l : listeners()) {
            if (!listenersBefore.contains(l)) {
                events.removeListener((SessionEventListener) l);
            }
        }
        servers.close();
        // Clearing the cached user properties and both system properties leaves the shared Session
        // as other test classes expect it.
        sessionField("userProps").set(session, null);
        System.clearProperty("brinoro.userprops");
        System.clearProperty("worker.tmpdir");
    }

    @Test
    @Order(1)
    void theConsoleConnectsByItselfAndShowsTheDemoLicence() throws Exception {
        // The console connected by itself in startServersAndConsole; the licence dialog must name
        // the free edition.
        assertTrue(session.isConnected());
        assertTrue(session.isFreeEdition());
        menu("help-license-info-command");
        Window licence = window(getText("license.title"));
        assertTrue(texts(licence).contains("BrinoRo Free"), texts(licence));
        close(licence, "OK");
    }

    @Test
    @Order(2)
    void aWorkerIsAddedAndGetsAThreadMoreAndALogicalName() throws Exception {
        // One worker with two threads on the manager; the last entry of getWorkerCounts counts
        // threads, as the later wait on index 2 shows.
        proxy.createWorkers(managerId, 1, 2);
        await(() -> Arrays.equals(new int[] { 1, 1, 2 }, proxy.getWorkerCounts()), "a worker with 2 threads");
        WorkerInfo worker = worker();
        workerId = worker.getWorkerId();
        proxy.createWorkerThreads(managerId, workerId, 1);
        await(() -> proxy.getWorkerCounts()[2] == 3, "a third thread");

        // The logical name "web" is what later scenarios must match for a start to go ahead.
        worker.getWorkerSettings().setLogicalNames("web");
        proxy.workerInfoChanged(managerId, worker);
        assertEquals(List.of("web"), proxy.getLogicalNames());
    }

    @Test
    @Order(3)
    void recreatedWorkersAreNewProcessesWithTheSameThreads() throws Exception {
        // The worker's process ids before the restart; a new pid proves a new JVM, while the
        // worker id and its three threads must be kept.
        List<Long> before = workerPids();
        proxy.restartWorkers();
        await(() -> workerPids().size() == 1 && !workerPids().equals(before), "a new worker JVM");
        // Both the manager itself and the proxy's copy of its info must report three threads.
        await(() -> threads(servers.manager.getManagerInformation().getWorkerInfo()) == 3
                && threads(proxy.getManagerInfo(managerId).getWorkerInfo()) == 3, "its three threads");
        assertEquals(workerId, worker().getWorkerId());
    }

    @Test
    @Order(4)
    void toolPropertiesSetTheWorkerLogAndPersistence() throws Exception {
        menu("tool-properties-command");
        // The dialog opens on the event thread, so the test waits for its persistence pane to show
        // before using it.
        await(() -> component(WorkerPersistenceProps.class) != null, "the preferences");
        Window prefs = SwingUtilities.getWindowAncestor(component(WorkerPersistenceProps.class));
        SwingUtilities.invokeAndWait(() -> {
            // The info log choice and the first persistence checkbox are set and confirmed in one
            // event-thread task, so no other event runs in between.
            button(component(WorkerLogProps.class), I18N.getString(WorkerLogProps.class, "WorkerLog.info")).doClick();
            components(component(WorkerPersistenceProps.class), AbstractButton.class).get(0).setSelected(true);
            button(prefs, getText("ok")).doClick();
        });
        assertFalse(prefs.isShowing());
        assertTrue(session.getUserProps().getWorkerPersistence());
        // 20000 is the level the test expects after the info choice; the exit test later checks
        // that persistence was written to the user properties file.
        assertEquals(20000, session.getUserProps().getWorkerLogLevel().intValue());
    }

    @Test
    @Order(5)
    void debugModeDisablesTheStartsUntilItIsSwitchedOff() throws Exception {
        List<String> startCommands = List.of("start-load-test-command", "start-load-test-at-command",
                "get-persistent-results-command");
        // Two clicks switch debug mode on and then off; after each click the enabled state of all
        // three start commands is recorded.
        AbstractButton debug = button(console, I18N.getString(ScenarioTreeControl.class, "debugMode"));
        List<Boolean> enabled = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int click = 0; click < 2; click++) {
                debug.doClick();
                startCommands.forEach(
                        id -> enabled.add(ScenarioTreeControlTest.item(console.getJMenuBar(), id).isEnabled()));
            }
        });
        // Three disabled entries while debug is on, then three enabled ones once it is off.
        assertEquals(List.of(false, false, false, true, true, true), enabled);
    }

    @Test
    @Order(6)
    void startFromTheConsoleChecksTheLogicalNamesAndRunsUntilTheEnd() throws Exception {
        // Shop runs 3 times and Mail twice; Mail's Send cannot run because its sleep time "abc" is
        // no number.
        ScenarioModel model = model(3, "10");
        TaskSequenceDistributorNode mail = (TaskSequenceDistributorNode) model.getScenarioTreeModel()
                .getRootNode().getChildAt(1);
        // No worker has the logical name "db", so the start is refused with a dialog that names
        // it.
        mail.setLogicalNames("db");
        session.setScenarioModel(model);
        menu("start-load-test-command");
        Window names = window(getText("startTest.no.matching.logical.names.title"));
        assertTrue(texts(names).contains("db"), texts(names));
        close(names, "OK");

        mail.setLogicalNames("web");
        // With "web" the start matches the worker: 3 Shops × (Think + Card) = 6 OK tasks, plus 2
        // failed Sends, make 8.
        run("start-load-test-command");
        // Shop: 3 x Think and Card; Mail: 2 x Send, which fails
        assertEquals(List.of(8L, 6L, 2L), List.of(lastRun.getTasksCount(), lastRun.getTasksOkCount(),
                lastRun.getTasksFailedCount()));
    }

    @Test
    @Order(7)
    void theResultTabShowsTheSummaryAfterTheRun() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The result panel sits in the console's tab pane; selecting it makes the summary
            // table show.
            JTabbedPane tabs = (JTabbedPane) console.getResultPanel().getParent();
            tabs.setSelectedComponent(console.getResultPanel());
        });
        TaskSummaryPanel summary = component(TaskSummaryPanel.class);
        JTable table = components(summary, JTable.class).get(0);
        await(() -> summary.isShowing() && table.getRowCount() == 2, "the summary table");
        List<String> rows = new ArrayList<>();
        // Row order is not relied on: the two rows are sorted before they are compared.
        for (int row = 0; row < 2; row++) {
            // name, total and failed tasks
            rows.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 4) + " " + table.getValueAt(row, 7));
        }
        rows.sort(null);
        assertEquals(List.of("Mail 2 2", "Shop 3 0"), rows);
    }

    @Test
    @Order(8)
    void theSummaryGraphShowsTheTaskSelectedInTheTree() throws Exception {
        JTabbedPane resultTabs = (JTabbedPane) components(console.getResultPanel(), JTabbedPane.class).get(0);
        // Tab 1 of the result panel holds the summary bar chart.
        SwingUtilities.invokeAndWait(() -> resultTabs.setSelectedIndex(1));
        Legend legend = components(component(TaskSummaryBarChart.class), JCChart.class).get(0).getLegend();
        // the legend, laid out for the bar shown; each manager state change updates the graph, so
        // the last ones of the run must be over
        Condition laidOut = () -> legend.isShowing() && legend.getWidth() == legend.getPreferredSize().width;
        // Waits out the manager events that still redraw the graph, so the width read next belongs
        // to the finished All Tasks graph.
        awaitQuietManagers();
        await(laidOut, "the summary graph");
        int allTasks = legend.getWidth();
        TaskTreePanel tasks = components(console.getResultPanel(), TaskTreePanel.class).get(0);
        // Selecting the Mail node must redraw the chart for Mail only, with a legend of another
        // width.
        SwingUtilities.invokeAndWait(() -> tasks.getTree().setSelectionPath(Arrays.stream(
                tasks.getNodesAsTreePathArray())
                .filter(p -> p.getLastPathComponent().toString().equals("Mail")).findFirst().get()));
        // Gives the chart time to redraw; a width equal to allTasks afterwards means the graph did
        // not follow the selection.
        Thread.sleep(1000);
        assertTrue(laidOut.holds() && legend.getWidth() != allTasks, "the graph of All Tasks stays");
    }

    @Test
    @Order(9)
    void timeSlotsAreKeptButTheirTabsAreClosedToTheFreeEdition() throws Exception {
        assertTrue(session.getResultAccess().getTimeSlotModel().getRowCount() > 0);
        JTabbedPane resultTabs = (JTabbedPane) components(console.getResultPanel(), JTabbedPane.class).get(0);
        // Tabs 2 and 3 stay disabled in the free edition, even though the time slot model above
        // has rows.
        assertFalse(resultTabs.isEnabledAt(2));
        assertFalse(resultTabs.isEnabledAt(3));
    }

    @Test
    @Order(10)
    void theFailedTaskIsListedWithItsError() throws Exception {
        List<FailedTaskSummaryResults> failed = proxy.getFailedTaskSummary().getAllFailedTaskResults();
        // One entry for the Send error, counted once for each of the two Mail instances.
        assertEquals(1, failed.size());
        assertEquals(2, failed.get(0).getTotalCount());
        assertTrue(failed.get(0).getKey().startsWith(
                "Cannot create task Send: java.lang.NumberFormatException"), failed.get(0).getKey());
    }

    @Test
    @Order(11)
    void theWorkerLogHasTheInfoOfTheStart() throws Exception {
        // The worker log is read through the manager; the worker must have logged its own start.
        LogRecord[] log = proxy.getLogRecords(managerId, workerId, false);
        assertTrue(Arrays.stream(log).anyMatch(r -> r.getMessage().startsWith("Starting Worker")),
                Arrays.toString(log));
    }

    @Test
    @Order(12)
    void theSummaryAndItsGraphAreExported() throws Exception {
        JTabbedPane resultTabs = (JTabbedPane) components(console.getResultPanel(), JTabbedPane.class).get(0);
        File csv = new File(tmp, "summary.csv");
        // with the column names, as the CSV settings allow
        session.getUserProps().setExportHeaders(true);
        SwingUtilities.invokeAndWait(() -> resultTabs.setSelectedIndex(0));
        menu("export-command");
        choose(csv);
        // Each line's first tab-separated field is a node, indented two spaces a level, so Card
        // sits under Pay under Shop.
        await(csv::exists, "the CSV file");
        // the summary tree, one line a node, indented
        String tree = Files.readAllLines(csv.toPath()).stream().map(l -> l.split("\t")[0])
                .collect(Collectors.joining("|"));
        assertTrue(tree.startsWith("Task|") && tree.contains("Shop|  Think|  Pay|    Card")
                && tree.contains("Mail|  Send"), tree);

        File png = new File(tmp, "summary.png");
        SwingUtilities.invokeAndWait(() -> resultTabs.setSelectedIndex(1));
        menu("export-command");
        choose(png);
        // A non-empty file only shows that writing has begun; the short pause lets it finish
        // before ImageIO reads it.
        await(() -> png.length() > 0, "the PNG file");
        Thread.sleep(200);
        assertTrue(ImageIO.read(png).getWidth() > 0);
    }

    @Test
    @Order(13)
    void startAtRefusesAPastTimeAndStartsAtAFutureOne() throws Exception {
        menu("start-load-test-at-command");
        Window startAt = window(getText("startAt.title"));
        // Clicking start with the time left as shown must give the startAt.error2 message and keep
        // the dialog open.
        click(startAt, I18N.getString(StartAtPanel.class, "startAt.start"));
        Window error = window("Error!");
        assertEquals(I18N.getString(StartAtPanel.class, "startAt.error2"), texts(error));
        close(error, "OK");

        int before = starts.get();
        SwingUtilities.invokeAndWait(() -> {
            // A time 1.5 s ahead is accepted: the dialog closes, and awaitRun sees the run start
            // and finish.
            components(startAt, JSpinner.class).get(0).setValue(new Date(System.currentTimeMillis() + 1500));
            button(startAt, I18N.getString(StartAtPanel.class, "startAt.start")).doClick();
        });
        assertFalse(startAt.isShowing());
        awaitRun(before);
    }

    @Test
    @Order(14)
    void storedResultsReplayAsTheRunHadThem() throws Exception {
        TaskSummary live = lastRun;
        run("get-persistent-results-command");
        // Replaying the manager's stored results must give the same totals text as the run that
        // the start-at test left in lastRun.
        assertEquals(live.toString(), lastRun.toString());
    }

    @Test
    @Order(15)
    void stopEndsALongRunAndKeepsAllItsResults() throws Exception {
        // no result is fetched before the stop, the first poll would come after 8 s; the workers
        // report to the manager every 3 s from their start and once more when they stop
        session.getUserProps().setUpdateGUIFrequency(8);
        // 30 Shops with a 1 s Card plus 2 Sends make 62 tasks; a count between 0 and 62 shows that
        // the run was cut short with some results in.
        session.setScenarioModel(model(30, "1000"));
        int before = starts.get();
        menu("start-load-test-command");
        await(() -> starts.get() > before, "the start");
        // Long enough for the workers' 3 s reports to reach the manager before the stop, and
        // shorter than the first 8 s poll.
        Thread.sleep(7000);
        menu("stop-load-test-command");
        await(() -> !session.isRunning() && !proxy.isWorkersRunning(), "the stop");
        awaitQuietManagers();
        TaskSummary stopped = total();
        assertTrue(stopped.getTasksCount() > 0 && stopped.getTasksCount() < 62, stopped.toString());
        // The progress bar's value right after the stop, to be compared once the stored results
        // have replayed.
        int progress = component(JProgressBar.class).getValue();
        // Back to 4 s, so the replay and the later tests poll as before.
        session.getUserProps().setUpdateGUIFrequency(4);

        // the manager stored every report, the last ones too
        int replays = starts.get();
        // The replay counts as another start; waiting for starts to grow and the run to end means
        // all stored results are in.
        menu("get-persistent-results-command");
        await(() -> starts.get() > replays && !session.isRunning(), "the stored results");
        assertEquals(stopped.toString(), total().toString());
        // the status bar showed the progress of these results after the stop too
        awaitQuietManagers();
        assertEquals(component(JProgressBar.class).getValue(), progress, "the progress after the stop");
    }

    @Test
    @Order(16)
    void aThreadIsRemoved() throws Exception {
        List<WorkerThreadInfo> threads = new ArrayList<>(worker().getWorkerThreadInfo());
        // The first thread is removed by its id, so three threads drop to two.
        proxy.removeWorker(managerId, workerId, threads.get(0).getThreadId());
        await(() -> proxy.getWorkerCounts()[2] == 2, "two threads left");
    }

    @Test
    @Order(17)
    void disconnectRemovesTheWorkersAndConnectAsksForTheNamingServer() throws Exception {
        menu("disconnect-command");
        // The worker JVM exits with the disconnect, so no live child process of this JVM remains.
        await(() -> !session.isConnected() && workerPids().isEmpty(), "the disconnect");

        menu("connect-command");
        Window connect = window(getText("identifyNaming"));
        // The connect dialog asks for the naming server's host; the in-JVM servers are reached at
        // 127.0.0.1.
        SwingUtilities.invokeAndWait(() -> components(connect, JTextField.class).get(0).setText("127.0.0.1"));
        close(connect, getText("ok"));
        // As at start-up, connecting shows the demo licence again.
        close(window(getText("license.title")), "OK");
        await(session::isConnected, "the connect");
    }

    @Test
    @Order(18)
    void exitAsksToSaveAndWritesTheUserProperties() throws Exception {
        // A fresh model, so the exit asks whether to save it.
        session.setScenarioModel(model(1, "10"));
        boolean[] exited = new boolean[1];
        // The console fires EXIT_PROPERTY on its root pane; the flag records that the exit got
        // that far.
        console.getRootPane().addPropertyChangeListener(BrinoRo.EXIT_PROPERTY, e -> exited[0] = true);
        // the console ends the process with System.exit, which this test JVM must survive
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Turns any System.exit into a SecurityException, which leaves this JVM alive.
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission keeps the rest of the test working, including
            // setting the security manager back to null.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            menu("exit-command");
            // Answering "no" to saving lets the exit go on.
            click(window(getText("exitAndSave.label")), getText("exitAndSave.no"));
            await(() -> exited[0] && !console.isDisplayable(), "the exit");
            // An empty event-thread task runs only after the tasks queued before it, so the exit's
            // event-thread work is done before the file is read.
            SwingUtilities.invokeAndWait(() -> {
            });
        } finally {
            // Reset in finally, so a failed exit does not leave System.exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(new File(tmp, "userprops"))) {
            props.load(in);
        }
        // Persistence was switched on in the preferences test, and the exit must have written it
        // out.
        assertEquals("true", props.getProperty("brinoro.worker.persistence"));
        assertFalse(session.isConnected());
    }

    /** Shop: Think (10 or 200 ms, from data source pause), Pay/Card; Mail: Send, whose time is no number. */
    private static ScenarioModel model(int shops, String cardTime) {
        ScenarioModel model = new ScenarioModel();
        TaskSequenceDistributorNode shop = new TaskSequenceDistributorNode("Shop");
        // Each Shop instance runs Think and then Card inside Pay: two tasks per instance.
        shop.setNoOfInstances(shops);
        shop.add(sleep("Think", "${pause}"));
        TaskSequenceNode pay = new TaskSequenceNode("Pay");
        pay.add(sleep("Card", cardTime));
        shop.add(pay);
        TaskSequenceDistributorNode mail = new TaskSequenceDistributorNode("Mail");
        mail.setNoOfInstances(2);
        mail.add(sleep("Send", "abc"));
        model.getScenarioTreeModel().getRootNode().add(shop);
        model.getScenarioTreeModel().getRootNode().add(mail);
        model.getDataSourceModel().setValues("pause", List.of("10", "200"));
        return model;
    }

    private static TaskNode sleep(String name, String time) {
        // The sleep time is a text property, so a value like "abc" only fails when the task is
        // created, as the failed-task test expects.
        TaskNode task = new TaskNode(name, "SleepTask");
        task.setProperty("sleepTime", time);
        return task;
    }

    /** Runs the command and waits until the run has stopped and all its results are in. */
    private static void run(String command) throws Exception {
        int before = starts.get();
        menu(command);
        awaitRun(before);
    }

    private static void awaitRun(int startsBefore) throws Exception {
        // The start counter must first grow past its value before the command, so a run that has
        // not started yet is not taken for a finished one.
        await(() -> starts.get() > startsBefore && !session.isRunning(), "the end of the run");
        // The totals must then reach the task count at the start (index 1 of
        // getNumberOfTasksAtStart), because results can still arrive after the run stops.
        await(() -> total().getTasksCount() == session.getNumberOfTasksAtStart()[1], "all results");
        lastRun = total();
    }

    /** Waits until the managers' events have been quiet for 3 s, the last reloads of a run being over. */
    private static void awaitQuietManagers() throws Exception {
        // Takes at least 3 s, since it returns only after a full 3 s with no new manager event.
        int events;
        do {
            events = managerEvents.get();
            Thread.sleep(3000);
        } while (events != managerEvents.get());
    }

    private static TaskSummary total() {
        return TaskSummaryUtil.totalSummary(session.getResultAccess().getTaskSummaries());
    }

    private static WorkerInfo worker() {
        return (WorkerInfo) proxy.getManagerInfo(managerId).getWorkerInfo().get(0);
    }

    /** @return the threads of the one worker in the manager info's workers */
    private static int threads(Vector workers) {
        // Any count other than exactly one worker gives -1, which never equals the awaited 3.
        return workers.size() == 1 ? ((WorkerInfo) workers.get(0)).getWorkerThreadInfo().size() : -1;
    }

    private static List<Long> workerPids() {
        // The worker JVMs are this JVM's live child processes, so the list is empty when none
        // runs.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).map(ProcessHandle::pid)
                .collect(Collectors.toList());
    }

    /**
     * Waits until the menu item of the command is enabled and clicks it on the event thread, as a
     * user does; returns at once.
     */
    private static void menu(String id) throws Exception {
        await(() -> ScenarioTreeControlTest.item(console.getJMenuBar(), id).isEnabled(), id + " enabled");
        // invokeLater, not invokeAndWait, so a modal dialog that the command opens does not block
        // the test thread.
        SwingUtilities.invokeLater(() -> ScenarioTreeControlTest.click(console.getJMenuBar(), id));
    }

    /** Chooses the file in the file chooser that shows. */
    private static void choose(File file) throws Exception {
        // Approval is queued on the event thread, so the modal chooser does not hold this thread.
        await(() -> component(JFileChooser.class) != null, "the file chooser");
        JFileChooser chooser = component(JFileChooser.class);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Clicks the button on the event thread; a modal dialog that it opens does not block. */
    private static void click(Window w, String text) {
        AbstractButton b = button(w, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks the button that closes the dialog and waits until it is closed. */
    private static void close(Window w, String text) throws Exception {
        click(w, text);
        // Waits until the window itself is gone, not just until the button has been clicked.
        await(() -> !w.isShowing(), "closing " + text);
    }

    private static Window window(String titleEnd) throws Exception {
        // Only the end of the title is matched, so extra text before a key's string does not
        // matter.
        await(() -> showing(titleEnd) != null, "window " + titleEnd);
        return showing(titleEnd);
    }

    private static Window showing(String titleEnd) {
        for (Window w : Window.getWindows()) {
            // Windows that are neither Dialog nor Frame get "", which matches only an empty
            // titleEnd.
            String title = w instanceof Dialog ? ((Dialog) w).getTitle()
                    : w instanceof Frame ? ((Frame) w).getTitle() : "";
            if (w.isShowing() && title != null && title.endsWith(titleEnd)) {
                return w;
            }
        }
        return null;
    }

    /** @return the first component of the type in a showing window, or null */
    private static <T extends Component> T component(Class<T> type) {
        for (Window w : Window.getWindows()) {
            List<T> list = components(w, type);
            // Hidden windows are skipped, so a disposed dialog from an earlier test is not
            // returned.
            if (w.isShowing() && !list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        // Plain JButtons are searched first, so a dialog's push button wins over a toggle or menu
        // item with the same text.
        for (AbstractButton b : components(c, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        for (AbstractButton b : components(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // Fails the test and names the missing text.
        throw new AssertionError("no button " + text);
    }

    /** @return the texts of the labels, one a line */
    private static String texts(Container c) {
        // Null and empty label texts are dropped, so dialog messages compare line by line.
        return components(c, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && !t.isEmpty())
                .collect(Collectors.joining("\n"));
    }

    static <T> List<T> components(Container c, Class<T> type) {
        List<T> list = new ArrayList<>();
        // Depth-first: each child is listed before its own descendants.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            if (child instanceof Container) {
                list.addAll(components((Container) child, type));
            }
        }
        return list;
    }

    /** A condition to wait for. */
    private interface Condition {
        /**
         * May throw, so conditions can call the proxies directly.
         */
        boolean holds() throws Exception;
    }

    private static void await(Condition condition, String what) throws Exception {
        // Polls every 100 ms for up to 30 s; on timeout the texts of all showing dialogs go into
        // the failure message.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + "; dialogs: " + Arrays.stream(Window.getWindows())
                        .filter(w -> w.isShowing() && w instanceof Dialog).map(w -> texts(w))
                        .collect(Collectors.toList()));
            }
            Thread.sleep(100);
        }
    }

    private static String getText(String key) {
        // Resource strings of the console class, so tests find windows and buttons by the text
        // they show.
        return I18N.getString(BrinoRo.class, key);
    }

    private static Field sessionField(String name) throws Exception {
        Field f = Session.class.getDeclaredField(name);
        // Opens the private field for the tests' reads and writes.
        f.setAccessible(true);
        return f;
    }

    /** @return the session listeners, to remove those of the console afterwards */
    private static List<Object> listeners() throws Exception {
        Field f = SessionEventManager.class.getDeclaredField("sessionListeners");
        f.setAccessible(true);
        // EventListenerList's array holds each listener after its listener class, so the snapshot
        // lists classes and listeners alike.
        return Arrays.asList(((EventListenerList) f.get(session.getEventManager())).getListenerList());
    }
}
