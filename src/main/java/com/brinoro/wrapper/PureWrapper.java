/*
 * Starts a BrinoRo application picked by name, the first command-line argument, and calls that
 * application's main by reflection with the remaining arguments. System properties are prepared
 * before the call. initProps derives defaults such as home, user properties path and error-dialog
 * flag. Then a classpath prefs resource and a brinoro.properties file from the home's bin or lib
 * directory add keys. An unknown name prints usage and exits with 2. A class that can't be loaded,
 * a missing main or a failure while running main is reported through showError and exits with -1.
 */
package com.brinoro.wrapper;

import com.brinoro.base.AWTMultiLineDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import se.pureit.util.PureUtil;
import se.pureit.util.i18n.I18N;

/**
 * Wrapper class for BrinoRo. Calls given BrinoRo App's main method.
 */
public class PureWrapper {
    /**
     * Order matters: entry 0 (console) is used when no name is given, and the usage text lists
     * names in this order. standalone and demo start the same class.
     */
    private static AppInfo[] appInfos = {
        new AppInfo("console", "com.brinoro.gui.BrinoRo"),
        new AppInfo("naming", "com.brinoro.naming.NamingServerImpl"),
        new AppInfo("taskspace", "com.brinoro.taskspace.TaskSpaceImpl"),
        new AppInfo("manager", "com.brinoro.worker.WorkerManagerImpl"),
        new AppInfo("recorder",
            "com.brinoro.tools.gui.recorder.PureRecorder"),
        new AppInfo("comparer",
            "com.brinoro.gui.comparer.PureResultComparer"),
        new AppInfo("crawler", "com.brinoro.tools.gui.crawler.PureCrawler"),
        new AppInfo("standalone", "com.brinoro.wrapper.StandaloneWrapper"),
        new AppInfo("demo", "com.brinoro.wrapper.StandaloneWrapper"),
        new AppInfo("runner", "com.brinoro.tools.runner.ScenarioRunner")
    };
    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root, not
     * from this class's package.
     */
    private static final String appPrefsPath = "/brinoro.prefs";
    /**
     * A relative name, joined with the bin or lib directory under brinoro.home.
     */
    private static final String appPropsPath = "brinoro.properties";

