/*
 * Attaches a hidden tools popup to a component: as a mouse listener, it shows the menu only when
 * the platform popup trigger arrives with Ctrl held. The constructor calls initActions before
 * adding the four actions to the menu, so the actions must be built first. It also adds a debug
 * menu tied to the component's frame. The actions open a memory monitor, print diagnostics to
 * standard output, or toggle event-manager debugging through the shared session.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import se.pureit.swing.monitor.MemoryMonitorFrame;
import se.pureit.swing.util.I18NAction;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.DebugMenu;
import se.pureit.util.i18n.I18N;

/**
 * Provides an admin popup menu for applying when admin functionality is
 * needed.
 */
public class AdminPopupMenu 
extends MouseAdapter
{
	private Component 	component ;
	private JPopupMenu 	popupMenu ;
	
	private I18NAction	memoryMonitorAction ;
	private I18NAction printI18nBundlesAction ;
	private I18NAction 	debugEventManagerAction ;
	private I18NAction 	listEventManagerListenersAction ;
	/**
	 * Holds the debug flag last sent to the session's event manager. It starts false and flips on
	 * each run of the toggle action, so it reflects only toggles made through this menu.
	 */
	private boolean		debugEventManager ;
	

    public AdminPopupMenu(Component component)
    {
    	super() ;
        this.component = component ;
        
        initActions() ;
        
        popupMenu = new JPopupMenu("Tools") ;
        popupMenu.add(memoryMonitorAction) ;
        popupMenu.add(printI18nBundlesAction) ;
        popupMenu.add(debugEventManagerAction) ;
        popupMenu.add(listEventManagerListenersAction) ;
        // The frame is resolved from the component once, here, and not each time the menu is
        // shown.
        popupMenu.add(new DebugMenu(PureSwingUtil.getFrame(component))) ;
    }
    
    private void initActions()
    {
        memoryMonitorAction = new I18NAction(getClass(), "memoryMonitor")
        {
        	public boolean isEnabled() { return true ; }
        	
            public void execute()
            {
                new MemoryMonitorFrame() ;
            }
        } ;
        
        printI18nBundlesAction = new I18NAction(getClass(), "printI18nBundlesAction")
        {
        	public boolean isEnabled() { return true ; }
        	
            public void execute()
            {
                System.out.println(I18N.printResourceBundles()) ;
            }
        } ;

        debugEventManagerAction = new I18NAction(getClass(), "debugEventManagerAction")
        {
        	public boolean isEnabled() { return true ; }
        	
            public void execute()
            {
            	// The field is flipped first, and the new value is then pushed to the session's
            	// event manager.
            	debugEventManager = !debugEventManager ;
            	Session.getSession().getEventManager().setDebug(debugEventManager) ;
            }
        } ;

        listEventManagerListenersAction = new I18NAction(getClass(), "listEventManagerListenersAction")
        {
        	public boolean isEnabled() { return true ; }
        	
            public void execute()
            {
            	System.out.println(Session.getSession().getEventManager().getListenersAsString()) ;
            }
        } ;

    }

    public void mousePressed(MouseEvent event) 
    {	
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others. The Ctrl mask keeps ordinary right-clicks from
        // opening this menu.
        if ((event.getModifiers() & MouseEvent.CTRL_MASK) != 0
        && event.isPopupTrigger())
        {
            showPopupMenu(component, event.getX(), event.getY()) ;
        }
    }

    public void mouseReleased(MouseEvent event) 
    {	
        if ((event.getModifiers() & MouseEvent.CTRL_MASK) != 0 
        && event.isPopupTrigger())
        {
            showPopupMenu(component, event.getX(), event.getY()) ;
        }
    }

    /**
     * The mouse handlers pass the stored component, so the event coordinates must be relative to
     * it. This listener therefore belongs on that same component.
     */
    protected void showPopupMenu(Component comp, int x, int y)
    {
        popupMenu.show(comp, x, y) ;
    }

}
