/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 */
package se.pureit.util;

/**
 * A unit of work for a CommandPool: execute runs on a pool thread, finished on the Swing event thread.
 */
public abstract class Command {
    protected abstract void execute();

    protected void finished() {
    }
}
