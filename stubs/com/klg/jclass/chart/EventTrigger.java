/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: a mouse binding. The stand-in chart keeps it but offers no mouse actions.
 */
package com.klg.jclass.chart;

public class EventTrigger {
    private final int modifiers;
    private final int action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }
}
