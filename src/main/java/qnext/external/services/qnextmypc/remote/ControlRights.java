/*
 * Represents a control level that is either view only (code 1) or full control (code 2), held as
 * two shared instances because the private constructor rejects every other code. parse reads the
 * code from a ControlRights child and returns the matching instance, and saveToXml writes the code
 * under that same tag, so a saved value reads back as an equal instance.
 */
package qnext.external.services.qnextmypc.remote;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.qnextmypc.MyPCLog;

public class ControlRights implements XmlSerializable {

  private static final String CONTROL_RIGHTS_TAG = "ControlRights";

  /**
   * Indexed by code; entry 0 is never read since no instance can hold 0.
   */
  private static final String[] LABELS = {
      "Not Set!", // 0
      "View Only", // 1
      "Full Control" // 2
  };

  private static final int VIEW_ONLY_CODE = 1;
  private static final int FULL_CONTROL_CODE = 2;

  public static final ControlRights VIEW_ONLY = new ControlRights(
      VIEW_ONLY_CODE);
  public static final ControlRights FULL_CONTROL = new ControlRights(
      FULL_CONTROL_CODE);

  private final int value;

  private ControlRights(int value) {
    if (value != FULL_CONTROL_CODE && value != VIEW_ONLY_CODE) {
      throw new IllegalArgumentException("Invalid control type: " + value);
    }
    this.value = value;
  }

  @Override
  public String toString() {
    return LABELS[value];
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public boolean equals(final Object obj) {
    // && binds tighter than ||, so this reads as same reference, or another ControlRights with the
    // same code.
    return obj == this || obj instanceof ControlRights
        && ((ControlRights) obj).value == this.value;
  }

  /**
   * Returns the first ControlRights child whose number is 1 or 2. A child with any other number,
   * such as 5, falls out of the switch and the scan goes on, and an exception on one child is
   * logged before moving to the next.
   */
  public static ControlRights parse(final Element doc) {

    final NodeList list = doc.getChildNodes();
    for (int i = 0; i < list.getLength(); ++i) {
      try {
        final Node el = list.item(i);
        if (el.getNodeType() == Node.ELEMENT_NODE
            && CONTROL_RIGHTS_TAG.equalsIgnoreCase(el.getNodeName())) {
          final int val = XmlParser.getInt(el, VIEW_ONLY_CODE);
          switch (val) {
          case FULL_CONTROL_CODE:
            return ControlRights.FULL_CONTROL;
          case VIEW_ONLY_CODE:
            return VIEW_ONLY;
          }
        }
      } catch (Throwable t) {
        MyPCLog.getInstance().logException("SrvXml", t);
      }
    }
    // Null means no child gave a usable code.
    return null;
  }

  public void saveToXml(Element el) {
    XmlParser.setText(el, CONTROL_RIGHTS_TAG, String.valueOf(value));
  }
}
