package com.brinoro.tools.gui.crawler;

import com.brinoro.tools.gui.AboutPane;
import com.brinoro.tools.gui.ToolsJFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import se.pureit.swing.util.ActionCommand;
import se.pureit.util.i18n.I18N;

/**
 * The crawler tool window: its menus offer File - Exit and Help - About.
 */
public class PureCrawler extends ToolsJFrame {

    private AboutPane aboutPane;

    public PureCrawler(boolean isMain) {
        super(isMain, "PureCrawler");
        initializeFrame(System.getProperty("application.title", "BrinoRo") + " - "
                + I18N.getString(PureCrawler.class, "title"), "Crawler");
    }

    @Override
    protected void initTool() {
        actionManager.addStaticActionCommand(new ActionCommand(this, "exit-command") {
            public void execute() {
                setVisible(false);
                if (isMain()) {
                    dispose();
                    System.exit(0);
                }
            }
        });
        actionManager.addStaticActionCommand(new ActionCommand(this, "help-about-command") {
            public void execute() {
                if (aboutPane == null) {
                    aboutPane = new AboutPane(System.getProperty("application.title", "BrinoRo"));
                }
                aboutPane.showAboutDialog(PureCrawler.this);
            }
        });
        setJMenuBar(actionManager.getUIFactory().createMenuBar("crawler-main-menu"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(500, 350));
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public static void main(String[] argv) {
        new PureCrawler(true);
    }
}
