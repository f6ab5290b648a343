package com.brinoro.tools.gui;

import com.ideit.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.pureit.swing.console.Console;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;

/**
 * Base of the tool windows. The subclass constructor calls initializeFrame, which sets the look and
 * feel, builds the tool (initTool), sizes, shows it and then calls initToolFinished. Closing a main
 * frame ends the JVM, closing any other frame disposes it.
 */
public abstract class ToolsJFrame extends JFrame {

    /** The menus, tool bars and commands of the definition named in the constructor. */
    protected ActionManager actionManager;

    private final boolean isMain;
    private Console console;
    private String iconName;

    /**
     * @param isMain true if the frame is the application's main window
     * @param actionManagerName the name of the action definition (menus and tool bars)
     */
    public ToolsJFrame(boolean isMain, String actionManagerName) {
        this.isMain = isMain;
        actionManager = new ActionManager(actionManagerName);
        console = Console.getConsole();
        setDefaultCloseOperation(isMain ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Builds and shows the frame with the current look and feel and icons.
     */
    protected void initializeFrame(String title, String iconName) {
        initializeFrame(title, iconName, null, null, null);
    }

    /**
     * Builds and shows the frame.
     *
     * @param aboutIcon the icon name of the about dialog; null keeps the current one
     * @param lookAndFeelClass the look and feel class name; null or empty keeps the current one
     * @param iconCollection the icon collection; null keeps the current one
     */
    protected void initializeFrame(String title, String iconName, String aboutIcon, String lookAndFeelClass,
            String iconCollection) {
        setTitle(title);
        this.iconName = iconName;
        if (aboutIcon != null) {
            AboutPane.iconName = aboutIcon;
        }
        if (StringUtil.hasValue(lookAndFeelClass)) {
            try {
                UIManager.setLookAndFeel(lookAndFeelClass);
                SwingUtilities.updateComponentTreeUI(this);
            } catch (Exception e) {
                System.err.println("Cannot set look and feel " + lookAndFeelClass + ": " + e);
            }
        }
        if (iconCollection != null) {
            StdIconFactory.setIconCollection(iconCollection);
        }
        initTool();
        initSizeAndCenter();
        initFrameIcon();
        setVisible(true);
        initToolFinished();
    }

    /**
     * Builds the content of the frame; the action manager exists already.
     */
    protected abstract void initTool();

    /**
     * Called once the frame is shown.
     */
    protected void initToolFinished() {
    }

    /**
     * Builds a tool that has nothing more than an empty window, File - Exit and Help - About,
     * with the menus of the "Tools" action definition.
     */
    protected void initPlainTool() {
        actionManager.addStaticActionCommand(new ActionCommand(this, "exit-command") {
            public void execute() {
                setVisible(false);
                if (isMain) {
                    dispose();
                    System.exit(0);
                }
            }
        });
        actionManager.addStaticActionCommand(new ActionCommand(this, "help-about-command") {
            public void execute() {
                new AboutPane(getTitle()).showAboutDialog(ToolsJFrame.this);
            }
        });
        setJMenuBar(actionManager.getUIFactory().createMenuBar("tools-main-menu"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(500, 350));
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    protected void initSizeAndCenter() {
        pack();
        PureSwingUtil.centerWindowOnScreen(this);
    }

    /**
     * Sets the frame icon from the icon name given to initializeFrame.
     */
    protected void initFrameIcon() {
        ImageIcon icon = (ImageIcon) StdIconFactory.getIconFromCollection(iconName, 1);
        if (icon != null) {
            setIconImage(icon.getImage());
        }
    }

    /**
     * Shows the wait cursor while busy.
     */
    public void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public boolean isMain() {
        return isMain;
    }

    public Console getConsole() {
        return console;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }
}
