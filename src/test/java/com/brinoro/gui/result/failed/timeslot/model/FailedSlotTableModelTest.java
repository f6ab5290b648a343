package com.brinoro.gui.result.failed.timeslot.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The Failed Tasks Over Time table counts each failure in the slot of its time.
 */
class FailedSlotTableModelTest {

    @Test
    void aFailureAfterTheLastSlotEndCountsInTheLastSlot() {
        FailedTaskSummary failed = new FailedTaskSummary();
        TaskPath logout = new TaskPath(new TaskPathElement[] { new TaskPathElement("Scen", 0),
                new TaskPathElement("Logout", 0) });
        failed.addResult(logout, "refused", 1001000);
        failed.addResult(logout, "refused", 1016000);
        FailedSlotTableModel model = new FailedSlotTableModel();
        // three slots of 5 s from 1000000, as the Failed tab sets them from the time slot table
        model.setResultsList(failed.getAllFailedTaskResults(), 1000000, 3, 5000);
        assertEquals(1L, model.getValueAt(0, 1));
        assertEquals(0L, model.getValueAt(1, 1));
        assertEquals(1L, model.getValueAt(2, 1));
    }

    @Test
    void aManagersFailuresAreMergedIntoSlotsOfTheInterval() {
        FailedTaskSummary manager = new FailedTaskSummary();
        TaskPath logout = new TaskPath(new TaskPathElement[] { new TaskPathElement("Logout", 0) });
        manager.addResult(logout, "refused", 1001000);
        manager.addResult(logout, "refused", 1004000);
        FailedTaskSummary failed = new FailedTaskSummary();
        // as the console merges each manager's summary with the slot interval
        failed.merge(manager, 5000);
        Object[] entries = failed.getAllFailedTaskResults().get(0).getEntries();
        assertEquals("[1000000=2]", Arrays.toString(entries));
    }
}
