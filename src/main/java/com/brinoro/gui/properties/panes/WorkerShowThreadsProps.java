package com.brinoro.gui.properties.panes;

import com.brinoro.gui.properties.PropertiesPanel;
import com.brinoro.session.UserProperties;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pureit.swing.layout.AlignLayout;

/**
 * Return the ShowThreads properties pane.
 */
public class WorkerShowThreadsProps extends AbstractPropsPane {

    /** a reference to the PropertiesPanel */
    private PropertiesPanel propsPanel;

    
    private JCheckBox showThreads;
    
    /**
     * Ctor for WorkerShowThreadsProps.
     */
    public WorkerShowThreadsProps(PropertiesPanel propsPanel) {
        // "ShowThreads" is the pane name handed to the superclass, and the label text comes from
        // getText(".title").
        super("ShowThreads", new FlowLayout());
        
        this.propsPanel 	= propsPanel;
        JPanel innerPanel = new JPanel(new AlignLayout());

        JLabel showThLabel = new JLabel(getText(".title") + ":", JLabel.RIGHT);
        innerPanel.add(showThLabel);

        // Show Threads.
        showThreads = new JCheckBox();
        innerPanel.add(showThreads);


        addItem(innerPanel);
    }

    /**
     * Inits the show threads props.
     */
    public void initProps() {
        UserProperties up = getUserProps();

        Boolean doShow;
        // The stored value is unboxed with booleanValue(), so it must not be null here or this
        // throws NullPointerException.
        doShow = up.getWorkerReportThreads();
        showThreads.setSelected(doShow.booleanValue());
    }

    /**
     * Applies the changed properties
     * @return true if all properties were applied, false otherwise
     */
    public boolean applyProps() {
        UserProperties up = getUserProps();
        up.setWorkerReportThreads(new
        						Boolean(showThreads.isSelected()));
        // Always reports success, since a checkbox cannot hold an invalid value.
        return true;
    }
}
