/*
 * Checks that the distributor spreads instances over the stop time, and releases them all at once
 * when the stop time is zero.
 */
package com.brinoro.taskspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.task.distribution.DistributionInfo;

import org.junit.jupiter.api.Test;

class TaskDistributorTest {

    /**
     * Drains every release due at the given time, so each count is what became due since the
     * previous call.
     */
    private static int released(TaskDistributor d, long time) {
        int n = 0;
        while (d.isReadyToDeliver(time, 1)) {
            n++;
        }
        return n;
    }

    @Test
    void linearDistributionReleasesEvenlyUntilStopTime() {
        TaskDistributor d = new TaskDistributor();
        d.init(new DistributionInfo(10, 10));
        d.start(0);
        // The running totals are 1, then 5, then all 10 once the stop time is past.
        assertEquals(1, released(d, 500));
        assertEquals(4, released(d, 5000));
        assertEquals(5, released(d, 12000));
    }

    @Test
    void stopTimeZeroReleasesAllAtOnce() {
        TaskDistributor d = new TaskDistributor();
        d.init(new DistributionInfo(7, 0));
        d.start(0);
        assertEquals(7, released(d, 0));
    }
}
