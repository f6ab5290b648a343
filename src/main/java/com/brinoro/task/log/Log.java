package com.brinoro.task.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

/**
 * A named logger. A message is kept when its level is at least the logger's level
 * (Integer.MIN_VALUE keeps all, Integer.MAX_VALUE none) and the logger has a memory handler.
 * Records carry the runtime id, which is the logger's name until set. Made by LogHandler.
 */
public class Log {

    private String runtimeID;
    private int logLevel = 20000;
    boolean toMemory;

    Log(String name) {
        runtimeID = name;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void setRuntimeID(String runtimeID) {
        this.runtimeID = runtimeID;
    }

    /**
     * Logs at info level (20000).
     */
    public void log(String msg) {
        log(20000, msg);
    }

    public void log(int level, String msg) {
        if (isLogged(level)) {
            LogHandler.publish(new LogRecord(runtimeID, Thread.currentThread().getName(), level,
                    msg, System.currentTimeMillis()));
        }
    }

    /**
     * The message is a MessageFormat pattern, e.g. "Start: {0}".
     */
    public void log(int level, String msg, Object param) {
        log(level, msg, new Object[] { param });
    }

    public void log(int level, String msg, Object[] params) {
        if (isLogged(level)) {
            log(level, MessageFormat.format(msg, params));
        }
    }

    /**
     * The stack trace of thrown follows the message.
     */
    public void log(int level, String msg, Throwable thrown) {
        if (isLogged(level)) {
            StringWriter writer = new StringWriter();
            thrown.printStackTrace(new PrintWriter(writer));
            log(level, msg + "\n" + writer);
        }
    }

    private boolean isLogged(int level) {
        return toMemory && level >= logLevel;
    }
}
