/*
 * Builds the collector templates from the monitor.xml resource on the class path. The root may
 * hold generic properties and resources that collector entries reference by idref. Each collector
 * entry under collectors names its implementation class and lists inline or referenced properties
 * and resources. Parsing reads the document, then the generic definitions, then one CollectorInfo
 * per collector, and finally one CollectorModel per info with its properties added and its
 * resources registered as available. A document that cannot be found or read yields an empty
 * array, while exceptions from entries inside a readable document are not caught here.
 */
package com.brinoro.monitor.model;

import com.brinoro.monitor.properties.MonitorProperties;
import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.ResourceFactory;
import com.brinoro.monitor.resource.ScriptableCommandResource;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MonitorXMLParser {
    /**
     * The leading slash makes Class.getResource resolve the name from the class path root rather
     * than this class's package.
     */
    private static final String XML_URL = "/monitor.xml";

    public static CollectorModel[] readAndCreateCollectorModels() {
        Document doc;
        try {
            doc = readDocument();
        }
        catch (Exception ex) {
            System.err.println("Fatal: Can't initialize monitor collectors: " + ex.getMessage());
            return new CollectorModel[0];
        }

        MonitorProperties genericProps = getGenericProperties(doc);
        List<Resource> genericResources = getGenericResources(doc);

        List<CollectorInfo> collectorInfos = getCollectorInfos(doc, genericProps, genericResources);
        List<CollectorModel> models = new ArrayList<CollectorModel>();

        for (CollectorInfo collectorInfo : collectorInfos) {
            // This constructor draws each template's id from CollectorModel's shared counter.
            CollectorModel model = new CollectorModel(
                    collectorInfo.getName(), collectorInfo.getClassName());
            MonitorProperties monitorProperties = collectorInfo.getProperties();

            // Both null checks are needed because CollectorInfo leaves properties and resources
            // null when the collector entry has no such element.
            if (monitorProperties != null) {
                MonitorProperty[] props = monitorProperties.getProperties();
                for (MonitorProperty prop : props) {
                    model.addProperty(prop);
                }
            }

            List<Resource> resources = collectorInfo.getResources();
            if (resources != null) {
                for (Resource resource : resources) {
                    model.addAvailableResource(resource);
                }
            }

            models.add(model);
        }

        return models.toArray(new CollectorModel[models.size()]);
    }

    private static Document readDocument()
            throws JDOMException, IOException {

        // The true argument turns on validation, so the document must satisfy its declared DTD to
        // load.
        SAXBuilder builder = new SAXBuilder(true);
        URL url = MonitorXMLParser.class.getResource(XML_URL);
        if (url == null) {
            throw new IOException("Monitor definitions: " + XML_URL + " not found");
        }
        return builder.build(MonitorXMLParser.class.getResource(XML_URL));
    }

    /**
     * Returns null when the root has no properties element, and getProperties then treats every
     * idref as unresolved.
     */
    private static MonitorProperties getGenericProperties(Document doc) {

        Element root = doc.getRootElement();
        Element properties = root.getChild("properties");
        if (properties != null) {
            return getProperties(properties, null);
        }
        return null;
    }

    private static List<Resource> getGenericResources(Document doc) {

        Element root = doc.getRootElement();
        Element resources = root.getChild("resources");
        if (resources != null) {
            return getResources(resources, null);
        }
        return null;
    }

    /**
     * An entry with idref takes a copy of the generic property with that key, or is skipped with a
     * warning when genericProps is null or lacks that key. Any other entry needs an id and
     * data-type, default, label and description children. Its data-type must be the name of a
     * PropertyType constant, and the default is applied only when it is not blank.
     */
    private static MonitorProperties getProperties(Element parent,
                                                   MonitorProperties genericProps) {
        MonitorProperties properties = new MonitorProperties();

        List propsList = parent.getChildren("property");
        for (Object o : propsList) {
            Element element = (Element) o;
            String idRef = element.getAttributeValue("idref");
            if (idRef != null) {
                if (genericProps != null && genericProps.getProperty(idRef) != null) {
                    MonitorProperty prop = genericProps.getProperty(idRef);
                    properties.addProperty(idRef, prop.copy());
                }
                else {
                    System.out.println("Warning: Reference to property: " + idRef + " not found");
                }
                // A referenced entry skips the inline parsing below, whatever other content it
                // has.
                continue;
            }

            String idStr = element.getAttributeValue("id");
            String dataTypeStr = element.getChild("data-type").getTextTrim();
            String defaultStr = element.getChild("default").getTextTrim();
            String label = element.getChild("label").getTextTrim();
            String descriptionStr = element.getChild("description").getTextTrim();

            MonitorProperty prop = new MonitorProperty(MonitorProperty.PropertyType.valueOf(dataTypeStr),
                    idStr, label, descriptionStr);
            if (defaultStr != null && defaultStr.length() > 0) {
                prop.set(defaultStr);
            }

            properties.addProperty(idStr, prop);
        }
        return properties;
    }

    private static List<CollectorInfo> getCollectorInfos(Document doc, MonitorProperties genericProps,
                                                         List<Resource> genericResources) {
        // The root must contain a collectors element, which the overload below reads without a
        // null check.
        Element root = doc.getRootElement();
        Element collectors = root.getChild("collectors");
        return getCollectorInfos(collectors, genericProps, genericResources);
    }

    private static List<CollectorInfo> getCollectorInfos(Element parent, MonitorProperties genericProps,
                                                         List<Resource> genericResources) {
        List<CollectorInfo> retList = new ArrayList<CollectorInfo>();
        List collectorElementList = parent.getChildren("collector");
        for (Object o : collectorElementList) {
            retList.add(getCollectorInfo((Element) o, genericProps, genericResources));
        }
        return retList;
    }

    private static CollectorInfo getCollectorInfo(Element element, MonitorProperties genericProps,
                                                  List<Resource> genericResources) {
        // Both attributes are passed on as read; a missing attribute becomes null in the
        // CollectorInfo.
        String name = element.getAttributeValue("name");
        String clazz = element.getAttributeValue("collector-impl");

        CollectorInfo collectorInfo = new CollectorInfo(name, clazz);
        Element properties =  element.getChild("properties");
        if (properties != null) {
            collectorInfo.setProperties(
                    getProperties(properties, genericProps));
        }

        Element resources =  element.getChild("resources");

        if (resources != null) {
            collectorInfo.setResources(
                    getResources(resources, genericResources));
        }

        return collectorInfo;
    }

    /**
     * Keeps document order. Referenced resources are the very objects from the generic list, so
     * collectors that refer to the same id share one instance. Unresolved references, and
     * resources the factory cannot create, are left out.
     */
    private static List<Resource> getResources(Element parent, List<Resource> genericResources) {
        List<Resource> retList = new ArrayList<Resource>();
        List  collectorElementList = parent.getChildren("resource");
        for (Object o : collectorElementList) {
            Element element = (Element) o;
            String idRef = element.getAttributeValue("idref");
            if (idRef != null) {
                Resource resource = getGenericResource(idRef, genericResources);
                if (resource != null) {
                    retList.add(resource);
                }
                else {
                    System.out.println("Warning: Reference to resource: " + idRef + " not found");
                }
                continue;
            }

            Resource resource = getResource(element);
            if (resource != null) {
                retList.add(resource);
            }
        }
        return retList;
    }

    /**
     * The idref is parsed as an int and compared with getId, so idref "7" matches the generic
     * resource whose id is 7. The first match wins, and a non-numeric idref makes parseInt throw.
     */
    private static Resource getGenericResource(String idStr, List<Resource> genericResources) {
        if (genericResources != null) {
            int id = Integer.parseInt(idStr);
            for (Resource genericResource : genericResources) {
                if (genericResource.getId() == id) {
                    return genericResource;
                }
            }
        }
        return null;
    }

    /**
     * The id attribute must be an integer. resource-impl is handed to ResourceFactory, and a null
     * result drops the entry. Scriptable command resources get the command and script child texts,
     * which are null when absent. Dynamic resources get their own inline properties, parsed
     * without generic lookup, so any idref there only produces a warning.
     */
    private static Resource getResource(Element element) {
        String idStr = element.getAttributeValue("id");
        int id = Integer.parseInt(idStr);
        String className = element.getAttributeValue("resource-impl");
        String name = element.getAttributeValue("name");
        String description = element.getChildTextTrim("description");

        Resource resource = ResourceFactory.createResource(className, id, name, description);
        if (resource == null) {
            return null;
        }

        if (resource instanceof ScriptableCommandResource) {
            String commandStr = element.getChildTextTrim("command");
            ((ScriptableCommandResource)resource).setCommand(commandStr);
            String scriptStr = element.getChildTextTrim("script");
            ((ScriptableCommandResource)resource).setScript(scriptStr);
        }
        else if (resource instanceof DynamicResource) {
            Element properties =  element.getChild("properties");
            if (properties != null) {
                MonitorProperties monitorProperties = getProperties(properties, null);
                if (monitorProperties != null) {
                    MonitorProperty[] props = monitorProperties.getProperties();
                    for (MonitorProperty prop : props) {
                        ((DynamicResource)resource).addProperty(prop);
                    }
                }
            }
        }

        return resource;
    }

    /**
     * Holds one collector entry between parsing and model creation.
     */
    static class CollectorInfo {
        private final String name;
        private final String clazz;
        MonitorProperties properties;
        List<Resource> resources;

        public CollectorInfo(String name, String clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public String getClassName() {
            return clazz;
        }

        public void setProperties(MonitorProperties properties) {
            this.properties = properties;
        }

        public MonitorProperties getProperties() {
            return properties;
        }

        public void setResources(List<Resource> resourceInfos) {
            this.resources = resourceInfos;
        }

        public List<Resource> getResources() {
            return resources;
        }

    }

    /**
     * Runs the parse once and discards the result, so only its printed warnings and errors show.
     */
    public static void main(String[] args) {
        readAndCreateCollectorModels();
    }
}
