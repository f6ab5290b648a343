/*
 * Starts the naming server, task space, worker manager and console in one JVM. It marks the run as
 * standalone and can take a plc path from the first argument. The three servers are started in
 * turn through PureWrapper's name lookup. The console is then built directly so this object can
 * listen on its root pane for exit.
 */
package com.brinoro.wrapper;

import com.brinoro.gui.BrinoRo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.Properties;

import se.pureit.util.i18n.I18N;

/**
 * Wrapper class for starting BrinoRo in standalone mode.
 */
public class StandaloneWrapper implements PropertyChangeListener {
    /**
     * The servers come first and the console last. Each start runs that application's main on this
     * thread, so the next starts only after the previous main returns.
     */
    private static String[] apps = {
        "naming", "taskspace", "manager", "console"
    };
    
    public static void main(String[] argv) {
        Locale.setDefault(I18N.getLocale());
        if (argv != null && argv.length > 0) {
            Properties props = System.getProperties();
            props.put("brinoro.plc.path", argv[0]);
        }
        new StandaloneWrapper();
    }

    public StandaloneWrapper() {
        Properties props = System.getProperties();
        // Set before any application starts, so each of them can read it.
        props.put("brinoro.standalone", "true");
        
        for (int i = 0; i < apps.length; i++) {
            startApp(apps[i]);
        }
    }
    
    /**
     * The console's root pane fires brinoro.exit, which ends the whole JVM, including the servers
     * started here.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (prop.equals("brinoro.exit")) {
            System.out.println("Exiting..");
            System.exit(0);
        }
    }
    
    private void startApp(String app) {
        System.out.println("Starting " + app + "...");
        Thread.yield();
        if (app.equals("console")) {
            // The console is created here instead of through PureWrapper.startApp, so this object
            // can be attached to its root pane.
            startConsole();
        } else {
            PureWrapper.startApp(app, new String[0]);
        }
    }
    
    private void startConsole() {
        BrinoRo pl = new BrinoRo();
        pl.getRootPane().addPropertyChangeListener(this);
    }
}
