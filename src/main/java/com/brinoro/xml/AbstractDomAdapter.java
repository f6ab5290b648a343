package com.brinoro.xml;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: AbstractDomAdapter </p>
 * <p>Description: Base class for all xml adapters which transform
 *                 serializable java objects (e.g. beans) into XML Elements
 *                 and construct java objects from a DOM.  </p>
 */

public abstract class AbstractDomAdapter {

    // The name of the element that is the parent parent of further 
    // business model element (e.g. tasks or mappings)
    private String blockElementName;

    /**
     * @param blockElementName The name of the element that is the parent parent of further 
     *                         business model element (e.g. tasks or mappings)
     */
    public AbstractDomAdapter(String blockElementName) {
        super();
        this.blockElementName = blockElementName;
    }

    /**
     * @return the root element name of this business model element
     */
    public String getBlockElementName() {
        return this.blockElementName;
    }

    /**
     * @param doc the Document 
     * @param elementName The name of the element 
     * @return true if the element is a child of the document root element
     */
    public boolean hasRootElement(Document doc, String elementName) {
        // Only a direct child of the document root with this exact name counts; deeper descendants
        // are not searched. A document whose root lookup yields null gives false.
        Element documentRootElement = doc.getRootElement();
        if (documentRootElement != null) {
            Element taskSequencesElement =
                   documentRootElement.getChild(elementName);

            if (taskSequencesElement != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param doc the Document 
     * @param elementName The name of the element 
     * @return true if the root element is in document and has childs
     */
    public boolean hasRootElementChilds(Document doc, String elementName) {
        Element documentRootElement = doc.getRootElement();
        if (documentRootElement != null) {
            Element taskSequencesElement =
                   documentRootElement.getChild(elementName);

            // A block that is present but has no child elements counts as absent, so an empty
            // block gives false, the same as a missing one.
            if (taskSequencesElement == null || taskSequencesElement.getChildren().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * These reporters only print to standard output and throw nothing. The caller decides whether
     * to skip the element or carry on.
     */
    protected void missingAttributeFor(final Element element, final Exception e) {
        // TODO Correct exception handling !!
        System.out.println("Missing attribute for element '" + element.getName() + "' (Element ignored!):");
        System.out.println(e.getMessage());
    }

    protected void missingAttributeFor(final Element element, final String name) {
        System.out.println("Missing attribute '" + name + "'for element '" + element.getName() + "' (Element ignored!):");
    }

    protected void missingElementFor(final Element element, final String missingElement, final Exception e) {
        // TODO Correct exception handling !!
        System.out.println("Missing " + missingElement + " child element for " + "element '" + element.getName() + "' " +
                           "(Element ignored!):");
        System.out.println(e.getMessage());
    }

    protected void conversionErrorFor(final Element element, final Exception e) {
        // TODO Correct exception handling !!
        System.out.println("Data Conversion error for element '" + element.getName() + "' (Element ignored!):");
        System.out.println(e.getMessage());
    }

}
