package com.brinoro.xml;

import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.xml.MonitorDomAdapter;
import com.brinoro.task.model.ScenarioModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <p>Title: XmlManager </p>
 * <p>Description: Responsible for all BrinoRo specific xml data processing,
 *                 processing.</p>
 */
public class XmlManager {
    private com.brinoro.task.xml.XmlManager taskXmlManager = new com.brinoro.task.xml.XmlManager();

    private SAXBuilder saxBuilder;
    private Document document;

    private boolean   hasScenarios;
    private boolean   hasCustomTasks;
    private boolean   hasDataSources;
    private boolean   hasManagers;
    private boolean   hasMonitors;

    private ScenarioModel readScenarioModel;
    private Vector readWorkerManagers;
    private MonitorModel readMonitorModel;

    /**
     * Load the task model from the XML file
     *
     * @param in the concrete input stream for this model
     *
     * @exception IOException if an error occurs during reading
     *                        the data model from the stream
     */
    public void load(InputStream in) throws IOException {
		// The document must be handed to taskXmlManager before its queries below, since they all
		// read that document.
		document = readDocument(in);
		taskXmlManager.setDocument(document);
		hasScenarios    = taskXmlManager.isScenariosInDocument();
		hasCustomTasks  = taskXmlManager.isTaskTypesInDocument();
		hasDataSources  = taskXmlManager.isParameterGeneratorsInDocument();
		readScenarioModel = taskXmlManager.getScenarioModel();
		WorkerManagerDomAdapter wmda = new WorkerManagerDomAdapter();
		// This is true only if the "WorkerManagers" block has at least one child. An empty block
		// gives false even though readWorkerManagers is then an empty Vector.
		hasManagers		= wmda.hasRootElementChilds(document, wmda.getBlockElementName());
		// This is null when the document has no root element.
		readWorkerManagers = wmda.getWorkerManagers(document);
		readMonitorModel = new MonitorDomAdapter().getMonitorModel(document);
    }

	/**
	 * These flags and models reflect the last successful load. Before any load the flags are false
	 * and the models null.
	 */
	public boolean isScenariosInDocument() {
		return hasScenarios;
	}

	public boolean isCustomTaskTypesInDocument() {
		return hasCustomTasks;
	}

	public boolean isDataSourcesInDocument() {
		return hasDataSources;
	}

	public boolean isManagersInDocument() {
		return hasManagers;
	}

	/**
	 * Calling this before load dereferences a null model. It agrees with save, which writes the
	 * monitor block only when there is at least one collector.
	 */
	public boolean isMonitorInDocument() {
		return readMonitorModel.getCollectorModels().length > 0;
	}

	public ScenarioModel getScenarioModel() throws IOException {
		return readScenarioModel;
	}

	public Vector getWorkerManagers() {
		return readWorkerManagers;
	}

	public MonitorModel getMonitorModel() {
		return readMonitorModel;
	}

    /**
     * Save the task model as XML file
     *
     * @param out the concrete output stream to write the data model
     *            as the XML tree fo the given file
     * @param scenarioModel
     * @param taskTypes true if the task type settings should be written
     * @param scenarios true if the scenarios should be written
     * @param dataSources true if the data sources should be written
     * @param managers
     * @param monitorModel
     * @exception IOException if an error occurs during writing
     *                        the data model to the file
     */
    public void save(OutputStream out, ScenarioModel scenarioModel,
		boolean taskTypes, boolean scenarios, boolean dataSources,
		Vector managers, MonitorModel monitorModel) throws IOException {

		// Children are added in a fixed order: the scenario model content first, then managers,
		// then the monitor.
		Element root = com.brinoro.task.xml.XmlManager.createRootElement();

		taskXmlManager.addScenarioModel(root, scenarioModel, taskTypes, scenarios, dataSources);
		
		// A null Vector writes no "WorkerManagers" element. An empty Vector writes an empty one,
		// which load then reports as no managers.
		if (managers != null) {	
			root.addContent(new WorkerManagerDomAdapter().getWorkerManagers(managers));
		}
		if (monitorModel != null && monitorModel.getCollectorModels().length > 0) {
			root.addContent(new MonitorDomAdapter().getMonitorElement(monitorModel));
		}


		Document doc = new Document(root);

		com.brinoro.task.xml.XmlManager.output(doc, out);
    }

    private Document readDocument(InputStream in)
                                  throws java.io.IOException {

        // Reuse the same SAX builder.
        if (saxBuilder == null) {
            saxBuilder = createSAXBuilder();
            // Never resolve external entities or DTDs
            saxBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty reader is returned instead of null, because null would make the
                    // parser fall back to its default resolution and fetch the entity.
                    return new InputSource(new StringReader(""));
                }
            });
        }

        try {
            document = saxBuilder.build(in);

            return document;
        } catch (JDOMException ex) {
            // Only the message of the JDOMException is kept, and its cause is not attached to the
            // IOException.
            throw new IOException(ex.getMessage());
        }
    }

	private SAXBuilder createSAXBuilder() {
		// This system property may name a SAX parser class. Without it, JDOM's default parser is
		// used.
		String parserClassName = System.getProperty("brinoro.xml.saxparser");
		if (parserClassName != null) {
			return new SAXBuilder(parserClassName);
		} else {
			return new SAXBuilder();
		}
	}

}
