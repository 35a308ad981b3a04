package qnext.external.services.common.util.xml.dom;

import org.w3c.dom.Element;

/**
 * An object that writes itself into a DOM element.
 */
public interface XmlSerializable
{
    /**
     * XmlParser passes an element already appended to its parent.
     */
    public void saveToXml(Element element);
}
