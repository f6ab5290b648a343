/*
 * Converts a monitor model to a JDOM element and back. Writing builds a Monitor element with an
 * Interval attribute and one Collector child per collector, each carrying Property, Resource and
 * Command children. Reading looks for a Monitor child directly under the document root. It creates
 * each collector by name through the factory and each resource from a copy of the collector's
 * available resource, then applies the attributes. Missing attributes and unknown names are
 * reported on standard output and that element is skipped, so the rest of the document is still
 * read.
 */
package com.brinoro.monitor.xml;

import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.ScriptableCommandResource;
import com.brinoro.monitor.resource.UnixCustomCommandResource;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * map MonitorModel to DOM and vice versa.
 *
 */
public class MonitorDomAdapter {

  /**
   * Used both for the element written and for the child looked up under the root, so the output of
   * getMonitorElement must be placed under some root element to be read back.
   */
  private static final String blockElementName = "Monitor";

  public Element getMonitorElement(MonitorModel model) {
    Element root = new Element(blockElementName);
    addElement(root, model);
    return root;
  }

  /**
   * Returns null only when the document gives no root element; with a root but no Monitor child it
   * returns a new model with no collectors.
   */
  public MonitorModel getMonitorModel(Document doc) {
    MonitorModel model = new MonitorModel();
    Element documentRootElement = doc.getRootElement();
    if (documentRootElement != null) {
      Element monitorElement = documentRootElement.getChild(blockElementName);
      if (monitorElement != null) {
        String interval = monitorElement.getAttributeValue("Interval");
        if (interval != null) {
          try {
            // A non-numeric interval leaves the model's existing interval unchanged.
            model.setCollectInterval(Integer.parseInt(interval));
          } catch (NumberFormatException ex) {
            // an invalid interval is ignored
          }
        }
        // All children of Monitor are passed in; addCollector ignores any that are not named
        // Collector.
        addCollector(model, monitorElement.getChildren().iterator());
      }
      return model;
    }
    return null;
  }

  private void addElement(Element monitorElement, MonitorModel model) {
    // Written as a decimal string so getMonitorModel can read it back with Integer.parseInt.
    monitorElement.setAttribute("Interval", "" + model.getCollectInterval());
    addElement(monitorElement, model.getCollectorModels());
  }

  private void addElement(Element monitorElement, CollectorModel[] collectorModels) {
    for (CollectorModel collectorModel : collectorModels) {
      Element collectorElement = new Element("Collector");
      addModel(collectorElement, collectorModel);
      monitorElement.addContent(collectorElement);
    }
  }

  private void addModel(Element parent, CollectorModel model) {
    parent.setAttribute("Enable", Boolean.toString(model.isEnabled()));
    parent.setAttribute("Name", model.getName());
    parent.setAttribute("Host", model.getHost());
    parent.setAttribute("Alias", model.getAlias());
    parent.setAttribute("Proxy", model.getProxy());
    addPropertyElements(parent, model);
    addResourceElements(parent, model.getResources());
  }

  private void addPropertyElements(Element parent, CollectorModel model) {
    String[] props = model.getPropertyNames();
    for (String key : props) {
      Element propertyElement = new Element("Property");
      propertyElement.setAttribute("Key", key);
      propertyElement.setAttribute("Value", model.getStringProperty(key));
      parent.addContent(propertyElement);
    }
  }

  private void addResourceElements(Element parent, Resource[] resources) {
    for (Resource resource : resources) {
      Element resourceElement = new Element("Resource");
      resourceElement.setAttribute("Enable", Boolean.toString(resource.isEnabled()));
      resourceElement.setAttribute("Name", resource.getName());
      resourceElement.setAttribute("Alias", resource.getAlias());
      // A ScriptableCommandResource gets a Command child only when it is also a
      // UnixCustomCommandResource; any other resource gets just the Enable, Name and Alias
      // attributes.
      if (resource instanceof DynamicResource) {
        addResourcePropertyElements(resourceElement, (DynamicResource) resource);
      } else if (resource instanceof ScriptableCommandResource
          && resource instanceof UnixCustomCommandResource) {
        addResourcePropertyElement(resourceElement, (ScriptableCommandResource) resource);
      }
      parent.addContent(resourceElement);
    }
  }

  private void addResourcePropertyElements(Element parent, DynamicResource dynamicResource) {
    String[] props = dynamicResource.getPropertyNames();
    for (String key : props) {
      Element propertyElement = new Element("Property");
      MonitorProperty prop = dynamicResource.getProperty(key);
      propertyElement.setAttribute("Key", key);
      propertyElement.setAttribute("Value", prop.getStringValue());
      parent.addContent(propertyElement);
    }
  }

  /**
   * The command goes into the Cmd attribute and the script into the element text, which is where
   * addCommand reads them back.
   */
  private void addResourcePropertyElement(Element parent, ScriptableCommandResource resource) {
    Element element = new Element("Command");
    element.setAttribute("Cmd", resource.getCommand());
    element.setText(resource.getScript());
    parent.addContent(element);
  }

