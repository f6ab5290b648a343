package com.brinoro.tools.gui.crawler;

import com.brinoro.tools.gui.ToolsJFrame;

import se.pureit.util.i18n.I18N;

/**
 * The crawler tool window: its menus offer File - Exit and Help - About.
 */
public class PureCrawler extends ToolsJFrame {

    public PureCrawler(boolean isMain) {
        super(isMain, "Tools");
        initializeFrame(System.getProperty("application.title", "BrinoRo") + " - "
                + I18N.getString(PureCrawler.class, "title"), "Crawler");
    }

    @Override
    protected void initTool() {
        initPlainTool();
    }

    public static void main(String[] argv) {
        new PureCrawler(true);
    }
}
