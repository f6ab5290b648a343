package com.brinoro.gui.taskspace;

import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;
import com.brinoro.session.event.ConfigurationChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeControl;
import com.brinoro.task.model.gui.scenariotree.ScenarioTreeSelectionModel;

import java.util.ArrayList;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;

/**
 * The TaskSpacePanel displays the available TaskSpaces and allows configuration of TaskSpaces.
 */

public class
TaskSpacePanel
extends
ScenarioTreeControl
{
    private ActionCommand addToTaskSpaceAction;


    /**
     * Constructor
     */
    public
    TaskSpacePanel
    (
        ActionManager actionManager
    )
    {
        super(actionManager);

        Session.getSession().getEventManager().addListener(new EventAdapter());

        UserProperties up = Session.getSession().getUserProps();
        showDebugToolBar(up.isDebugToolbarVisible());
        }

        /**
         * @return A list of the logical names of the task spaces.
         */
        public ArrayList
        getLogicalNames
        ()
        {
            // Delegates to the tree inherited from ScenarioTreeControl.
            return tree.getLogicalNames();
        }

        /*
         * Methods for the corresponding actions.
         */
        /**
         * Adds the selected scenarios to the Task Space.
         */
        public void
        addToTaskSpace
        ()
        {
            // Pending edits of the last selected node are applied before the active flags are set,
            // so the task space receives the edited scenarios.
            applyChangesForLastSelectedNode();
            setActiveFlagForSelection();
            Session.getSession().getTaskSpaceProxy().addScenariosToTaskSpace();
        }


    /*
     * Adds own actions. 
     */
    protected void
    initActions
    ()
    {
        super.initActions();

        addToTaskSpaceAction = new ActionCommand(this, "toTaskSpace") {
            public void
            execute
            ()
            {
                addToTaskSpace();
            }
        };
    }

    /**
     *  Determines if the selected nodes may be run: either the root node alone
     *  or only distributor nodes, with active children in both cases.
     *  @returns true/false
     */
    public boolean
    selectedScenariosMayBeRun
    ()
    {
        long[] count = {0, 0};
        ScenarioTreeSelectionModel sModel = tree.getTreeSelectionModel();
        ScenarioTreeModel treeModel = tree.getTreeModel();

        // Without a tree model nothing is runnable.
        if (treeModel == null)
        {
            return false;
        }

        // count[1] is the figure tested below as the number of active children.
        count = sModel.getMetrics(treeModel);

        /*
         * Check if the selection consists of the whole tree, if so accept it.
         */
        if (sModel.getSelectionCount() == 1 &&
                        sModel.getSelectedNode() instanceof TaskSequenceRootNode)
        {
            if (count[1] > 0)
            {
                // Root has active children
                return true;
            }
        }
        /*
         * Otherwise accept only if all selected nodes are distributor nodes.
         */
        else if (sModel.isAllOfClassSelected(TaskSequenceDistributorNode.class) && count[1] > 0)
        {
            return true;
        }

        return false;
    }


    /**
     * Sets the enable property to "active" for all controls that are affected by a connection state change.
     */
    protected void
    enableControls
    ()
    {
        super.enableControls();

        ScenarioTreeSelectionModel selectionModel = tree.getTreeSelectionModel();
        Session session = Session.getSession();
        session.isRunning();

        // Being connected also requires a default task node to exist.
        boolean connected = session.isConnected() && TaskNode.hasDefaultTaskNode();
        boolean oneNodeSelected = selectionModel.getSelectionCount() == 1;
        boolean rootSelected = oneNodeSelected &&
                        selectionModel.getSelectedNode() instanceof TaskSequenceRootNode;

        // Unlike selectedScenariosMayBeRun, this does not require active children. A selection
        // that is all distributors or the root alone suffices outside debug mode.
        addToTaskSpaceAction.setEnabled(
                        connected && !isDebugMode() &&
                                        (selectionModel.isAllOfClassSelected(TaskSequenceDistributorNode.class) || rootSelected)
                        );
    }



    /**
     * Handles session events
     */
    class EventAdapter extends SessionEventAdapter
    {
        public void
        configurationStateChanged
        (
            ConfigurationChangedEvent e
        )
        {
            if (e.getType() == 2 ||
                            e.getType() == 3)
            {
                // Only configuration event types 2 and 3 expand the tree. Controls are re-enabled
                // for every type.
                autoExpandTree();
            }

            enableControls();
        }
    }
}
