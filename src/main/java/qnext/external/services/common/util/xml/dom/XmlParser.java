package qnext.external.services.common.util.xml.dom;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import qnext.external.services.common.xml.dom.store.ElementHandler;

/**
 * DOM helpers for the configuration and native XML. Failures come out as unchecked exceptions.
 */
public final class XmlParser
{
    private XmlParser()
    {
    }

    /**
     * Any parse failure, null text included, comes out as IllegalArgumentException carrying the
     * cause.
     */
    public static Document parse(String text)
    {
        try
        {
            // A new factory each call with default settings, so the parser is not namespace aware.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    /**
     * @return the root element, named tag, of a new document
     */
    public static Element createRoot(String tag)
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(tag);
            doc.appendChild(root);
            return root;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String toXml(Document doc)
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Output starts at the root element with no declaration line.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the first direct child element named tag (ignoring case), or null
     */
    public static Element findChild(Node parent, String tag)
    {
        if (null == parent)
        {
            return null;
        }
        for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling())
        {
            // Only direct children are searched, and names match ignoring case. A null tag matches
            // nothing.
            if ((Node.ELEMENT_NODE == n.getNodeType()) && n.getNodeName().equalsIgnoreCase(tag))
            {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * @return the node's text, or def when the node is null or has no text
     */
    public static String getText(Node node, String def)
    {
        if (null == node)
        {
            return def;
        }
        String text = node.getTextContent();
        // Empty text counts as missing, so an element written with null text reads back as def.
        return ((null == text) || (0 == text.length())) ? def : text;
    }

    public static int getInt(Node node, int def)
    {
        String text = getText(node, null);
        try
        {
            // Spaces around the number are trimmed. Text that is not a whole int, or is too large
            // for one, gives def.
            return (null == text) ? def : Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public static boolean getBoolean(Node node, boolean def)
    {
        // Only true or false, in any case, is read. Anything else, or no text, gives def.
        String text = getText(node, "").trim();
        if ("true".equalsIgnoreCase(text))
        {
            return true;
        }
        return "false".equalsIgnoreCase(text) ? false : def;
    }

    /**
     * Appends {@code <tag>text</tag>}; a null text gives an empty element, read back as missing.
     */
    public static Element setText(Element parent, String tag, String text)
    {
        // Created in the parent's document so that it can be appended there.
        Element e = parent.getOwnerDocument().createElement(tag);
        if (null != text)
        {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    /**
     * Appends {@code <tag>} and lets the object write itself into it.
     */
    public static Element appendElement(Element parent, String tag, XmlSerializable object)
    {
        Element e = parent.getOwnerDocument().createElement(tag);
        // Appended before the object writes, so the object gets an element already in the tree.
        parent.appendChild(e);
        object.saveToXml(e);
        return e;
    }

    /**
     * Appends {@code <listTag>} with an {@code <itemTag>} for each item, each item writing itself.
     */
    public static Element writeList(Element parent, List items, String listTag, String itemTag)
    {
        Element list = parent.getOwnerDocument().createElement(listTag);
        parent.appendChild(list);
        for (Iterator it = items.iterator(); it.hasNext(); )
        {
            // Every item must be XmlSerializable. A wrong item throws ClassCastException, and the
            // items before it stay written.
            appendElement(list, itemTag, (XmlSerializable)it.next());
        }
        return list;
    }

    /**
     * @param doc the document to create in, or null for the parent's
     * @param context passed through, unused
     * @return the parent's child named name, created when there is none
     */
    public static Element getOrCreateChild(Document doc, Element parent, String name, Object context)
    {
        // The lookup ignores case, so a child whose name differs only in case is reused.
        Element child = findChild(parent, name);
        if (null == child)
        {
            // A doc other than the parent's owner makes appendChild throw a DOMException.
            child = ((null != doc) ? doc : parent.getOwnerDocument()).createElement(name);
            parent.appendChild(child);
        }
        return child;
    }

    /**
     * Calls the handler for each {@code <itemTag>} child of the element, or of its listTag child
     * when listTag is not null.
     */
    public static void loadElements(Element element, String listTag, String itemTag, ElementHandler handler)
    {
        // A missing list child means no calls, not an error.
        Node list = (null == listTag) ? element : findChild(element, listTag);
        for (Node n = (null == list) ? null : list.getFirstChild(); null != n; n = n.getNextSibling())
        {
            if ((Node.ELEMENT_NODE == n.getNodeType()) && n.getNodeName().equalsIgnoreCase(itemTag))
            {
                handler.handle((Element)n);
            }
        }
    }

    /**
     * Writes each entry as {@code <itemTag><keyTag>key</keyTag><valueTag>value</valueTag></itemTag>},
     * the value writing itself, inside the element or its new listTag child.
     * @param sorted write the entries in key order
     */
    public static void saveElements(Element element, Map map, String listTag, String itemTag, String keyTag,
        String valueTag, boolean sorted)
    {
        // The list element is always added, even for an empty map.
        Element list = (null == listTag) ? element : setText(element, listTag, null);
        // Sorting copies into a TreeMap, so keys must be comparable with each other and not null.
        Map entries = sorted ? new java.util.TreeMap(map) : map;
        for (Iterator it = entries.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)it.next();
            Element item = setText(list, itemTag, null);
            // Keys are written with String.valueOf, so a null key in the unsorted case becomes
            // "null".
            setText(item, keyTag, String.valueOf(entry.getKey()));
            appendElement(item, valueTag, (XmlSerializable)entry.getValue());
        }
    }
}
