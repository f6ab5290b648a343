/*
 * Creates collector models from the template array, which is read from the XML definitions once,
 * when the class is initialised. A new model is a copy of the template with the same name. It gets
 * the template's properties and shares its available resource objects, and its id is either fresh
 * from CollectorModel's counter or given. copyCollectorModel starts from such a template copy and
 * then applies the source model's settings, property values and monitored resources.
 */
package com.brinoro.monitor.model;

import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.monitor.resource.Resource;

public class CollectorModelFactory {
    private static final CollectorModel[] collectorModels = MonitorXMLParser.readAndCreateCollectorModels();

    private CollectorModelFactory() {
    }

    public static String[] getCollectors() {
        String[] ret = new String[collectorModels.length];
        int i = 0;
        for (CollectorModel collectorModel : collectorModels) {
            ret[i++] = collectorModel.getName();
        }
        return ret;
    }

    public static CollectorModel copyCollectorModel(CollectorModel model, boolean generateId) {
        // With generateId false the copy keeps the source's unique id; passing -1 asks for a new
        // one instead.
        CollectorModel copy = createCollectorModel(model.getName(), generateId ? -1 : model.getUniqueId());
        copy.setHost(model.getHost());
        copy.setAlias(model.getAlias());
        copy.setProxy(model.getProxy());
        copy.setEnabled(model.isEnabled());
        String[] props = model.getPropertyNames();
        for (String key : props) {
            // Values move as strings through setProperty, so a source key that the template lacks
            // is dropped.
            copy.setProperty(key, model.getStringProperty(key));
        }
        Resource[] resources = model.getResources();
        for (Resource resource : resources) {
            // Each resource is copied and passes through addResource, where its alias can be
            // changed.
            copy.addResource(resource.copy());
        }
        return copy;
    }

    public static CollectorModel createCollectorModel(String name) {
        return createCollectorModel(name, -1);
    }

    private static CollectorModel createCollectorModel(String name, int id) {
        for (CollectorModel collectorModel : collectorModels) {
            if (name.equals(collectorModel.getName())) {
                return copy(collectorModel, id);
            }
        }
        // Null means no template has this name.
        return null;
    }

    private static CollectorModel copy(CollectorModel model, int id) {
        CollectorModel copy;
        if (id >= 0) {
            copy = new CollectorModel(model.getName(), model.getCollectorClassName(), id);
        }
        else {
            copy = new CollectorModel(model.getName(), model.getCollectorClassName());
        }
        String[] propNames = model.getPropertyNames();
        for (String propName : propNames) {
            MonitorProperty prop = model.getProperty(propName);
            copy.addProperty(prop);
        }
        Resource[] resources = model.getAvailableResources();
        for (Resource resource : resources) {
            copy.addAvailableResource(resource);
        }
        return copy;
    }
}
