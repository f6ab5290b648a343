package com.brinoro.tools.gui.recorder;

import com.brinoro.tools.gui.ToolsJFrame;

import se.pureit.util.i18n.I18N;

/**
 * The recorder tool window: its menus offer File - Exit and Help - About.
 */
public class PureRecorder extends ToolsJFrame {

    public PureRecorder(boolean isMain) {
        super(isMain, "Tools");
        initializeFrame(System.getProperty("application.title", "BrinoRo") + " - "
                + I18N.getString(PureRecorder.class, "title"), "Recorder");
    }

    @Override
    protected void initTool() {
        initPlainTool();
    }

    public static void main(String[] argv) {
        new PureRecorder(true);
    }
}
