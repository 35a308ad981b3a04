package qnext.external.services.common.xml.dom.store;

import org.w3c.dom.Element;

import qnext.external.services.common.util.xml.dom.XmlSerializable;

/**
 * An object that writes itself into a DOM element and reads itself back from one.
 */
public interface XmlStore extends XmlSerializable
{
    /**
     * Reads an element of the shape that saveToXml writes.
     */
    public void loadFromXml(Element element);
}
