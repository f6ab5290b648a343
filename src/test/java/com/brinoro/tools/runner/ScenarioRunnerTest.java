package com.brinoro.tools.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.license.LicenseHandler;
import com.brinoro.naming.NamingServerImpl;
import com.brinoro.session.Session;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.taskspace.TaskSpaceImpl;
import com.brinoro.worker.WorkerManagerImpl;
import com.brinoro.worker.WorkerSettings;
import com.brinoro.xml.XmlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved test runs headless: the naming server, task space and manager in this JVM (as in
 * standalone mode), a worker JVM spawned by the manager, the results back in the Session.
 * Needs brinoro.standalone, java.rmi.server.ignoreStubClasses and java.rmi.server.hostname=127.0.0.1
 * set when the JVM starts (see the Surefire settings).
 */
class ScenarioRunnerTest {

    @TempDir
    File tmp;

    private static TaskNode sleep(String name, String time) {
        TaskNode task = new TaskNode(name, "SleepTask");
        task.setProperty("sleepTime", time);
        return task;
    }

    /** "Shop" 3 times: Think (from data source pause), Pay/Card; "Mail" twice over 1 s: Send. */
    private static void save(File plc, String managerId) throws Exception {
        ScenarioModel model = new ScenarioModel();
        TaskSequenceDistributorNode shop = new TaskSequenceDistributorNode("Shop");
        shop.setDistributionInfo(new DistributionInfo(3, 0));
        shop.add(sleep("Think", "${pause}"));
        TaskSequenceNode pay = new TaskSequenceNode("Pay");
        pay.add(sleep("Card", "10"));
        shop.add(pay);
        TaskSequenceDistributorNode mail = new TaskSequenceDistributorNode("Mail");
        mail.setDistributionInfo(new DistributionInfo(2, 1));
        mail.setActive(false);
        mail.add(sleep("Send", "10"));
        model.getScenarioTreeModel().getRootNode().add(shop);
        model.getScenarioTreeModel().getRootNode().add(mail);
        model.getDataSourceModel().setValues("pause", List.of("10", "200"));

        WorkerInfo worker = new WorkerInfo();
        worker.setWorkerSettings(new WorkerSettings());
        worker.setWorkerThreadInfo(new Vector<>(List.of(new WorkerThreadInfo(), new WorkerThreadInfo())));
        ManagerInfo manager = new ManagerInfo();
        manager.setManagerId(managerId);
        manager.setWorkerInfo(new Vector<>(List.of(worker)));
        try (FileOutputStream out = new FileOutputStream(plc)) {
            new XmlManager().save(out, model, false, true, true, new Vector<>(List.of(manager)), null);
        }
    }

    @Test
    void aSavedTestRunsOnAWorkerJvmAndItsResultsComeBackToTheSession() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("naming.port", String.valueOf(port));
        System.setProperty("worker.tmpdir", tmp.getPath());
        Session.getSession().getUserProps().setUpdateGUIFrequency(4);

        // the servers as their mains start them in standalone mode, sharing one registry
        Registry registry = LocateRegistry.createRegistry(port);
        NamingServerImpl naming = new NamingServerImpl(new NamingServerInfo(null, port,
                NamingServerImpl.SERVER_NAME), LicenseHandler.readAndCheckLicense("4.0", "127.0.0.1", port));
        Naming.bind(naming.getServerInfo().getLocalURL(), naming);
        TaskSpaceImpl taskSpace = new TaskSpaceImpl(new TaskSpaceServerInfo(null, port,
                TaskSpaceImpl.SERVER_NAME), true);
        Naming.bind(taskSpace.getServerInfo().getLocalURL(), taskSpace);
        Constructor<WorkerManagerImpl> ctor =
                WorkerManagerImpl.class.getDeclaredConstructor(WorkerManagerServerInfo.class);
        ctor.setAccessible(true);
        WorkerManagerImpl manager = ctor.newInstance(new WorkerManagerServerInfo(null, port,
                WorkerManagerImpl.SERVER_NAME));
        Naming.rebind(manager.getServerInfo().getLocalURL(), manager);
        try {
            File plc = new File(tmp, "test.plc");
            save(plc, manager.getManagerId());

            List summaries = new ScenarioRunner().run(plc.getPath());

            assertEquals(summaries.toString(), Session.getSession().getResultAccess()
                    .getTaskSummaries(manager.getManagerId()).toString());
            TaskSummary total = TaskSummaryUtil.totalSummary(summaries);
            // the runner made Mail active: 3 x 2 + 2 x 1 tasks
            assertEquals(List.of(8L, 8L), List.of(total.getTasksCount(), total.getTasksOkCount()));
            TaskSummary shop = (TaskSummary) summaries.get(summaries.indexOf(new TaskSummary("Shop", 1)));
            TaskSummary mail = (TaskSummary) summaries.get(summaries.indexOf(new TaskSummary("Mail", 1)));
            assertEquals(List.of(3L, 3L, 2L), List.of(shop.getTasksCount(),
                    shop.getTaskSummary("Pay").getTaskSummary("Card").getTasksCount(), mail.getTasksCount()));
            // each instance slept the value the task space drew for it: 10, 200, 10
            TaskSummary think = shop.getTaskSummary("Think");
            assertTrue(think.getMinTime() < 200 && think.getMaxTime() >= 200, think.toString());
        } finally {
            manager.killWorkers();
            for (ProcessHandle worker : ProcessHandle.current().children().toList()) {
                worker.onExit().get(10, TimeUnit.SECONDS);
            }
            UnicastRemoteObject.unexportObject(manager, true);
            UnicastRemoteObject.unexportObject(taskSpace, true);
            UnicastRemoteObject.unexportObject(naming, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
