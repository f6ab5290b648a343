package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;

/**
 * Waits a given time. It keeps no state while it runs, so one instance may run in many threads.
 */
public class SleepTask implements Task {

    private int sleepTime;

    /**
     * @return the time to sleep in milliseconds
     */
    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * Sleeps; an interrupt ends the sleep early and stays set on the thread.
     */
    public void execute() {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
