package com.brinoro.gui.props;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.session.Session;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * The ObjectPropsHandler.
 */
public class ObjectPropsHandler extends JPanel 
								implements ObjectPropsCallback {

    /**
     * One dialog shared by every handler, created on first use by showObjectInDialog. Its owner
     * frame comes from the parent passed on that first call.
     */
    private static ObjectPropsDialog objectDialog;
            
    private JPanel cardsPanel;
    private CardLayout cards;
    
    private JPanel currentPanel;
    
    private NamingObjectPanel namingPanel;
    private ManagerObjectPanel managerPanel;
    private WorkerObjectPanel workerPanel;
        
    /**
     * CardLayout card names. EMPTY is always present; the other cards are added the first time
     * their type is shown.
     */
    public final static String EMPTY 	= "empty";
    public final static String NAMING 	= "naming";
    public final static String MANAGER 	= "manager";
    public final static String WORKER 	= "worker";

	protected EventListenerList propsListeners = new EventListenerList();


    // View-modes
    public static final int DEFAULT 				= -1;
    public static final int READ_ONLY_VIEW 			= 2;
    public static final int WORKER_DIALOG_VIEW		= 3;	
    public static final int RECORDER_VIEW 			= 4;	
				
	// **************************************************

    public ObjectPropsHandler() {
        init();
        
        // Listen to naming state changes
        Session.getSession().getEventManager().addListener(new EventAdapter());		
    }
    
    // ************* Initialization *************
    
    private void init() {
        setLayout(new BorderLayout());

        // Cards
        cards = new CardLayout();
        cardsPanel = new JPanel(cards);
        // Added first, so the empty card is the one shown initially.
        cardsPanel.add(EMPTY, new JPanel());
        
        add(new JScrollPane(cardsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);		
    }
    
    // ************* Public Methods *************
    
    /**
     * Switches to the given card.
     * @param card the card name
     * @param panel the panel of the card, or null
     */
    private void switchCard(String card, JPanel panel) {
        // currentPanel is null for the EMPTY card; getCurrentCard then returns null and
        // setCurrentReadOnly does nothing.
        currentPanel = panel;
        cards.show(cardsPanel, card);		
    }
    
    /**
     * Shows the properties for the object.
     * @param obj the object to show properties for
     */
    public void showObject(Object obj) {
        showObject(obj, DEFAULT);
    }
    
    
    /**
     * Disables or enables the components of the current panel
     */    
    public void setCurrentReadOnly(boolean readOnly) {
        if (currentPanel == null) {
            return;
        }
        if (readOnly) {
            PureSwingUtil.disableComponents(currentPanel);
        } else {
            PureSwingUtil.enableComponents(currentPanel);
        }
    }	
    
    /**
     * Shows the properties for the object.
     * 
     * @param obj the object to show properties for
     * @param viewMode in what view-mode it should be shown, e.g. a
     * read-only state.
     */
    public void showObject(Object obj, int viewMode) {
        if (obj instanceof NamingServerInfo) {
            // No task space info is passed on this path, so its field shows "None". The view mode
            // below is still applied.
            showObject((NamingServerInfo)obj, null);
        } else if (obj instanceof ManagerInfo) {
            // Panels are created on first use and reused for later objects of the same type.
            if (managerPanel == null) {
                managerPanel = new ManagerObjectPanel();
                cardsPanel.add(MANAGER, managerPanel);
            }
            ServerInfo sInfo = ((ManagerInfo)obj).getServerInfo(); 
            String title = I18N.getString(getClass(), "managerTitle") +
            	": " + sInfo.getHost() + " [" + sInfo.getHostAdress() + "]";
            managerPanel.setHeader(title, ObjectPropsIconHandler.getIcon(ObjectPropsIconHandler.MANAGER, false));

            managerPanel.setObject((ManagerInfo)obj);
            switchCard(MANAGER, managerPanel);
        } else if (obj instanceof WorkerInfo) {
            if (workerPanel == null) {
                // The dialog flag is fixed at creation. The view mode of the first worker shown
                // decides it for this handler's lifetime.
                workerPanel = new WorkerObjectPanel((viewMode == WORKER_DIALOG_VIEW));
                // Lets the worker panel report changes through propsAction to the registered
                // listeners.
                workerPanel.setCallback(this);
                cardsPanel.add(WORKER, workerPanel);
            }			
            
            workerPanel.setObject(((WorkerInfo)obj));
            switchCard(WORKER, workerPanel);
            
        } else {
            switchCard(EMPTY, null);
        }
        // Applied after the card switch, so it affects the panel just shown. Other modes leave the
        // enabled state unchanged.
        if (viewMode == READ_ONLY_VIEW) {
            setCurrentReadOnly(true);
        } else if (viewMode == DEFAULT) {
            setCurrentReadOnly(false);
        }
    }
    

    /**
     * Shows the properties for the object.
     * 
     * @param namingInfo the name server
     * @param taskSpaceInfo the associated TaskSpaceServerInfo
     */
    public void showObject(NamingServerInfo namingInfo, TaskSpaceServerInfo taskSpaceInfo) {
        if (namingPanel == null) {
            namingPanel = new NamingObjectPanel();
            cardsPanel.add(NAMING, namingPanel);
        }
        String title = I18N.getString(getClass(), "namingServerTitle") +
        	": " + namingInfo.getHost() + " [" + namingInfo.getHostAdress() + "]";
        namingPanel.setHeader(title, ObjectPropsIconHandler.getIcon(ObjectPropsIconHandler.NAMING, false));

        namingPanel.setObject(namingInfo);
        namingPanel.setTaskSpaceServerInfo(taskSpaceInfo);
        switchCard(NAMING, namingPanel);
    }

    /**
     * Shows the properties for the worker thread, in the default view-mode.
     * 
     * @param workerInfo the worker
     * @param threadInfo the worker thread
     */
    public void showObject(WorkerInfo workerInfo, WorkerThreadInfo threadInfo) {
        showObject(workerInfo, threadInfo, DEFAULT);
    }

    
    /**
     * Shows the properties for the worker thread.
     * 
     * @param workerInfo the worker
     * @param threadInfo the worker thread
     * @param viewMode in what view-mode it should be shown
     */
    public void showObject(WorkerInfo workerInfo, WorkerThreadInfo threadInfo, int viewMode) {
        if (workerPanel == null) {
            workerPanel = new WorkerObjectPanel((viewMode == WORKER_DIALOG_VIEW));
            workerPanel.setCallback(this);
            cardsPanel.add(WORKER, workerPanel);
        }		
        
        // This overload applies no read-only handling, whatever the view mode.
        workerPanel.setObject(workerInfo, threadInfo);
        switchCard(WORKER, workerPanel);
    }

    /**
     * Gets the current visible panel
     */
    public JPanel getCurrentCard() {
        return currentPanel;
    }	
    
	// ******* ObjectPanel-to-ObjectPanel 'callback' *******	

	/**
	 * The delegate-method
	 */
	public void propsAction(JPanel originator) {
		fireObjectPropsStateChanged(this, originator);
	}

	// ******* Listeners *******

	public synchronized void addObjectPropsListener(ObjectPropsListener l) {
		propsListeners.add(ObjectPropsListener.class, l);
	}
	
	public synchronized void removeObjectPropsListener(ObjectPropsListener l) {
		propsListeners.remove(ObjectPropsListener.class, l);
	}

	/**
	 * EventListenerList stores (class, listener) pairs, walked backwards so the most recently
	 * added listener is notified first.
	 */
	public synchronized void fireObjectPropsStateChanged(Object object, JPanel originator) {
		
		ObjectPropsEvent event = new ObjectPropsEvent(object, originator);
		Object[] list = propsListeners.getListenerList();
		// With two listeners the array length is 4, so i takes the values 2 and then 0.
		for (int i = list.length - 2; i >= 0; i-=2) {
			if (list[i] == ObjectPropsListener.class) {
				ObjectPropsListener al = (ObjectPropsListener)list[i+1];
				al.valuesChanged(event);
			}
		}
	}

	// ******* Helper-Methods *******	

    public static void showObjectInDialog(JComponent parent, Object obj) {
        // The parent only matters on the first call; later parents are ignored.
        if (objectDialog == null) {
            objectDialog = new ObjectPropsDialog(parent);
        }
        objectDialog.showObject(obj);
    }
    
    public static void showObjectInDialog(JComponent parent, WorkerInfo workerInfo, WorkerThreadInfo threadInfo) {
        if (objectDialog == null) {
            objectDialog = new ObjectPropsDialog(parent);
        }
        objectDialog.showObject(workerInfo, threadInfo);
    }
    
    public static boolean isShowingObjectInDialog() {
        // False until a dialog has been created, and false while it is hidden.
        return objectDialog != null && objectDialog.isShowing();
    }

	/**
	 * Inner class for handling session events
	 */
	class EventAdapter extends SessionEventAdapter {
		
		// **** Naming ****

		/**
		 *  A naming server was changed (added, removed etc)
		 */
		public void namingStateChanged(NamingStateChangedEvent ce) {
			int event = ce.getEvent();
			// Only event code 2 clears the view; all other codes are ignored.
			if (event == 2) {
                switchCard(EMPTY, null);
			}
		}


	}
	
}
