/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 */
package se.pureit.util;

import java.awt.EventQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands on up to maxThreads daemon threads, then calls their finished() on the event thread.
 */
public class CommandPool {
    private final ThreadPoolExecutor executor;

    public CommandPool(int minThreads, int maxThreads) {
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "CommandPool");
                t.setDaemon(true);
                return t;
            });
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(final Command command) {
        executor.execute(() -> {
            try {
                command.execute();
            } finally {
                EventQueue.invokeLater(command::finished);
            }
        });
    }
}
