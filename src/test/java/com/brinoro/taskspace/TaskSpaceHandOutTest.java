/*
 * Exercises one exported task space that all tests share. Each test installs a new scenario model,
 * starts execution and pulls instances as a worker would, passing the worker's logical names. A
 * reply is a sequence reference that indexes the active scenarios, -1 when nothing is due for that
 * worker yet, or null once every instance has been handed out.
 */
package com.brinoro.taskspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.base.SequenceData;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.session.RMISocketUtil;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The task space hands the scenario instances out to the workers that ask.
 */
class TaskSpaceHandOutTest {

    private static TaskSpaceImpl taskSpace;

    @BeforeAll
    static void export() throws Exception {
        RMISocketUtil.initSocketFactory();
        taskSpace = new TaskSpaceImpl(new TaskSpaceServerInfo(null, 0, TaskSpaceImpl.SERVER_NAME), false);
    }

    @AfterAll
    static void unexport() throws Exception {
        // The true flag forces the unexport even if calls are still in progress, so the export
        // does not outlive the test class.
        UnicastRemoteObject.unexportObject(taskSpace, true);
    }

    /**
     * Builds a scenario of one SleepTask, whose sleepTime may name a data source as ${name}, and
     * hangs it under the root. The node is returned so a caller can deactivate it.
     */
    private static TaskSequenceDistributorNode scenario(ScenarioModel model, String name,
            int instances, int stopTime, String logicalNames, String sleepTime) {
        TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode(name);
        scenario.setDistributionInfo(new DistributionInfo(instances, stopTime));
        scenario.setLogicalNames(logicalNames);
        TaskNode task = new TaskNode("wait", "SleepTask");
        task.setProperty("sleepTime", sleepTime);
        scenario.add(task);
        model.getScenarioTreeModel().getRootNode().add(scenario);
        return scenario;
    }

    @Test
    void scenariosGoOnlyToWorkersWhoseLogicalNamesMatch() throws Exception {
        ScenarioModel model = new ScenarioModel();
        scenario(model, "east", 2, 0, "east", "${pause}");
        // This scenario is inactive, so it gets no index: the active list is east at 0 and any at
        // 1.
        scenario(model, "off", 1, 0, null, "1").setActive(false);
        scenario(model, "any", 1, 0, null, "1");
        model.getDataSourceModel().setValues("pause", List.of("10", "20"));
        taskSpace.setScenarioModel(model);
        taskSpace.executionStarted();

        // indexes count the active scenarios only, as the worker's list does
        assertEquals(1, taskSpace.getNextScenarioByRef("west").getSequenceRef());
        // what is left is for "east" only: the worker is told to wait
        assertEquals(-1, taskSpace.getNextScenarioByRef("west").getSequenceRef());
        // "north" matches nothing, but "east" in the list is enough to receive the east instances.
        SequenceData first = taskSpace.getNextScenarioByRef("north, east");
        SequenceData second = taskSpace.getNextScenarioByRef("east");
        assertEquals(0, first.getSequenceRef());
        // Each instance carries its own value, drawn from pause in order: 10 for the first and 20
        // for the second.
        assertArrayEquals(new String[] { "10" }, first.getDynamicValues());
        assertArrayEquals(new String[] { "20" }, second.getDynamicValues());
        // Null comes once the three active instances (two east, one any) are out, and by then
        // execution has ended.
        assertNull(taskSpace.getNextScenarioByRef("east"));
        assertFalse(taskSpace.isExecuting());
    }

    @Test
    void aScenarioWhoseDataSourceIsMissingIsRefused() {
        ScenarioModel model = new ScenarioModel();
        scenario(model, "login", 1, 0, null, "${users}");
        // The users data source has no values, so installing the model fails, and the message
        // names both the scenario and the data source.
        RemoteException ex = assertThrows(RemoteException.class, () -> taskSpace.setScenarioModel(model));
        assertEquals("Scenario login: could not draw its data: No values in data source: users",
                ex.getMessage());
    }

    @Test
    void aLinearScenarioIsReleasedOverItsStopTime() throws Exception {
        ScenarioModel model = new ScenarioModel();
        scenario(model, "ramp", 4, 2, null, "1");
        taskSpace.setScenarioModel(model);
        taskSpace.executionStarted();
        long start = System.currentTimeMillis();

        assertEquals(0, taskSpace.getNextScenarioByRef(null).getSequenceRef());
        // The instances are released linearly over the stop time, so only the first is due at once
        // and the next request is told to wait.
        assertEquals(-1, taskSpace.getNextScenarioByRef(null).getSequenceRef());
        int released = 1;
        while (released < 4 && System.currentTimeMillis() < start + 10000) {
            if (taskSpace.getNextScenarioByRef(null).getSequenceRef() == 0) {
                released++;
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals(4, released);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNull(taskSpace.getNextScenarioByRef(null));
    }
}
