/*
 * Writes a session's info and the numeric client id into an XML element that the caller supplies.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Element;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.qnextmypc.remote.Session;

/**
 * Writes the session permissions and the client id as XML.
 */
public class RightsXmlWriter implements XmlSerializable {

	private final Session session;
	private final int clientId;
	
	public static final String TAG_RIGHTS = "Rights";
	public RightsXmlWriter( Session session, int clientId ) {
		
		this.session = session;
		this.clientId = clientId; 
	}
	
  /**
   * The session info writes its own content first, then a ClientID child holding the decimal
   * client id is set on the same element.
   */
  public void saveToXml(final Element rootTag)
  {
    session.getInfo().saveToXml(rootTag); 

    XmlParser.setText( rootTag, "ClientID", String.valueOf( clientId ) );
  }
	
}
