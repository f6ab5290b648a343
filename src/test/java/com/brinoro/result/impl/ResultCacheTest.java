/*
 * Feeds one ResultCache three manager summaries for consecutive 5 s slots, all reporting the same
 * scenario summary object. It then checks the slot table, the execution total and compaction into
 * 10 s slots. The final checks on `login` and on the total show that merging leaves the reported
 * object and the execution summary unchanged.
 */
package com.brinoro.result.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.base.ManagerSummary;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Manager summaries go into the execution summary and one time slot each; compaction merges
 * slot pairs.
 */
class ResultCacheTest {

    /**
     * Totals the task counts of the summaries through TaskSummaryUtil.totalSummary; the parameter
     * is a raw List, as the getters return.
     */
    static long tasks(List summaries) {
        return TaskSummaryUtil.totalSummary(summaries).getTasksCount();
    }

    @Test
    void slotsMergeAndCompactWithoutSharingSummaries() {
        // One summary object is reported in every slot: merging must copy, not share it.
        TaskSummary login = new TaskSummary("Login", 0);
        login.setTasksCount(1);
        login.setTasksOkCount(1);
        TaskSummary scen = new TaskSummary("Scen", 1);
        scen.addTaskSummary(login);

        ResultCache cache = new ResultCache();
        cache.executionStarted(100000);
        for (int i = 0; i < 3; i++) {
            ManagerSummary ms = new ManagerSummary("m1");
            ms.setSlotStartTime(100000 + i * 5000);
            ms.setTaskSummaries("W0", "T1", List.of(scen), false);
            cache.storeManagerSummary("m1", ms, i, true);
        }
        TimeSlotModelImpl model = (TimeSlotModelImpl) cache.getTimeSlotModel();
        assertEquals(3, model.getRowCount());
        assertEquals(3, tasks(cache.getTaskSummaries()));

        // For 10 s, slots 0 and 1 merge into one slot (1 + 1 = 2 tasks) and slot 2 stays alone
        // with 1.
        assertEquals(1, cache.compactTimeSlots(10000));
        assertEquals(2, model.getRowCount());
        assertEquals(2, tasks(model.getSlotAt(0).getTaskSummaries()));
        assertEquals(1, tasks(model.getSlotAt(1).getTaskSummaries()));
        // Still 1, so merging added into copies, not into the shared object.
        assertEquals(1, login.getTasksCount());
        assertEquals(3, tasks(cache.getTaskSummaries()));
    }
}
