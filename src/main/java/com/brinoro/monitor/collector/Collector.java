/*
 * Contract for a named collector that is initialised, run each cycle to produce a CollectResult,
 * or test-run with log output.
 */
package com.brinoro.monitor.collector;

import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.resource.Resource;

public interface Collector {

    String getName();

    void init() throws CollectException;

    CollectResult execute(long time, CollectorModel model) throws CollectException;

    void testExecute(CollectorModel model, Resource r, StringBuilder logSB) throws CollectException;

}
