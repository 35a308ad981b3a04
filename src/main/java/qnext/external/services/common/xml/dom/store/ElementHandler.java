package qnext.external.services.common.xml.dom.store;

import org.w3c.dom.Element;

/**
 * Called for each element of a list that XmlParser.loadElements walks.
 */
public interface ElementHandler
{
    /**
     * Called in document order. loadElements does not catch what this throws.
     */
    public void handle(Element element);
}
