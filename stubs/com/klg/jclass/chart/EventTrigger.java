/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: a mouse binding. The stand-in chart offers no mouse actions.
 */
package com.klg.jclass.chart;

public class EventTrigger {

    public EventTrigger(int modifiers, int action) {
    }
}
