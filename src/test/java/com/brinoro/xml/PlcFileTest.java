/*
 * Round-trips a saved test through the file XmlManager. The test holds a model with a custom task
 * type, an active scenario with logical names and a nested sequence, an inactive scenario and a
 * data source, plus worker managers and a monitor. A bit mask chooses which parts are written, and
 * models are compared as the text the task package's writer produces. The parameterized test
 * checks two things: a file with one part reports only that part on load, and importing a full
 * file with a mask merges only the matching parts.
 */
package com.brinoro.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.worker.WorkerSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlcFileTest {

    private static ScenarioModel model() {
        ScenarioModel model = new ScenarioModel();
        model.getCustomTaskTypes().add("com.example.LoginTask");
        TaskSequenceDistributorNode login = new TaskSequenceDistributorNode("login");
        login.setDistributionInfo(new DistributionInfo(10, 5));
        login.setLogicalNames("east,west");
        TaskNode wait = new TaskNode("wait", "SleepTask");
        wait.setProperty("sleepTime", "${pause}");
        login.add(wait);
        TaskSequenceNode seq = new TaskSequenceNode("inner");
        // A fully qualified task class sits beside the short SleepTask names, so both forms are
        // written and read back.
        TaskNode nap = new TaskNode("nap", "com.brinoro.task.tasks.basic.SleepTask");
        nap.setProperty("sleepTime", "5");
        seq.add(nap);
        login.add(seq);
        TaskSequenceDistributorNode browse = new TaskSequenceDistributorNode("browse");
        // Inactive scenarios are saved too: the import below counts two root children.
        browse.setActive(false);
        browse.add(new TaskNode("idle", "SleepTask"));
        model.getScenarioTreeModel().getRootNode().add(login);
        model.getScenarioTreeModel().getRootNode().add(browse);
        // Two values sit under pause, and the padded one is compared through the same writer on
        // both sides.
        model.getDataSourceModel().setValues("pause", List.of("10", " 20 "));
        return model;
    }

    private static Vector<ManagerInfo> managers() {
        WorkerSettings settings = new WorkerSettings();
        settings.setLogicalNames("east");
        WorkerInfo wi = new WorkerInfo();
        wi.setWorkerSettings(settings);
        wi.setWorkerThreadInfo(new Vector<>(List.of(new WorkerThreadInfo(), new WorkerThreadInfo())));
        ManagerInfo mi = new ManagerInfo();
        mi.setManagerId("localhost");
        mi.setWorkerInfo(new Vector<>(List.of(wi)));
        return new Vector<>(List.of(mi));
    }

    private static MonitorModel monitor() {
        CollectorModel collector = new CollectorModel("Unix", "com.brinoro.monitor.collector.unix.UnixCollector");
        collector.setHost("localhost");
        collector.setAlias("local");
        collector.setProxy("");
        MonitorModel monitor = new MonitorModel();
        monitor.addCollectorModel(collector);
        return monitor;
    }

    /** The model as the task XmlManager writes it, for comparing models. */
    private static String xml(ScenarioModel model) {
        // This is qualified in full because this package's own XmlManager has the same simple
        // name.
        Element root = com.brinoro.task.xml.XmlManager.createRootElement();
        new com.brinoro.task.xml.XmlManager().addScenarioModel(root, model, true, true, true);
        // Comparing the written text checks every saved field without relying on equals in the
        // model classes.
        return new XMLOutputter().outputString(new Document(root));
    }

    /** Saves with the flags of the mask as LoadSaveHandler.doSave does, and loads it back. */
    private static XmlManager saveAndLoad(int mask) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bits match the decoding below: 1 custom task types, 2 scenarios, 4 data sources, 8
        // managers, 0x10 monitor. For mask 8 the three flags are false and only the managers are
        // passed.
        new XmlManager().save(out, model(), (mask & 1) != 0, (mask & 2) != 0, (mask & 4) != 0,
                (mask & 8) != 0 ? managers() : null, (mask & 0x10) != 0 ? monitor() : null);
        XmlManager xm = new XmlManager();
        xm.load(new ByteArrayInputStream(out.toByteArray()));
        return xm;
    }

    @Test
    void savedTestLoadsBackEqual() throws Exception {
        // 0x1f sets all five bits, so every part is written.
        XmlManager xm = saveAndLoad(0x1f);
        assertEquals(xml(model()), xml(xm.getScenarioModel()));
        ManagerInfo mi = (ManagerInfo) xm.getWorkerManagers().get(0);
        assertEquals("localhost", mi.getManagerId());
        assertEquals("east", mi.getWorkerInfo().get(0).getWorkerSettings().getLogicalNames());
        assertEquals(2, mi.getWorkerInfo().get(0).getWorkerThreadInfo().size());
        assertEquals("localhost", xm.getMonitorModel().getCollectorModels()[0].getHost());
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 2, 4, 8, 0x10})
    void eachElementReadsOnlyItsPart(int mask) throws Exception {
        XmlManager xm = saveAndLoad(mask);
        // as LoadSaveHandler.getElementsToImport
        int found = (xm.isCustomTaskTypesInDocument() ? 1 : 0) | (xm.isScenariosInDocument() ? 2 : 0)
                | (xm.isDataSourcesInDocument() ? 4 : 0) | (xm.isManagersInDocument() ? 8 : 0)
                | (xm.isMonitorInDocument() ? 0x10 : 0);
        // With mask 4, for example, only isDataSourcesInDocument is true, so found is 4.
        assertEquals(mask, found);

        // as Session.readDocument merges into the current model
        ScenarioModel current = new ScenarioModel();
        // The source is a full file, so what reaches current depends on the mask alone.
        current.importScenarioModel(saveAndLoad(0x1f).getScenarioModel(), mask);
        assertEquals((mask & 1) != 0 ? 1 : 0, current.getCustomTaskTypes().size());
        // Scenarios bring two root children when imported: login and the inactive browse.
        assertEquals((mask & 2) != 0 ? 2 : 0, current.getScenarioTreeModel().getRootNode().getChildCount());
        assertEquals((mask & 4) != 0 ? 1 : 0, current.getDataSourceModel().getNames().size());
    }
}
