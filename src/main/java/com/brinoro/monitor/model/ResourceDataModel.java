/*
 * Wraps an XYSerie of x/y points with a display name and description, and notifies registered
 * listeners when points are added, cleared or compacted. The name and description are read live
 * from a Resource when one is given, and otherwise come from values fixed at construction. Each
 * mutator changes the serie first and only then builds the event, so the event sees the new size.
 * Notification is queued on the AWT event dispatch thread rather than run inline.
 */
package com.brinoro.monitor.model;

import com.brinoro.monitor.model.event.ResourceDataEvent;
import com.brinoro.monitor.model.event.ResourceDataListener;
import com.brinoro.monitor.resource.Resource;

import java.awt.EventQueue;

import javax.swing.event.EventListenerList;

public class ResourceDataModel {
    private String alias;
    private String description;
    private final Resource resource;
    private final XYSerie xySerie;
    private final transient EventListenerList listenerList = new EventListenerList();


    /**
     * Resource-backed model. It starts with an empty serie, and alias and description stay null
     * because the getters read the resource instead.
     */
    public ResourceDataModel(Resource resource, String dataSerieName) {
        this.resource = resource;
        this.xySerie = new XYSerie(dataSerieName);
    }

    /**
     * Standalone model with no resource. The given serie is used as is, so any points already in
     * it are kept.
     */
    public ResourceDataModel(String alias, String description, final XYSerie xySerie) {
        this.resource = null;
        this.alias = alias;
        this.description = description;
        this.xySerie = xySerie;
    }

    public String getDataSerieName() {
        return xySerie.getName();
    }

    public String getResourceName() {
        if (resource != null) {
            return resource.getAlias();
        }
        return alias;
    }

    public String getDescription() {
        if (resource != null) {
            return resource.getDescription();
        }
        return description;
    }

    public XYSerie getXYSerie() {
        return xySerie;
    }

    public void add(double x, double y) {
        xySerie.add(x, y);
        fireDataAdded();
    }

    public void clear() {
        xySerie.clear();
        fireDataCleared();
    }

    public void compactData() {
        xySerie.compactData();
        fireDataChanged();
    }

    public void addResourceDataListener(ResourceDataListener l) {
        listenerList.add(ResourceDataListener.class, l);
    }

    public void removeResourceDataListener(ResourceDataListener l) {
        listenerList.remove(ResourceDataListener.class, l);
    }

    private void fireDataAdded() {
        // The index is the serie size after the add, so the first point ever added gives index 1.
        fire(new ResourceDataEvent(this, xySerie.getSize(),ResourceDataEvent.DATA_ADDED));
    }
    private void fireDataCleared() {
        fire(new ResourceDataEvent(this,ResourceDataEvent.DATA_CLEARED));
    }
    private void fireDataChanged() {
        fire(new ResourceDataEvent(this,ResourceDataEvent.DATA_CHANGED));
    }

    /**
     * EventListenerList keeps class/listener pairs in one flat array, so the loop steps back two
     * at a time from the last pair and reaches listeners in reverse order of registration. Each
     * call is posted with invokeLater, so it runs later on the event dispatch thread. By then a
     * listener may already see further points in the serie.
     */
    private void fire(final ResourceDataEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ResourceDataListener.class) {
                final int i1 = i;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        ((ResourceDataListener) listeners[i1 + 1]).dataChanged(e);
                    }
                });
            }
        }
    }


    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ResourceData");
        sb.append("{ name='").append(getResourceName()).append('\'');
        sb.append(", description='").append(getDescription()).append('\'');
        sb.append(", data=").append(xySerie);
        sb.append(" }");
        return sb.toString();
    }
}