  @SuppressWarnings("unchecked")
  private void addCollector(MonitorModel model, Iterator e) {
    while (e.hasNext()) {
      Element collectorElement = (Element) e.next();
      // Elements with any other name are skipped without a message.
      if (collectorElement.getName().equals("Collector")) {
        String name = collectorElement.getAttributeValue("Name");
        if (name == null) {
          missingAttributeFor(collectorElement, "Name");
          continue;
        }
        // A null result means the factory does not know the name; the collector is skipped
        // together with all its children.
        CollectorModel collectorModel = CollectorModelFactory.createCollectorModel(name);
        if (collectorModel == null) {
          System.out.println("Can't create collector model: " + name);
          continue;
        }
        String enableStr = collectorElement.getAttributeValue("Enable");
        if (enableStr != null) {
          // Boolean.valueOf gives true only for "true" in any letter case, so any other value
          // disables the collector.
          boolean enable = Boolean.valueOf(enableStr);
          collectorModel.setEnabled(enable);
        }
        String host = collectorElement.getAttributeValue("Host");
        if (host != null) {
          collectorModel.setHost(host);
        }
        String alias = collectorElement.getAttributeValue("Alias");
        if (alias != null) {
          collectorModel.setAlias(alias);
        }
        String proxy = collectorElement.getAttributeValue("Proxy");
        if (proxy != null) {
          collectorModel.setProxy(proxy);
        }
        // Property and Resource children are applied in document order; children with other names
        // are ignored.
        for (Object o : collectorElement.getChildren()) {
          Element element = (Element) o;
          String elementName = element.getName();
          if (elementName.equals("Property")) {
            addProperty(collectorModel, element);
          } else if (elementName.equals("Resource")) {
            addResource(collectorModel, element);
          }
        }
        // Added even when some or all of its properties or resources were rejected.
        model.addCollectorModel(collectorModel);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void addProperty(CollectorModel model, Element element) {
    String key = element.getAttributeValue("Key");
    if (key == null) {
      missingAttributeFor(element, "Key");
      return;
    }
    String value = element.getAttributeValue("Value");
    if (value == null) {
      missingAttributeFor(element, "Value");
      return;
    }
    // Both Key and Value are required; if either is missing, the property is not set.
    model.setProperty(key, value);
  }

  @SuppressWarnings("unchecked")
  private void addResource(CollectorModel model, Element element) {
    String name = element.getAttributeValue("Name");
    if (name == null) {
      missingAttributeFor(element, "Name");
      return;
    }
    Resource availableResource = model.getAvailableResource(name);
    // The resource is built with copy() from the collector's available resource; an unknown name
    // gives null, and the element is ignored.
    Resource resource = availableResource == null ? null : availableResource.copy();
    if (resource == null) {
      System.out.println("Unknown resource '" + name + "'for element '"
          + element.getName() + "' (Element ignored!):");
      return;
    }
    String enableStr = element.getAttributeValue("Enable");
    if (enableStr != null) {
      boolean enable = Boolean.valueOf(enableStr);
      resource.setEnabled(enable);
    }
    String alias = element.getAttributeValue("Alias");
    if (alias != null) {
      resource.setAlias(alias);
    }
    // DynamicResource is checked first, so a resource of both kinds only gets its Property
    // children applied.
    if (resource instanceof DynamicResource) {
      for (Object o : element.getChildren()) {
        Element subElement = (Element) o;
        String elementName = subElement.getName();
        if (elementName.equals("Property")) {
          addProperty((DynamicResource) resource, subElement);
        }
      }
    } else if (resource instanceof ScriptableCommandResource) {
      for (Object o : element.getChildren()) {
        Element subElement = (Element) o;
        String elementName = subElement.getName();
        if (elementName.equals("Command")) {
          // Each Command child sets the command and script again, so the last one in the document
          // wins.
          addCommand((ScriptableCommandResource) resource, subElement);
        }
      }
    }
    model.addResource(resource);
  }

  private void addProperty(DynamicResource dynResource, Element element) {
    String key = element.getAttributeValue("Key");
    if (key == null) {
      missingAttributeFor(element, "Key");
      return;
    }
    String value = element.getAttributeValue("Value");
    if (value == null) {
      missingAttributeFor(element, "Value");
      return;
    }
    // Only properties the resource already has can be set; an unknown key is reported and skipped.
    MonitorProperty prop = dynResource.getProperty(key);
    if (prop == null) {
      System.out.println("Property '" + key + "'for element '"
          + element.getName() + "' not found? (Element ignored!):");
      return;
    }
    prop.set(value);
  }

  private void addCommand(ScriptableCommandResource resource, Element element) {
    String cmd = element.getAttributeValue("Cmd");
    if (cmd == null) {
      missingAttributeFor(element, "Cmd");
      return;
    }
    resource.setCommand(cmd);
    // The element's text becomes the script, so a Command with no text sets an empty script.
    String script = element.getText();
    resource.setScript(script);
  }

  /**
   * Only prints a message; each caller skips the element itself by returning or continuing.
   */
  private void missingAttributeFor(Element element, String name) {
    System.out.println("Missing attribute '" + name + "'for element '"
        + element.getName() + "' (Element ignored!):");
  }
}
