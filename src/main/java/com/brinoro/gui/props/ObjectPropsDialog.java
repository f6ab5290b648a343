/*
 * Shows an ObjectPropsHandler in a non-modal dialog with an OK button, plus refresh, find and save
 * buttons that appear only for workers. Both showObject methods pass the object to the handler in
 * WORKER_DIALOG_VIEW, switch the button visibility, resize when the dialog is first filled or when
 * the shown class changes, store the object in lastObjectShown and make the dialog visible.
 * Refresh, find and save check lastObjectShown and then act on the handler's current card as a
 * WorkerObjectPanel.
 */
package com.brinoro.gui.props;

import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * The ObjectPropsDialog class.
 *
 * Displays an ObjectPropsHandler within a dialog window.
 */
public class ObjectPropsDialog extends JDialog {

    private ObjectPropsHandler objectPropsHandler;
    
    /**
     * Read by the refresh, find and save actions and by the resize check; it stays null until the
     * first showObject call.
     */
    private Object lastObjectShown = null;
    
    // Buttons
    private JButton refreshButton;
    private JButton findButton;
    private JButton saveButton;
    
    
    /**
     * Constructor
     *
     * @param parent the parent component
     */
    protected ObjectPropsDialog(JComponent parent) {
        // The second argument makes the dialog non-modal, and the frame holding the parent becomes
        // its owner.
        super(PureSwingUtil.getFrame(parent), false);		
        // Uses the application.title system property when it is set, otherwise the literal text
        // "application.title".
        setTitle(System.getProperty("application.title", "application.title") + " - " + getI18NString("title"));
        setLocationRelativeTo(parent);		
        init();
    }
    
    private void init() {
        Container cont = getContentPane();
        
        // Properties panels
        objectPropsHandler = new ObjectPropsHandler();
        cont.add(objectPropsHandler, BorderLayout.CENTER);
        UIManager.addPropertyChangeListener(new UISwitchListener((JComponent)cont));
        
        // Buttons     
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton(getI18NString("ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the dialog, so the same instance and its handler can be shown again
                // later.
                ObjectPropsDialog.this.setVisible(false);
            }	
        });
        buttonPanel.add(okButton);
        
        refreshButton = new JButton(getI18NString("refresh"));
        // Refresh, find and save start hidden; showObject makes them visible only for worker
        // objects.
        refreshButton.setVisible(false);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ObjectPropsDialog.this.refresh();
            }	
        });
        buttonPanel.add(refreshButton);
        
        findButton = new JButton(getI18NString("find"));
        findButton.setVisible(false);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ObjectPropsDialog.this.find();
            }	
        });
        buttonPanel.add(findButton);
        
        saveButton = new JButton(getI18NString("save"));
        saveButton.setVisible(false);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ObjectPropsDialog.this.save();
            }	
        });
        buttonPanel.add(saveButton);
        
        cont.add(buttonPanel, BorderLayout.SOUTH);		
    }
    
    /**
     * In WORKER_DIALOG_VIEW the handler neither disables nor enables the components of the card,
     * and a worker panel it creates gets the dialog flag.
     */
    protected void showObject(Object obj) {
        objectPropsHandler.showObject(obj, 
                						ObjectPropsHandler.WORKER_DIALOG_VIEW);
                						
        if (obj instanceof WorkerInfo ) {
            
            // Get the WorkerObjectPanel
            WorkerObjectPanel workerPanel = (WorkerObjectPanel)objectPropsHandler.getCurrentCard();
            
            // Show buttons
            setRefreshButtonVisible(true);
            setFindButtonVisible(true);
            setSaveButtonVisible(true);
        } else {
            setRefreshButtonVisible(false);
            setFindButtonVisible(false);
            setSaveButtonVisible(false);
        }
        
        // nothing shown before, resize
        if (lastObjectShown == null) {
            if (obj instanceof WorkerInfo) {
                setSize(450, 400);   
            } else {
                pack();
            }
        } else if (!obj.getClass().getName().
        					equals(lastObjectShown.getClass().getName()) ) {
        
            // The type of object has changed:
            if (obj instanceof WorkerInfo) {
                setSize(450, 400);   
            } else {
                pack();
            }
        }
        // Stored before showing, so the button actions see the object that is now displayed.
        lastObjectShown = obj;
        
        setVisible(true);
    }
    
    /**
     * Always takes the worker path, so the buttons are shown, and the fixed 450 by 400 size is
     * applied when nothing was shown before or the last object was of another class.
     */
    protected void showObject(WorkerInfo workerInfo, WorkerThreadInfo threadInfo) {
        objectPropsHandler.showObject(workerInfo, threadInfo, ObjectPropsHandler.WORKER_DIALOG_VIEW);
        
        // Get the WorkerObjectPanel
        WorkerObjectPanel workerPanel = (WorkerObjectPanel)objectPropsHandler.getCurrentCard();
        
        // Show buttons
        setRefreshButtonVisible(true);
        setFindButtonVisible(true);
        setSaveButtonVisible(true);
        
        // nothing shown before, resize
        if (lastObjectShown == null) {
            setSize(450, 400);
        } else if (!workerInfo.getClass().getName().
        					equals(lastObjectShown.getClass().getName()) ) {
        
            // The type of object has changed:
            setSize(450, 400);
        }
        // Stores the worker rather than the thread, so refresh, find and save treat this as a
        // worker view.
        lastObjectShown = workerInfo;
        
        setVisible(true);
    }

    /**
     * Calls setVisible only when the visibility actually changes.
     */
    private void setRefreshButtonVisible(boolean flag) {
        if ( refreshButton.isVisible() != flag) {
            refreshButton.setVisible(flag);
        }
    }
    
    private void setFindButtonVisible(boolean flag) {
        if ( findButton.isVisible() != flag) {
            findButton.setVisible(flag);
        }
    }
    
    private void setSaveButtonVisible(boolean flag) {
        if ( saveButton.isVisible() != flag) {
            saveButton.setVisible(flag);
        }
    }
    
    /**
     * The WorkerInfo check ensures showObject has switched the handler to the worker card, so the
     * cast matches that card.
     */
    private void refresh() {
        if (lastObjectShown instanceof WorkerInfo) {
            WorkerObjectPanel workerPanel = (WorkerObjectPanel)objectPropsHandler.getCurrentCard();
            workerPanel.refreshLog();
        }
    }
    
    private void find() {
        if (lastObjectShown instanceof WorkerInfo) {
            WorkerObjectPanel workerPanel = (WorkerObjectPanel)objectPropsHandler.getCurrentCard();
            workerPanel.findText();
        }

    }
    
    private void save() {
        if (lastObjectShown instanceof WorkerInfo) {
            WorkerObjectPanel workerPanel = (WorkerObjectPanel)objectPropsHandler.getCurrentCard();
            workerPanel.saveLog();
        }
    }
    
    /**
     * The key is prefixed, so "ok" is looked up as "objectPropsDialog.ok".
     */
    private String getI18NString(String key) {
        return I18N.getString(ObjectPropsDialog.class, "objectPropsDialog." + key);
    }
}
