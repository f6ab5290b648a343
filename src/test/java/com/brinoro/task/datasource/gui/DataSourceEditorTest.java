/*
 * Drives DataSourceEditor through its name list, its value text area and the main menu's cut
 * command, and checks that the scenario's DataSourceModel follows each edit.
 */
package com.brinoro.task.datasource.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeControlTest;

import java.util.List;
import java.util.Set;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import se.pureit.swing.xmlactions.ActionManager;

class DataSourceEditorTest {

    @Test
    void editsReachTheDataSourceModel() {
        ActionManager actionManager = new ActionManager("BrinoRo");
        // The menu is built from the same ActionManager, so clicking its items runs commands on
        // the context set below.
        JMenuBar menuBar = actionManager.getUIFactory().createMenuBar("brinoro-main-menu");
        DataSourceEditor editor = new DataSourceEditor(actionManager);
        ScenarioModel model = new ScenarioModel();
        DataSourceModel dsm = model.getDataSourceModel();
        dsm.setValues("users", List.of("anna"));
        dsm.setValues("delays", List.of("1"));
        editor.setScenarioModel(model);
        actionManager.setCurrentContext(editor);

        // Selecting a name fills the text area with its values, one per line.
        editor.nameList.setSelectedValue("delays", false);
        assertEquals("1", editor.valuesArea.getText());
        // Blank lines are dropped, so "100\n\n200\n" gives exactly two values.
        editor.valuesArea.setText("100\n\n200\n");
        assertEquals(List.of("100", "200"), dsm.getValues("delays"));

        // Cut acts on the selected name, "delays", leaving only "users".
        ScenarioTreeControlTest.click(menuBar, "cut-command");
        assertEquals(Set.of("users"), dsm.getNames());
    }
}
