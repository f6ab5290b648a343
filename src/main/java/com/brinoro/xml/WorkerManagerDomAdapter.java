package com.brinoro.xml;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.worker.WorkerSettings;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: WorkerManagerDomAdapter </p>
 * <p>Description: Converts instances of WorkerInfos into XML format and
 *                 construct WorkerInfos from an XML DOM.</p>
 */

public class WorkerManagerDomAdapter extends AbstractDomAdapter {
    /**
     * These are the values of the "Threading" attribute. On reading, anything other than "normal",
     * including a missing attribute, means multi-threading.
     */
    public static final String THREADING_NORMAL = "normal";
    public static final String THREADING_MULTI = "multi";

    /**
     * Construct an AbstractDomAdapter for the root element
     * "WorkerManagers".
     */
    public WorkerManagerDomAdapter() {
        super("WorkerManagers");
    }

    /**
     * Converts the given Vector of ManagerInfos into XML format and adds 
     * the resulting XML elements as children to a new root XML Element.
     *
     * @param workerManagers Java Object representation of a set of
     *                       ManagerInfos
     * @return root element with the XML elements for the given ManagerInfos
     *         as children of the root element which builds the parent element
     */
    public Element getWorkerManagers(Vector workerManagers) {
        // The block is named "WorkerManagers", and each ManagerInfo becomes one "Manager" child of
        // it.
        Element root = new Element(this.getBlockElementName());
        this.addElement(root, workerManagers.elements());
        return root;
    }

    /**
     * Converts XML formatted ManagerInfo descriptions into Java Objects
     * of ManagerInfo.
     *
     * @param doc the Jdom document with the XML elements representing
     *             ManagerInfos.
     * 
     * @return A Vector of ManagerInfos created from the contents of doc,
     *         or null if the document has no root element
     */
    public Vector getWorkerManagers(Document doc) {
        // The result is null only when there is no root element. A root without a "WorkerManagers"
        // child gives an empty Vector.
        Vector<ManagerInfo> v = new Vector<>();

        Element documentRootElement = doc.getRootElement();
        if (documentRootElement != null) {
            Element managersRoot = documentRootElement.getChild(this.getBlockElementName());

            if (managersRoot != null) {
                List managers = managersRoot.getChildren();
                this.addManagerInfo(v, managers.iterator());
            }
            return v;
        } else {
            return null;
        }
    }

    /**
     * Children not named "Manager" are skipped, and so are children of a Manager not named
     * "Worker". Managers are added in document order.
     */
    private void addManagerInfo(Vector<ManagerInfo> v, Iterator e) {
        Element manager, child;
        String managerLabel, workerLabel;
        int threads = 0;

        while (e.hasNext()) {
            manager = (Element)e.next();
            managerLabel = manager.getName();

            if (managerLabel.equals("Manager")) {
                String hostName = manager.getAttributeValue("HostName");
                if (hostName == null) {
                    this.missingAttributeFor(manager, "HostName");
                    continue;     // TODO Correct error handling ?
                }

                ManagerInfo mi = new ManagerInfo();
                mi.setManagerId(hostName);

                Vector<WorkerInfo> workerInfos = new Vector<>();

                for (Object o : manager.getChildren()) {
                    child = (Element) o;
                    workerLabel = child.getName();
                    if (workerLabel.equals("Worker")) {
                        // set default values
                        WorkerSettings workerSettings = new WorkerSettings();

                        String logicalNames = child.getAttributeValue("LogicalNames");
                        String threading = child.getAttributeValue("Threading");
                        // A missing Threading attribute gives null here, which is not "normal", so
                        // the worker is multi-threaded.
                        workerSettings.setMultiThreading(!THREADING_NORMAL.equals(threading));

                        // A missing or non-numeric Ratio makes parseInt throw
                        // NumberFormatException, and null input does too. The value set by the
                        // WorkerSettings constructor is then kept. The Delay parse below works the
                        // same way.
                        try {
                            workerSettings.setRatio(Integer.parseInt(child.getAttributeValue("Ratio")));
                        } catch (RuntimeException ex) {
                            // use default
                        }
                        try {
                            workerSettings.setDelay(Integer.parseInt(child.getAttributeValue("Delay")));
                        } catch (RuntimeException ex) {
                            // use default
                        }

                        // The WorkerInfo joins workerInfos before "Threads" is checked, and leaves it
                        // again when that is missing.
                        WorkerInfo wi = new WorkerInfo();
                        wi.setManagerId(hostName);
                        workerSettings.setLogicalNames(logicalNames);
                        wi.setWorkerSettings(workerSettings);

                        workerInfos.addElement(wi);

                        String noThreads = child.getAttributeValue("Threads");
                        if (noThreads == null) {
                            this.missingAttributeFor(child, "Threads");
                            workerInfos.removeElement(wi);
                            continue;     // TODO Correct error handling ?
                        }

                        // A non-numeric Threads value gives zero threads, and a negative one also
                        // adds none because the loop does not run. For example, "3" gives three
                        // fresh WorkerThreadInfo objects.
                        try {
                            threads = Integer.parseInt(noThreads);
                        } catch (NumberFormatException ex) {
                            threads = 0;
                        }

                        Vector<WorkerThreadInfo> workerThreadInfos = new Vector<>();

                        for (int i = 0; i < threads; i++) {
                            workerThreadInfos.addElement(new WorkerThreadInfo());
                        }

                        wi.setWorkerThreadInfo(workerThreadInfos);
                        // The same workerInfos Vector is set again after each worker. A Manager
                        // with no Worker children never has setWorkerInfo called.
                        mi.setWorkerInfo(workerInfos);
                    }
                }
                v.addElement(mi);
            }
        }
    }

    /**
     * This mirrors addManagerInfo. "Threads" is written as the size of the thread list, so reading
     * it back restores only that count of new WorkerThreadInfo objects and no per-thread state.
     */
    private void addElement(Element parent, Enumeration e) {
        Element managerElement, workerElement;
        Enumeration ee;
        WorkerInfo wi;

        while (e.hasMoreElements()) {
            ManagerInfo mi = (ManagerInfo)e.nextElement();

            managerElement = new Element("Manager");
            managerElement.setAttribute("HostName", mi.getManagerId());
            parent.addContent(managerElement);

            ee = mi.getWorkerInfo().elements();
            while (ee.hasMoreElements()) {
                wi = (WorkerInfo)ee.nextElement();

                workerElement = new Element("Worker");
                int threads = wi.getWorkerThreadInfo().size();
                workerElement.setAttribute("Threads", Integer.toString(threads));
                WorkerSettings workerSettings = wi.getWorkerSettings();
                workerElement.setAttribute("LogicalNames", workerSettings.getLogicalNames());
                workerElement.setAttribute("Threading", workerSettings.isMultiThreading() ? THREADING_MULTI : THREADING_NORMAL);
                // Ratio and Delay are written as decimal strings, so the Integer.parseInt calls on
                // reading accept them.
                workerElement.setAttribute("Ratio", "" + workerSettings.getRatio());
                workerElement.setAttribute("Delay", "" + workerSettings.getDelay());

                managerElement.addContent(workerElement);
            }
        }
    }
}
