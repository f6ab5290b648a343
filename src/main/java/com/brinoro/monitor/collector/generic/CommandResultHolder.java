/*
 * Mutable double that a script fills through set; it reads 0.0 until set.
 */
package com.brinoro.monitor.collector.generic;

public class CommandResultHolder {

    private double result;

    public CommandResultHolder() {
    }

    public double get() {
        return result;
    }

    public void set(double result) {
        this.result = result;
    }

}
