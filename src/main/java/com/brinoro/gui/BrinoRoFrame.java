/*
 * Base class for the application's frames. Constructing a main frame also starts the session
 * proxies. Every frame is packed, grown to at least a fixed share of the screen and centered. A
 * busy flag grays the frame out through a single wait indicator.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;
import com.brinoro.tools.gui.ToolsJFrame;

import java.awt.Dimension;
import java.awt.Toolkit;

import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.util.WaitIndicator;

public abstract class BrinoRoFrame extends ToolsJFrame
{
    private WaitIndicator waiter;

    public BrinoRoFrame(boolean isMain, String actionManagerName)
    {
        super(isMain, actionManagerName);

        if (isMain) {
            Session.getSession().initProxies();
        }
    }

    @Override
    protected void initializeFrame(String title, String iconName)
    {
        super.initializeFrame(title, iconName,
                System.getProperty("application.about.icon"),
                Session.getSession().getUserProps().getLookAndFeel(),
                System.getProperty("brinoro.icon.collection"));
    }

    @Override
    protected void initSizeAndCenter(){
        pack();
        Dimension size = getSize();

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // Adjust a least reasonably size
        int minWidth = screen.width/2;
        // Example: on a 1920x1080 screen the floor is 960x720, so a frame that packs to 800x900
        // becomes 960x900; each axis is raised on its own.
        int minHeight = 2*screen.height/3;

        boolean adjustSize = false;
        if (size.width < minWidth) {
            size.width = minWidth;
            adjustSize = true;
        }
        if (size.height < minHeight) {
            size.height = minHeight;
            adjustSize = true;
        }

        // The frame is resized and re-laid out only when an axis was raised; otherwise the packed
        // size stays.
        if (adjustSize) {
            setSize(size);
            validate();
        }

        PureSwingUtil.centerWindowOnScreen(this);
    }

    @Override
    public void setBusy(boolean busy)
    {
        if (busy) {
            // Repeated busy calls reuse the existing indicator, so only one overlay is present at
            // a time.
            if (waiter == null) {
                waiter = new WaitIndicator(this); // gray out
            }
        }
        else if (waiter != null) {
            // The field is nulled after disposal so the next busy call creates a fresh indicator.
            waiter.dispose();
            waiter = null;
        }
    }
}
