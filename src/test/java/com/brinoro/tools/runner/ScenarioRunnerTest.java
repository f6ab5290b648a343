package com.brinoro.tools.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.server.LocalServers;
import com.brinoro.session.Session;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.worker.WorkerSettings;
import com.brinoro.xml.XmlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved test runs headless: the naming server, task space and manager in this JVM (as in
 * standalone mode, see LocalServers), a worker JVM spawned by the manager, the results back in
 * the Session. The naming server keeps the state of the servers: the end of a run, and the
 * threads of a manager that moves to another naming server and back.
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
        System.setProperty("worker.tmpdir", tmp.getPath());
        Session.getSession().getUserProps().setUpdateGUIFrequency(4);
        try (LocalServers servers = new LocalServers()) {
            String managerId = servers.manager.getManagerId();
            File plc = new File(tmp, "test.plc");
            save(plc, managerId);

            List summaries = new ScenarioRunner().run(plc.getPath());

            assertEquals(summaries.toString(), Session.getSession().getResultAccess()
                    .getTaskSummaries(managerId).toString());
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
            // the end of the run reached the naming server
            assertFalse(Session.getSession().getNaming().isLoadTestRunning());
        }
    }

    @Test
    void aManagerReboundToAnotherNamingServerAndBackKeepsItsThreadsCounted() throws Exception {
        System.setProperty("worker.tmpdir", tmp.getPath());
        // where the rebind writes the naming settings: no brinoro.properties there
        System.setProperty("brinoro.home", tmp.getPath());
        try (LocalServers other = new LocalServers(); LocalServers servers = new LocalServers()) {
            servers.manager.createWorker(6, new WorkerSettings());
            long deadline = System.currentTimeMillis() + 30000;
            while (servers.manager.getManagerInformation().getWorkerInfo().get(0).getWorkerThreadInfo()
                    .size() < 6 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }

            servers.manager.rebindToNaming("127.0.0.1", other.port);
            servers.manager.rebindToNaming("127.0.0.1", servers.port);
            // 6 of the demo licence's 10 threads are taken
            assertThrows(RemoteException.class, () -> Session.getSession().getNaming()
                    .registerWorkers(servers.manager.getServerInfo(), 1, 5));
        } finally {
            System.clearProperty("brinoro.home");
        }
    }
}