    public static void main(String[] argv) {
        // The default locale is set before any message is printed, so all messages use the I18N
        // locale.
        Locale.setDefault(I18N.getLocale());
        try {
            new PureWrapper(argv);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    private static void printUsageError() {
        System.out.println("Error: invalid brinoro application specified.");
        System.out.print("Usage: brinoro [ ");
        for (int i = 0; i < appInfos.length; i++) {
            if (i > 0) {
                System.out.print(" | ");
            }
            System.out.print(appInfos[i].appName);
        }
        System.out.println(" ] [ plc-file ]");
    }

    protected PureWrapper(String[] argv) {
        String appName = null;
        String[] appArgv = new String[0];
        // Example: ["runner", "a.plc"] gives appName runner and appArgv ["a.plc"]. Null or empty
        // argv leaves appName null, which later selects console with no arguments.
        if (argv != null && argv.length > 0) {
            appArgv = new String[argv.length - 1];
            for (int i = 0; i < argv.length; i++) {
                if (i == 0) {
                    appName = argv[0];
                } else {
                    appArgv[i - 1] = argv[i];
                }
            }
        }
        // initProps must run first so brinoro.home is set before the properties file is looked
        // up. Prefs and file only fill unset keys, so -D values win over prefs, and prefs win over
        // the file.
        initProps();
        initSystemPropertiesFromPrefs();
        initSystemPropertiesFromPropertiesFile();
        startApp(appName, appArgv);
    }
    
    protected static void startApp(String appName, String[] argv) {
        AppInfo appInfo = null;
        if (appName != null) {
            for (int i = 0; i < appInfos.length; i++) {
                // The match ignores case, so Console and CONSOLE both select the console entry.
                if (appInfos[i].appName.equalsIgnoreCase(appName)) {
                    appInfo = appInfos[i];
                    break;
                }
            }
        } else {
            appInfo = appInfos[0];
        }
        if (appInfo == null) {
            printUsageError();
            // The process ends here, so invokeApp is never reached with a null entry.
            System.exit(2);
        }
        invokeApp(appInfo, argv);
    }

    protected static void initSystemPropertiesFromPrefs() {
        // A missing resource gives a null stream. Properties.load then throws
        // NullPointerException, which is reported below the same way as an I/O error.
        try (InputStream in = PureWrapper.class.getResourceAsStream(appPrefsPath)) {
            Properties appProps = new Properties();
            appProps.load(in);
            Properties sysProps = System.getProperties();
            Enumeration e = appProps.keys();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                // Only keys not already set are copied, so -D values and initProps results are
                // kept.
                if (sysProps.getProperty(key) == null) {
                    Object value = appProps.get(key);
                    if (key != null && value != null) {
                        sysProps.put(key, value);
                    }
                }
            }
            System.setProperties(sysProps);
        } catch (IOException e) {
            System.out.println(I18N.getString(PureWrapper.class,
                "propsFileError", new Object[] {appPrefsPath}));
        } catch (NullPointerException e) {
            System.out.println(I18N.getString(PureWrapper.class,
                "propsFileError", new Object[] {appPrefsPath}));
        }
    }

    protected static void initSystemPropertiesFromPropertiesFile() {
        String brinoroHome = System.getProperty("brinoro.home");
        // bin is tried first and lib only when bin has no properties file. If neither exists,
        // opening the file throws FileNotFoundException and the lib path is printed in the error
        // message.
        File binDir = new File(brinoroHome, "bin");
        File propsFile = new File(binDir, appPropsPath);
        if (!propsFile.exists()) {
            binDir = new File(brinoroHome, "lib");
            propsFile = new File(binDir, appPropsPath);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(propsFile))) {
            Properties appProps = new Properties();
            appProps.load(in);
            Properties sysProps = System.getProperties();
            Enumeration e = appProps.keys();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                if (sysProps.getProperty(key) == null) {
                    Object value = appProps.get(key);
                    if (key != null && value != null) {
                        sysProps.put(key, value);
                    }
                } else {
                    // brinoro.datasources from the file always overrides the system property
                    if (key.equals("brinoro.datasources")) {
                        Object value = appProps.get(key);
                        if (key != null && value != null) {
                            sysProps.put(key, value);
                        }
                    }
                }
            }
            System.setProperties(sysProps);
        } catch (IOException e) {
            System.out.println(I18N.getString(PureWrapper.class,
                "propsFileError", new Object[] {propsFile}));
        } catch (NullPointerException e) {
            System.out.println(I18N.getString(PureWrapper.class,
                "propsFileError", new Object[] {propsFile}));
        }
    }

    /**
     * disableerrordialog is set unconditionally, replacing any value given with -D: false on
     * Windows so dialogs show, true elsewhere. The default userprops is ~/.brinoro, or
     * ~/brinoro.props on Windows.
     */
    protected static void initProps() {
        // props is the live system properties object, so each put below takes effect at once.
        Properties props = System.getProperties();
        String userDir = props.getProperty("user.home");
        String userProps = ".brinoro";
        boolean isWindows = PureUtil.isWindowsPlatform();
        if (isWindows) {
            props.put("disableerrordialog", "false");
            userProps = "brinoro.props";
        } else {
            props.put("disableerrordialog", "true");
        }
        // A brinoro.userprops given with -D is kept. Without user.home no default is set.
        if (props.getProperty("brinoro.userprops") == null && userDir != null) {
            props.put("brinoro.userprops",
                userDir + File.separator + userProps);
        }
        String brinoroHome = props.getProperty("brinoro.home");
        // Without brinoro.home, user.dir is used and written back so later lookups find it.
        if (brinoroHome == null) {
            System.out.println(I18N.getString(PureWrapper.class,
                "brinoRoHomeError"));
            brinoroHome = props.getProperty("user.dir");
            props.put("brinoro.home", brinoroHome);
        }
        // application.home mirrors brinoro.home. The extensions class path is derived from the
        // same value, e.g. a home of h gives h/extensions/classes with the platform separator.
        if (brinoroHome != null) {
            props.put("application.home", brinoroHome);
        }
        props.put("autoreload.class.path", brinoroHome + File.separator
            + "extensions" + File.separator + "classes");
    }
    
    private static void invokeApp(AppInfo appInfo, String[] argv) {
        Class mainAppClass = null;
        try {
            // Each failure step ends the process, so main is only invoked after both class and
            // method were found.
            mainAppClass = Class.forName(appInfo.mainClass);
        } catch (ClassNotFoundException ex) {
            showError("Can't find class: " + appInfo.mainClass, ex);
            System.exit(-1);
        }
        Method main = null;
        try {
            Class[] paramTypes = new Class[] { String[].class };
            // getDeclaredMethod finds only a main declared by that class itself, not an inherited
            // one.
            main = mainAppClass.getDeclaredMethod("main", paramTypes);
        } catch (Exception ex) {
            showError("Can't find main() method.", ex);
            System.exit(-1);
        }
        try {
            // argv is wrapped in an Object array so reflection passes it as the single String[]
            // parameter instead of spreading its elements. The null target works because main is
            // static.
            Object[] args = new Object[] { argv };
            main.invoke(null, args);
        } catch (Throwable ex) {
            showError("Failed starting main() method.", ex);
            System.exit(-1);
        }
    }
    
    private static void showError(String msg, Throwable ex) {
        StringBuffer err = new StringBuffer();
        err.append("Error starting application:\n");
        err.append(msg);
        err.append("\n");
        if (ex.getMessage() != null) {
            err.append("Exception message is:\n  ");
            err.append(ex.getMessage());
        }
        err.append("\n\nStack Trace:\n ");
        StringWriter swr = new StringWriter();
        PrintWriter pr = new PrintWriter(swr);
        ex.printStackTrace(pr);
        pr.close();
        err.append(swr.toString());
        System.out.println(err.toString());
        // The report is always printed. The dialog appears only when disableerrordialog isn't
        // "true" in any case, which after initProps holds on Windows by default.
        String showIt = System.getProperty("disableerrordialog");
        if (showIt == null
            || (showIt != null && !showIt.equalsIgnoreCase("true")))
        {
            new AWTMultiLineDialog("Error starting application", err.toString());
        }
    }

    /**
     * Pairs a name accepted on the command line with the class whose main it starts.
     */
    static class AppInfo {
        String appName;
        String mainClass;
        AppInfo(String appName, String mainClass) {
            this.appName = appName;
            this.mainClass = mainClass;
        }
    }
}
