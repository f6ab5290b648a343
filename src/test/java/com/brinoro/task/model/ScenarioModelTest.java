/*
 * Checks how ScenarioTreeModel counts instances and task runs, with and without inactive
 * scenarios. It also checks how a "${name}" property reference draws values from the
 * DataSourceModel: in order, wrapping after the last, and starting over after reset.
 */
package com.brinoro.task.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.tasks.basic.SleepTask;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScenarioModelTest {

    @Test
    void metricsCountInstancesAndTasksOfActiveScenarios() {
        ScenarioTreeModel tree = new ScenarioModel().getScenarioTreeModel();
        TaskSequenceDistributorNode login = new TaskSequenceDistributorNode("login");
        login.setNoOfInstances(10);
        login.add(new TaskNode("wait", "SleepTask"));
        TaskSequenceNode seq = new TaskSequenceNode("inner");
        seq.add(new TaskNode("nap", "SleepTask"));
        seq.add(new TaskNode("nap", "SleepTask"));
        login.add(seq);
        TaskSequenceDistributorNode browse = new TaskSequenceDistributorNode("browse");
        browse.setNoOfInstances(3);
        browse.setActive(false);
        browse.add(new TaskNode("wait", "SleepTask"));
        tree.getRootNode().add(login);
        tree.getRootNode().add(browse);

        // Metrics are {instances, task runs}: login has 10 instances × 3 tasks = 30, and browse
        // has 3 × 1 = 3, giving 13 and 33. With true, only the active login counts, giving 10 and
        // 30.
        assertArrayEquals(new long[] {13, 33}, tree.getMetrics());
        assertArrayEquals(new long[] {10, 30}, tree.getMetrics(true));
        // login/wait, login/inner/nap (twice, one path) and browse/wait
        assertEquals(3, tree.calcNumberOfUniqueTaskNodes());
    }

    @Test
    void dataSourceReferenceYieldsValuesInOrderAndWraps() throws Exception {
        ScenarioModel model = new ScenarioModel();
        model.getDataSourceModel().setValues("pause", List.of("10", "20"));
        TaskNode node = new TaskNode("wait", "SleepTask");
        node.setProperty("sleepTime", "${pause}");

        // Creating the task does not resolve "${pause}", so sleepTime stays at 0.
        SleepTask task = (SleepTask) node.createTask(getClass().getClassLoader());
        assertEquals(0, task.getSleepTime());
        DataSourceModel dsm = model.getDataSourceModel();
        // getReference takes the reference name out of the raw property text; checkReference runs
        // once before any value is drawn.
        String ref = DataSourceModel.getReference(node.getProperties().get("sleepTime"));
        dsm.checkReference(ref);
        int[] seen = new int[3];
        for (int i = 0; i < seen.length; i++) {
            // Each drawn string goes through TaskBeanInfoUtil into the int property; three draws
            // from two values give 10, 20, then 10 again.
            TaskBeanInfoUtil.setProperty(task, "sleepTime", dsm.nextValue(ref));
            seen[i] = task.getSleepTime();
        }
        assertArrayEquals(new int[] {10, 20, 10}, seen);
        // After reset, the next draw is the first value again.
        dsm.reset();
        assertEquals("10", dsm.nextValue(ref));
    }
}
