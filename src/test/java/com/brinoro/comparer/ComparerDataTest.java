/*
 * Exports a result cache's time slots for one task column, plus a failed-task summary, to a file,
 * reads that file back into a ComparerTimeSlotModel and checks its rows, column names and cell
 * values. The first test also feeds a plain text file to the reader. The second loads two runs
 * whose names share a prefix, so each column must pick up its own run's data.
 */
package com.brinoro.comparer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.gui.comparer.model.ComparerTimeSlotModel;
import com.brinoro.result.RunResults;
import com.brinoro.result.ViewInfo;
import com.brinoro.result.impl.ResultCache;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's results exported as comparer data are read back into the comparer's model.
 */
class ComparerDataTest {

    @Test
    void exportedRunIsComparedAndOtherFilesAreRefused(@TempDir File tmp) throws Exception {
        ResultCache cache = new ResultCache();
        // The assertions below show what this stores here: three time slots, with an OK count of 3
        // in the last one.
        RunResults.store(cache, 1000000, 3);
        FailedTaskSummary failed = new FailedTaskSummary();
        // One failed Logout under Scen with the message "refused"; the comparer must hand this
        // summary back under the run's file name.
        failed.addResult(new TaskPath(new TaskPathElement[] { new TaskPathElement("Scen", 0),
                new TaskPathElement("Logout", 0) }), "refused", 1006000);
        File file = new File(tmp, "run1.cd");
        // Only the Root/Scen/Login path is exported, so that is the one task the comparer can show
        // for this run.
        ComparerDataHandler.exportComparerData(file, (TimeSlotModelImpl) cache.getTimeSlotModel(),
                new TreePath[] { new TreePath(new Object[] { "Root", "Scen", "Login" }) }, failed, null);

        ComparerTimeSlotModel compared = new ComparerTimeSlotModel();
        assertTrue(compared.addComparerData(ComparerDataHandler.readComparerData(file), file));
        compared.reload();
        compared.setDataView(ViewInfo.OK_COUNT_TYPE);
        // The comparer's tree puts the run's file name under Root, ahead of the exported task
        // path.
        compared.setTaskColumns(new TreePath[] { new TreePath(new Object[] { "Root", "run1.cd", "Scen", "Login" }) });
        assertEquals(3, compared.getRowCount());
        assertEquals("run1.cd/Scen/Login", compared.getColumnName(1));
        // Row 2 is the third slot, and column 1 is the task column named just above.
        assertEquals(3L, ((Number) compared.getValueAt(2, 1)).longValue());
        assertEquals("refused", compared.getResultSet("run1.cd").getFailedTaskSummary()
                .getAllFailedTaskResults().get(0).getKey());

        File other = new File(tmp, "notes.cd");
        // Text with no comparer data in it must make the reader throw IOException rather than
        // return a model.
        Files.writeString(other.toPath(), "not comparer data");
        assertThrows(IOException.class, () -> ComparerDataHandler.readComparerData(other));
    }

    @Test
    void aRunWhoseNameStartsWithAnothersShowsItsOwnValues(@TempDir File tmp) throws Exception {
        ComparerTimeSlotModel compared = new ComparerTimeSlotModel();
        // "run1" is a prefix of "run10", so the run10 column must not be matched to run1's data.
        String[] names = { "run1", "run10" };
        for (int i = 0; i < names.length; i++) {
            ResultCache cache = new ResultCache();
            // Run i stores 3 + i, so run1 gets three slots and run10 gets four.
            RunResults.store(cache, 1000000, 3 + i);
            File file = new File(tmp, names[i]);
            ComparerDataHandler.exportComparerData(file, (TimeSlotModelImpl) cache.getTimeSlotModel(),
                    new TreePath[] { new TreePath(new Object[] { "Root", "Scen", "Login" }) },
                    new FailedTaskSummary(), null);
            assertTrue(compared.addComparerData(ComparerDataHandler.readComparerData(file), file));
        }
        compared.reload();
        compared.setDataView(ViewInfo.OK_COUNT_TYPE);
        compared.setTaskColumns(new TreePath[] { new TreePath(new Object[] { "Root", "run10", "Scen", "Login" }) });
        assertEquals("run10/Scen/Login", compared.getColumnName(1));
        // run10 has a fourth slot, run1 has not
        assertEquals(4L, ((Number) compared.getValueAt(3, 1)).longValue());
    }
}
