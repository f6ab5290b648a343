/*
 * Checks LogHandler's shared memory buffer: two loggers write into it, records below a logger's
 * level are dropped, only the newest three are kept, messages are formatted with their arguments
 * or an exception's text, and records come out in order. It also checks that a cloned record can
 * be relabelled without changing the original, and that LogRecord.sortByTimeStamp orders by the
 * last constructor argument.
 */
package com.brinoro.task.log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Worker and thread loggers share the JVM's memory buffer, which the manager merges and sorts.
 */
class LogHandlerTest {

    @Test
    void recordsOfAllLoggersAreFilteredBoundedAndSorted() {
        // The buffer belongs to the JVM, so records left by other tests are cleared first.
        LogHandler.clearMemoryHandler();
        Log worker = LogHandler.createLogger("Worker0");
        // Size 3; the thread logger, added without a size, shares the same buffer.
        LogHandler.addMemoryHandler(worker, 3);
        worker.setRuntimeID("mgr.Worker0");
        Log thread = LogHandler.createLogger("mgr.Worker0.T1");
        thread.setLogLevel(40000);
        LogHandler.addMemoryHandler(thread);

        // Debug on the worker and info on the thread (level 40000) are filtered out. That leaves
        // four records, and the size of 3 pushes out the oldest.
        worker.log(10000, "debug is below info");
        thread.log(20000, "info is below error");
        worker.log("oldest, dropped when the buffer is full");
        thread.log(40000, "lag {0}", "12");
        thread.log(50000, "failed", new IllegalStateException("boom"));
        worker.log(20000, "started {0} of {1}", new Object[] { 1, 2 });

        LogRecord[] records = LogHandler.getMemoryLogRecords();
        assertEquals(3, records.length);
        assertEquals("lag 12", records[0].getMessage());
        // A record's id is the logger's runtime ID when one is set, not its logger name.
        assertEquals("mgr.Worker0.T1", records[1].getId());
        assertTrue(records[1].getMessage().contains("IllegalStateException: boom"));
        assertEquals("mgr.Worker0", records[2].getId());
        assertEquals("started 1 of 2", records[2].getMessage());

        // The manager relabels a clone and merges it with the worker's records by time.
        LogRecord copy = (LogRecord) records[0].clone();
        copy.setId("host." + copy.getId());
        assertEquals("mgr.Worker0.T1", records[0].getId());
        // Timestamps 30, 10 and 20 sort to b, c, a.
        LogRecord a = new LogRecord("a", "t", 20000, "a", 30);
        LogRecord b = new LogRecord("b", "t", 20000, "b", 10);
        LogRecord c = new LogRecord("c", "t", 20000, "c", 20);
        LogRecord[] merged = { a, b, c };
        LogRecord.sortByTimeStamp(merged);
        assertArrayEquals(new LogRecord[] { b, c, a }, merged);

        LogHandler.clearMemoryHandler();
        // At MAX_VALUE even level 50000 is filtered; at MIN_VALUE even -5 passes.
        thread.setLogLevel(Integer.MAX_VALUE);
        thread.log(50000, "off");
        thread.setLogLevel(Integer.MIN_VALUE);
        thread.log(-5, "all");
        records = LogHandler.getMemoryLogRecords();
        assertEquals(1, records.length);
        assertEquals("all", records[0].getMessage());
    }
}
