package com.brinoro.task.log;

import java.util.ArrayDeque;

/**
 * Creates loggers and keeps one in-memory buffer per JVM for the records of all loggers with a
 * memory handler. When the buffer is full the oldest record is dropped.
 */
public class LogHandler {

    private static final ArrayDeque<LogRecord> buffer = new ArrayDeque<LogRecord>();
    private static int bufferSize = 1024;

    private LogHandler() {
    }

    public static Log createLogger(String name) {
        return new Log(name);
    }

    /**
     * Sends the logger's records to the memory buffer, which then holds size records.
     */
    public static void addMemoryHandler(Log log, int size) {
        setMemoryHandlerSize(size);
        addMemoryHandler(log);
    }

    public static void addMemoryHandler(Log log) {
        log.toMemory = true;
    }

    /**
     * @return the buffered records of all loggers, oldest first
     */
    public static synchronized LogRecord[] getMemoryLogRecords() {
        return buffer.toArray(new LogRecord[buffer.size()]);
    }

    public static synchronized void clearMemoryHandler() {
        buffer.clear();
    }

    public static synchronized void setMemoryHandlerSize(int size) {
        bufferSize = size;
        trim();
    }

    static synchronized void publish(LogRecord record) {
        buffer.addLast(record);
        trim();
    }

    private static void trim() {
        while (buffer.size() > bufferSize) {
            buffer.removeFirst();
        }
    }
}
