/*
 * Builds the XML reply for a native call: an ErrorCode element plus, when present, a nested
 * serializable result under a chosen child tag.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;

public class XmlErrorResult implements XmlSerializable {

	private int errorCode;
	private XmlSerializable nestedResult = null;
	private String childTag = null;
	
	public void setErrorCode( int errorCode ) {
		this.errorCode = errorCode;
	}
	
	public XmlErrorResult( int errorCode, XmlSerializable nestedResult, String childTag ) {
		this.errorCode = errorCode;
		this.nestedResult = nestedResult;
		this.childTag = childTag;
	}
	
	/**
	 * Creates a fresh OnCallNativeXmlReturn root on each call, fills it through saveToXml and
	 * serializes its owning document, so the string reflects the error code current at that
	 * moment.
	 */
	public String toXmlString() {
		Element e = XmlParser.createRoot( "OnCallNativeXmlReturn" );
		saveToXml( e );
		
		Document doc = e.getOwnerDocument();
        String xml = XmlParser.toXml( doc );
        
        return xml;
	}
	
	public void saveToXml( Element rootTag ) {
		// error
		XmlParser.setText( rootTag, "ErrorCode", "" + errorCode );

		// other stuffs
		if ( null != nestedResult ) {
			// childTag is only used when a nested result is present.
			XmlParser.appendElement( rootTag, childTag, nestedResult );
		}
	}
}
