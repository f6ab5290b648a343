/*
 * Drives ScenarioTreeControl through the main menu built by the same ActionManager and through its
 * edit fields, then checks the ScenarioModel. The static click and item find a menu item by the
 * localized label of a command id and are reused by other tests. The first test builds a scenario,
 * a sequence and a task by menu commands, edits them and cuts the task. The second checks that the
 * tree selection decides the logical names, the metrics and which scenarios
 * setActiveFlagForSelection turns on.
 */
package com.brinoro.task.model.gui.scenariotree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

public class ScenarioTreeControlTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh menu, control
     * and model.
     */
    private final ActionManager actionManager = new ActionManager("BrinoRo");
    private final JMenuBar menuBar = actionManager.getUIFactory().createMenuBar("brinoro-main-menu");
    private final ScenarioTreeControl control = new ScenarioTreeControl(actionManager);
    private final ScenarioModel model = new ScenarioModel();

    /** Clicks the menu item of the command, as the console's menus run it. */
    public static void click(JMenuBar bar, String id) {
        JMenuItem item = item(bar, id);
        // A disabled command fails here with its id in the message.
        assertTrue(item.isEnabled(), id + " enabled");
        // doClick fires the action at once on the calling thread, so effects can be checked on the
        // next line.
        item.doClick(0);
    }

    /** @return the menu item of the command */
    public static JMenuItem item(JMenuBar bar, String id) {
        // Items are matched by their displayed text, so the first item in menu order with that
        // label wins. Submenus are skipped and their items are not searched.
        String label = I18N.getString(ActionManager.class, id);
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (Component c : bar.getMenu(m).getMenuComponents()) {
                if (!(c instanceof JMenu) && c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private void select(Object node) {
        // Only sequence nodes are selected this way; a task node is selected directly where
        // needed.
        control.tree.setSelectionPath(new TreePath(((TaskSequenceNode) node).getPath()));
    }

    @Test
    void commandsBuildTheTreeAndNodeEditsLandInTheModel() {
        control.setScenarioModel(model);
        actionManager.setCurrentContext(control);
        // Each command adds under the node it leaves selected, giving scenario, sequence and task
        // one inside the other, as getChildAt(0).getChildAt(0) relies on.
        click(menuBar, "add-scenario-command");
        click(menuBar, "add-sequence-command");
        click(menuBar, "add-task-command");
        control.nameField.setText("Wait");
        // Row 0, column 1 is the value of the new task's first property, sleepTime.
        control.propertyTable.setValueAt("${delays}", 0, 1);

        TaskSequenceRootNode root = model.getScenarioTreeModel().getRootNode();
        TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) root.getChildAt(0);
        // The task's name and property are checked only after the selection has moved to the
        // scenario.
        select(scenario);
        TaskNode task = (TaskNode) scenario.getChildAt(0).getChildAt(0);
        assertEquals("Wait", task.getName());
        assertEquals("com.brinoro.task.tasks.basic.SleepTask", task.getTaskType());
        assertEquals("${delays}", task.getProperties().get("sleepTime"));

        control.instancesField.setText("4");
        control.stopTimeField.setText("10");
        control.logicalNamesField.setText("web");
        control.activeBox.setSelected(false);
        // Field edits reach the scenario when applyChangesForLastSelectedNode is called.
        control.applyChangesForLastSelectedNode();
        assertEquals(4, scenario.getNoOfInstances());
        assertEquals(10, scenario.getDistributionInfo().getStopTime());
        assertEquals("web", scenario.getLogicalNames());
        assertFalse(scenario.isActive());

        control.tree.setSelectionPath(new TreePath(task.getPath()));
        // Cutting the selected task leaves the sequence empty.
        click(menuBar, "cut-command");
        assertEquals(0, scenario.getChildAt(0).getChildCount());
    }

    @Test
    void theSelectionDecidesWhatRuns() {
        TaskSequenceRootNode root = model.getScenarioTreeModel().getRootNode();
        for (String name : new String[] { "a", "b" }) {
            TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode(name);
            scenario.setNoOfInstances(2);
            scenario.setLogicalNames(name + "1");
            // Both scenarios start inactive, so any active flag afterwards comes from the
            // selection.
            scenario.setActive(false);
            scenario.add(new TaskNode("t", "SleepTask"));
            root.add(scenario);
        }
        control.setScenarioModel(model);
        select(root.getChildAt(1));
        ScenarioTreeSelectionModel selection = control.tree.getTreeSelectionModel();
        // With only b selected, the names are b1 and the runs are 2 instances × 1 task = 2.
        assertEquals(List.of("b1"), control.tree.getLogicalNames());
        assertEquals(2, selection.getMetrics(model.getScenarioTreeModel())[1]);
        // Only selected scenarios are switched on; a stays inactive.
        control.setActiveFlagForSelection();
        assertFalse(((TaskSequenceDistributorNode) root.getChildAt(0)).isActive());
        assertTrue(((TaskSequenceDistributorNode) root.getChildAt(1)).isActive());

        // Row 0 covers both scenarios, as the names a1 and b1 show.
        control.tree.setSelectionRow(0);
        assertEquals(List.of("a1", "b1"), control.tree.getLogicalNames());
        control.setActiveFlagForSelection();
        assertTrue(((TaskSequenceDistributorNode) root.getChildAt(0)).isActive());
    }
}
