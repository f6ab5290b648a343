/*
 * Base collector that keeps the name given at construction and returns it from getName.
 */
package com.brinoro.monitor.collector;

public abstract class AbstractCollector implements Collector {

    private final String name;

    protected AbstractCollector(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
