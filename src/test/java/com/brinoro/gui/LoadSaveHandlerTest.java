/*
 * Saves a scenario to a temporary .plc file, then imports that file into an empty scenario. The
 * saved scenario holds a custom task type, a tree node and data source values. The import runs
 * through a LoadSaveHandler whose element choice dialog is replaced.
 */
package com.brinoro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.session.Session;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskSequenceDistributorNode;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadSaveHandlerTest {

    @TempDir
    Path dir;

    @Test
    void importReadsOnlyTheChosenParts() {
        Session session = Session.getSession();
        ScenarioModel saved = new ScenarioModel();
        saved.getCustomTaskTypes().add("com.example.LoginTask");
        saved.getScenarioTreeModel().getRootNode().add(new TaskSequenceDistributorNode("login"));
        saved.getDataSourceModel().setValues("pause", List.of("10", "20"));
        session.setScenarioModel(saved);
        String file = dir.resolve("test.plc").toString();
        session.save(false, true, true, true, false, file);

        session.setScenarioModel(new ScenarioModel());
        // A one-element array lets the anonymous subclass hand back the element mask it was
        // offered.
        int[] offered = new int[1];
        new LoadSaveHandler() {
            @Override
            protected int askForElements(Component parent, int elements, String titleKey) {
                offered[0] = elements;
                // Returning 4 picks only the data source values; the assertions below show that
                // the tree and the custom task types stay empty.
                return 4;
            }
        }.importPlcFile(null, file);

        // All three saved parts are offered, as flags 1, 2 and 4 OR-ed to 7.
        assertEquals(1 | 2 | 4, offered[0]);
        ScenarioModel model = session.getScenarioModel();
        assertEquals(List.of("10", "20"), model.getDataSourceModel().getValues("pause"));
        assertEquals(0, model.getScenarioTreeModel().getRootNode().getChildCount());
        assertTrue(model.getCustomTaskTypes().isEmpty());
    }
}
