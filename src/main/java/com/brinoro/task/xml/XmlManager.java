/*
 * Maps the scenario model to JDOM elements and back. Writing goes through addScenarioModel, which
 * appends the chosen blocks to a root element the caller owns, and then output, which serializes
 * the finished document. Reading needs setDocument first; after that, the is...InDocument checks
 * and getScenarioModel all look at that document's root. The scenario tree is written and read
 * recursively in child order, so the order of tasks and sequences survives a round trip.
 */
package com.brinoro.task.xml;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes the scenario model part of a .plc document: the blocks TaskTypes,
 * TaskSequences and DataSources below the root element.
 */
public class XmlManager {

    private static final String ROOT = "BrinoRo";
    private static final String TASK_TYPES = "TaskTypes";
    private static final String TASK_SEQUENCES = "TaskSequences";
    private static final String DATA_SOURCES = "DataSources";

    private Document document;

    public static Element createRootElement() {
        return new Element(ROOT);
    }

    /**
     * Writes the document and flushes the stream, leaving it open.
     */
    public static void output(Document doc, OutputStream out) throws IOException {
        // PRESERVE mode keeps the whitespace of text content, so data source values with leading
        // or trailing spaces read back unchanged.
        new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.PRESERVE)).output(doc, out);
        out.flush();
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public boolean isTaskTypesInDocument() {
        return hasChildren(TASK_TYPES);
    }

    public boolean isScenariosInDocument() {
        return hasChildren(TASK_SEQUENCES);
    }

    public boolean isParameterGeneratorsInDocument() {
        return hasChildren(DATA_SOURCES);
    }

    private boolean hasChildren(String block) {
        // Needs setDocument to have been called. A block counts only if it is present and holds at
        // least one child element, so an empty TaskTypes element reports false.
        Element e = document.getRootElement().getChild(block);
        return e != null && !e.getChildren().isEmpty();
    }

    /**
     * Adds the chosen blocks of the model to root.
     */
    public void addScenarioModel(Element root, ScenarioModel model, boolean taskTypes,
            boolean scenarios, boolean dataSources) {
        if (taskTypes) {
            Element block = new Element(TASK_TYPES);
            for (String type : model.getCustomTaskTypes()) {
                block.addContent(new Element("TaskType").setAttribute("Class", type));
            }
            root.addContent(block);
        }
        if (scenarios) {
            Element block = new Element(TASK_SEQUENCES);
            // The tree root itself is not written; only its children and their subtrees become
            // elements of the block.
            addChildren(block, model.getScenarioTreeModel().getRootNode());
            root.addContent(block);
        }
        if (dataSources) {
            Element block = new Element(DATA_SOURCES);
            DataSourceModel dsm = model.getDataSourceModel();
            for (String name : dsm.getNames()) {
                Element source = new Element("DataSource").setAttribute("Name", name);
                // Each data source becomes one element with a Value child per value, in the order
                // getValues returns them.
                for (String value : dsm.getValues(name)) {
                    source.addContent(new Element("Value").setText(value));
                }
                block.addContent(source);
            }
            root.addContent(block);
        }
    }

    private void addChildren(Element parent, AbstractInfoNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            AbstractInfoNode child = (AbstractInfoNode) node.getChildAt(i);
            Element e;
            if (child instanceof TaskNode) {
                TaskNode task = (TaskNode) child;
                e = new Element("Task").setAttribute("Type", task.getTaskType());
                // Properties are written as Property children with Name and Value attributes, in
                // the map's iteration order.
                for (Map.Entry<String, String> p : task.getProperties().entrySet()) {
                    e.addContent(new Element("Property").setAttribute("Name", p.getKey())
                            .setAttribute("Value", p.getValue()));
                }
            } else if (child instanceof TaskSequenceDistributorNode) {
                TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) child;
                DistributionInfo di = scenario.getDistributionInfo();
                e = new Element("Scenario")
                        .setAttribute("Active", String.valueOf(scenario.isActive()))
                        .setAttribute("Instances", String.valueOf(di.getInstances()))
                        .setAttribute("StopTime", String.valueOf(di.getStopTime()));
                // The attribute is left out when null; reading a missing attribute yields null
                // again, so both directions agree.
                if (scenario.getLogicalNames() != null) {
                    e.setAttribute("LogicalNames", scenario.getLogicalNames());
                }
            } else {
                // Any other node becomes a plain Sequence, and readChildren treats every element
                // that is neither Task nor Scenario as a sequence.
                e = new Element("Sequence");
            }
            // Every element carries Name, and its whole subtree is built before it is attached to
            // parent.
            e.setAttribute("Name", child.getName());
            addChildren(e, child);
            parent.addContent(e);
        }
    }

    /**
     * @return the model of all blocks in the document, empty where a block is missing
     * @throws IOException if a value does not parse
     */
    public ScenarioModel getScenarioModel() throws IOException {
        ScenarioModel model = new ScenarioModel();
        Element root = document.getRootElement();
        try {
            // children turns a missing block into an empty list, so a document without a block
            // yields an empty part of the model instead of an error.
            for (Element e : children(root.getChild(TASK_TYPES))) {
                model.getCustomTaskTypes().add(e.getAttributeValue("Class"));
            }
            readChildren(root.getChild(TASK_SEQUENCES), model.getScenarioTreeModel().getRootNode());
            for (Element e : children(root.getChild(DATA_SOURCES))) {
                List<String> values = new ArrayList<String>();
                for (Element v : children(e)) {
                    values.add(v.getText());
                }
                model.getDataSourceModel().setValues(e.getAttributeValue("Name"), values);
            }
        } catch (RuntimeException ex) {
            throw new IOException("Bad scenario model in document: " + ex, ex);
        }
        return model;
    }

    private void readChildren(Element parent, AbstractInfoNode node) {
        for (Element e : children(parent)) {
            String name = e.getAttributeValue("Name");
            if (e.getName().equals("Task")) {
                TaskNode task = new TaskNode(name, e.getAttributeValue("Type"));
                for (Element p : children(e)) {
                    task.setProperty(p.getAttributeValue("Name"), p.getAttributeValue("Value"));
                }
                node.add(task);
                continue;
            }
            TaskSequenceNode seq;
            if (e.getName().equals("Scenario")) {
                TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode(name);
                // Boolean.parseBoolean gives false for a missing attribute or for any text other
                // than true, ignoring case.
                scenario.setActive(Boolean.parseBoolean(e.getAttributeValue("Active")));
                scenario.setDistributionInfo(new DistributionInfo(
                        Integer.parseInt(e.getAttributeValue("Instances")),
                        Integer.parseInt(e.getAttributeValue("StopTime"))));
                scenario.setLogicalNames(e.getAttributeValue("LogicalNames"));
                seq = scenario;
            } else {
                seq = new TaskSequenceNode(name);
            }
            readChildren(e, seq);
            node.add(seq);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> children(Element e) {
        // JDOM returns the live child element list as a raw List, hence the unchecked cast. A null
        // element gives a new empty list.
        return e == null ? new ArrayList<Element>() : e.getChildren();
    }
}
