/*
 * Drives periodic collection for one monitor model on a java.util.Timer thread. start rebuilds the
 * runtime model and, if any enabled collector has resources, runs execute after one second and
 * then every collect interval. Each run counts a poll; when polls exceed the session's maximum
 * time slots, or memory is low, it compacts stored data, doubles the interval, halves the count
 * and restarts the timer. Every change of the timer happens while holding this object's lock.
 */
package com.brinoro.monitor.runtime;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.session.Session;

import java.util.Timer;
import java.util.TimerTask;

public class MonitorRuntime {

    /**
     * In milliseconds, as Timer expects: the first poll comes one second after start.
     */
    private final int INITIAL_COLLECT_DELAY = 1000;
    /**
     * Milliseconds between polls; doubled at each compaction, so it can differ from the model's
     * value.
     */
    private int collectInterval;
    private MonitorModel monitorModel;
    private MonitorRuntimeModel monitorRuntimeModel;
    private Timer timer;
    /**
     * Polls since start, halved at each compaction so it tracks polls still held at the current
     * rate.
     */
    private int collectCount;
    /**
     * collectCount just after the last compaction, used to space out low-memory compactions.
     */
    private int lastCompactCount;
    /**
     * Poll count above which data is compacted; read from the user properties at each start.
     */
    private int maxSlots;

    /**
     * Stops collection so the new model is not used until start is called again.
     */
    public void setModel(MonitorModel model) {
        this.monitorModel = model;
        stop();
    }    
        
    public ResourceDataModel getResourceDataModel(CollectorModel collectorModel,Resource resource) {
        if (monitorRuntimeModel==null) {
            return null;
        }
        else {
            return monitorRuntimeModel.getResourceDataModel(collectorModel, resource);
        }
    }

    /**
     * Always rebuilds the runtime model, discarding data from any earlier run, but schedules polls
     * only when some enabled collector has at least one resource.
     */
    public synchronized void start() throws CollectException {
        stopTimer();
        init(false);
        if (checkIfCollectorsDefined()) {
            collectInterval = monitorModel.getCollectInterval();
            collectCount = 0;
            lastCompactCount = 0;
            maxSlots = Session.getSession().getUserProps().getMaxTimeSlots();
            startTimer(INITIAL_COLLECT_DELAY, collectInterval);            
        }
    }
    
    public synchronized void stop() {
        stopTimer();
    }

    /**
     * Needs a runtime model built by start or testExecute first; before that the field is null.
     */
    public long getStartTime() {
        return monitorRuntimeModel.getStartTime();
    }

    /**
     * Rebuilds the runtime model in test mode, which clears the data collected so far.
     */
    public void testExecute(CollectorModel collectorModel,Resource resource,StringBuilder sb) throws CollectException {
        init(true);
        monitorRuntimeModel.testExecute(collectorModel, resource, sb);
    }

    /**
     * Clears the old model's series before replacing it.
     */
    private void init(boolean isTest) throws CollectException {
        if (monitorRuntimeModel!=null) {
            monitorRuntimeModel.clear();
        }
        monitorRuntimeModel = new MonitorRuntimeModel(monitorModel,false,isTest);
        monitorRuntimeModel.init();
    }

    private boolean checkIfCollectorsDefined() {
        final CollectorModel[] collectorModels = monitorModel.getCollectorModels();
        for(final CollectorModel collectorModel : collectorModels) {
            if (collectorModel.isEnabled()) {
                final Resource[] resources = collectorModel.getResources();
                if (resources.length>0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the timer thread, outside the lock until the compaction step.
     */
    private void execute() {
        monitorRuntimeModel.executeCollectors();
        collectCount += 1;

        final boolean lowOnMemory = Session.getSession().isLowOnMemory();
        // When too many polls are stored (or memory runs low), compact the data
        // and halve the sampling rate
        if (collectCount>maxSlots ||
           ((lowOnMemory) && (collectCount>50) && (collectCount - lastCompactCount>20)))
        {
            if (lowOnMemory) {
                System.out.println("Warning: low on memory; monitor metrics truncated. ");
            }
            else {
                System.out.println("Warning: Monitor collect polls more than max time slots: monitor metrics truncated.");
            }
            synchronized (this) {
                if (timer == null) {
                    return; // stopped from another thread
                }
                // Cancelling first lets no further polls start while data is compacted; the poll
                // now running finishes normally.
                stopTimer();
                monitorRuntimeModel.compactResourceDataModels();
                if (lowOnMemory) {
                    System.gc();
                    Session.getSession().resetLowOnMemory();
                }
                collectInterval *= 2;
                collectCount = collectCount / 2;
                lastCompactCount = collectCount;
                // The new timer waits one full interval before its first poll.
                startTimer(collectInterval, collectInterval);
            }
        }
    }

    /**
     * Timer.schedule with a period uses fixed-delay runs, so a slow poll pushes later polls back
     * rather than making them bunch up.
     */
    private void startTimer(final int initialInterval,final int interval)
    {
        timer = new Timer();
        timer.schedule(new TimerTask() {
              public void run() {
                  execute();
              }
          }, initialInterval, interval);  
    }
    
    private void stopTimer()
    {
        // Setting the field to null is what marks collection as stopped for the check in execute.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }    
    }

    
        
}
