/*
 * Parses an XML string once in the constructor and keeps the first element with the given tag, so
 * subclasses read child values from it by tag name, falling back to a default.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;

public abstract class XmlConfigBase
{
  protected final Node rootNode;

  /**
   * Throws IllegalStateException when the tag appears nowhere; with several matches the first in
   * document order is kept.
   */
  protected XmlConfigBase(final String xml, final String rootTag) throws IllegalStateException
  {
    NodeList serverNodeList = XmlParser.parse(xml).getElementsByTagName(rootTag);
    if (serverNodeList.getLength() > 0)
    {
      rootNode = serverNodeList.item(0);
    } else
      throw new IllegalStateException("Cannot find root tag: " + rootTag);
  }
  
  public final String getValue( String tagName, String defaultValue )
  {
    return XmlParser.getText( XmlParser.findChild(rootNode,tagName), defaultValue );
  }
}
