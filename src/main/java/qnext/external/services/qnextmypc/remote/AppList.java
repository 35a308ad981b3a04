/*
 * Turns an XML document into a list of applications. fromXml parses the text and passes the root
 * element to parseApps, which walks only the root's direct children. For each element named App in
 * any letter case it builds a WindowInfo, and keeps it only when its custom property is 1 and it
 * has an exec path. A failure on one child is logged and skipped so the rest still load, while a
 * parse failure returns null. The constructor and getApps each build a new list.
 */
package qnext.external.services.qnextmypc.remote;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.qnextmypc.MyPCLog;

/**
 * List of applications parsed from an XML document.
 */
public class AppList {

  private static final String APP_TAG = "App";

  private final List apps;

  public AppList(List l) {
    apps = (null != l) ? new ArrayList(l) : new ArrayList();
  }

  public List getApps() {
    return new ArrayList(apps);
  }

  private static final AppList parseApps(Element doc) {
    List apps = new ArrayList();
    NodeList nodes = doc.getChildNodes();

    final int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      try {
        Node ni = nodes.item(i);
        if (ni.getNodeType() == Node.ELEMENT_NODE) {
          String nodeName = ni.getNodeName();

          if (APP_TAG.equalsIgnoreCase(nodeName)) {
            final WindowInfo app = WindowInfo.fromXml((Element) ni);

            if (1 == app.getCustomProperty() && null != app.getExecPath()) {
              apps.add(app);
            } else if (MyPCLog.getInstance().isEnabled("SrvXml")) {
              MyPCLog.getInstance().logTrace("SrvXml",
                  "Do not add application: " + app);
            }
          }
        }
      } catch (Throwable t) {
        MyPCLog.getInstance().logWarnException("SrvXml", t);
      }
    }
    return new AppList(apps);
  }

  public static AppList fromXml(final String xml) {
    try {
      Document doc = XmlParser.parse(xml);
      // A null document also yields null, so callers must check for null, not only for an empty
      // list.
      return (null != doc) ? parseApps(doc.getDocumentElement()) : null;
    } catch (Exception e) {
      MyPCLog.getInstance().logWarnException("SrvXml", e);
      return null;
    }
  }
}
