/*
 * Keeps the ordered list of monitored collector models and a collect interval that starts at 5000.
 * A model can be added singly or by merging another MonitorModel's list. Before it is added, its
 * alias is renamed when an equal model, with the same name, host and alias, is already listed, so
 * the two can be told apart.
 */
package com.brinoro.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonitorModel implements Serializable {

    private int collectInterval = 5000;
    private final List<CollectorModel> collectorModels = new ArrayList<CollectorModel>();

    public int getCollectInterval() {
        return collectInterval;
    }

    public void setCollectInterval(int collectInterval) {
        this.collectInterval = collectInterval;
    }

    public void addCollectorModel(CollectorModel collectorModel) {
        findAndSetNextAlias(collectorModel);
        collectorModels.add(collectorModel);
    }

    public void removeCollectorModel(CollectorModel collectorModel) {
        // Removes the first listed model that equals the argument by name, host and alias, which
        // need not be the same object.
        collectorModels.remove(collectorModel);
    }

    public CollectorModel[] getCollectorModels() {
        return collectorModels.toArray(new CollectorModel[collectorModels.size()]);
    }

    public void addModel(MonitorModel monitorModel) {
        CollectorModel[] collModels = monitorModel.getCollectorModels();
        for (CollectorModel collectorModel : collModels) {
            addCollectorModel(collectorModel);
        }
    }

    /**
     * Uses the same suffix scheme as for resources: drop one trailing digit, then try 1 to 24
     * against every listed alias. For example, adding a second "web" model on the same host with
     * alias "web" yields "web1" if that is free.
     */
    private void findAndSetNextAlias(CollectorModel collectorModel) {
        if (collectorModels.contains(collectorModel)) {
            String alias = collectorModel.getAlias();
            if (alias == null || alias.length() <= 0) {
                alias = collectorModel.getName();
            }
            char lastChar = alias.charAt(alias.length() - 1);
            if (Character.isDigit(lastChar)) {
                alias = alias.substring(0, alias.length() - 1);
            }
            String newAlias = alias;
            for (int i = 1; i < 25; i++) {
                newAlias = alias + i;
                if (!aliasExists(newAlias)) {
                    break;
                }
            }
            collectorModel.setAlias(newAlias);
        }
    }

    private boolean aliasExists(String alias) {
        for (CollectorModel colModel : collectorModels) {
            if (alias.equals(colModel.getAlias())) {
                return true;
            }
        }
        return false;
    }

}
