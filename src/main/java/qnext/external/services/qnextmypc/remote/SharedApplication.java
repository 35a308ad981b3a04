/*
 * Pairs a WindowInfo with a sharing mode: none (0), whole application (1), process (2) or window
 * (3). The mode is range-checked on every set. parse rebuilds an instance from an element with App
 * and SharedType children, and saveToXml writes those same two children, so the pair can
 * round-trip. equals and hashCode cover both the mode and the WindowInfo, and getDisplayName picks
 * a label according to the mode.
 */
package qnext.external.services.qnextmypc.remote;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.qnextmypc.MyPCLog;

public class SharedApplication implements XmlSerializable {

  /**
   * Empty exec path, no title or name, window type 1, shared as a whole application (1), custom
   * property 2.
   */
  public static final SharedApplication DEFAULT = new SharedApplication("",
      null, null, 0, 0, 0, 1, 1, 0, 0, 0, 2);

  public static final int SHARE_NONE = 0;
  public static final int SHARE_APP = 1;
  public static final int SHARE_PROCESS = 2;
  public static final int SHARE_WINDOW = 3;

  private static final int UNSET_TYPE = 0;
  private static final int MAX_SHARED_TYPE = SHARE_WINDOW;

  private static final String APP_TAG = "App";

  private static final String SHARED_TYPE_TAG = "SharedType";

  private WindowInfo app;

  private int sharedType = UNSET_TYPE;

  public SharedApplication(final String execPath, final String title,
      final String name, final int processId, final int windowId,
      final int rootOwner, final int type,
      final int shareType, final int pctLo,
      final int pctHi, final int uwid, final int customProperty) {
    super();
    this.app = new WindowInfo(execPath, title, name, processId, windowId, rootOwner,
        type, pctLo, pctHi, uwid,
        customProperty);
    setSharedType(shareType);
  }

  public SharedApplication(WindowInfo app, int sharedType) {
    super();
    // Builds a new WindowInfo from the given one rather than keeping the caller's object; clone
    // goes through this same constructor.
    this.app = new WindowInfo(app);
    setSharedType(sharedType);
  }

  public WindowInfo getApp() {
    return app;
  }

  public int getSharedType() {
    return sharedType;
  }

  public void setSharedType(int type) {
    // Accepts 0 to 3, so SHARE_NONE is allowed here even though parse rejects it; for example, 4
    // or -1 throws IllegalArgumentException.
    if ((type < 0) || (type > MAX_SHARED_TYPE)) {
      throw new IllegalArgumentException("Invalid shared type: " + type);
    }
    this.sharedType = type;
  }

  public boolean isAppShared() {
    // A desktop window counts as application-shared whatever its mode.
    return sharedType == SHARE_APP || isDesktop();
  }

  public boolean isDesktop() {
    return app.isDesktop();
  }

  public final String getAppTitle() {
    return app.getTitle();
  }

  public final String getAppPath() {
    return app.getExecPath();
  }

  public final String getAppIdentifier() {
    return app.getName();
  }

  public int getRootOwner() {
    return app.getRootOwner();
  }

  public int getWindowId() {
    return app.getWindowId();
  }

  public int getProcessId() {
    return app.getProcessId();
  }

  public final boolean matchesAppKey(String path) {
    return app.hasExecPath(path);
  }

  @Override
  public SharedApplication clone() {
    return new SharedApplication(this.app, this.sharedType);
  }

  static final SharedApplication parse(Element doc)
      throws IllegalArgumentException {

    int shareType = 0;
    WindowInfo app = null;

    NodeList children = doc.getChildNodes();
    final int len = children.getLength();
    for (int i = 0; i < len; ++i) {
      Node el = children.item(i);

      if (el.getNodeType() == Node.ELEMENT_NODE) {
        final String elemName = el.getNodeName();

        // Matched case-sensitively, unlike AppList. If several App children exist, the last one
        // that parses wins, and one that fails to parse is logged and leaves app unchanged.
        if (APP_TAG.equals(elemName)) {
          try {
            app = WindowInfo.fromXml((Element) el);
          } catch (Throwable t) {
            MyPCLog.getInstance().logWarnException("SrvXml", t);
          }
        } else if (SHARED_TYPE_TAG.equals(elemName)) {
          shareType = XmlParser.getInt(el, UNSET_TYPE);
        }
      }
    }

    // A missing SharedType, a value of 0 or no parsable App all end here; a value above 3 passes
    // this check and is rejected by setSharedType instead.
    if ((0 == shareType) || (null == app)) {
      throw new IllegalArgumentException("Invalid shared application");
    }
    return new SharedApplication(app, shareType);
  }

  /**
   * Saves this object into the already existing element
   * 
   * @param element
   *          The target XML element
   */
  public void saveToXml(Element element) {
    // Uses the same two tags that parse reads, so the output parses back to an equal object.
    XmlParser.setText(element, SHARED_TYPE_TAG, String.valueOf(sharedType));
    XmlParser.appendElement(element, APP_TAG, app);
  }

  @Override
  public String toString() {
    return "Sharing type: " + sharedType + " App: " + app;
  }

  public String getDisplayName() {

    String name = null;
    // Example in process mode: identifier "editor" with process id 1234 gives "editor [1234]",
    // while a desktop keeps just "editor".
    if (sharedType == SHARE_WINDOW) {
      name = getAppTitle();
    } else if (sharedType == SHARE_APP) {
      name = getAppIdentifier();
    } else if (sharedType == SHARE_PROCESS) {
      name = getAppIdentifier();

      if (false == isDesktop()) {
        name += (" [" + getProcessId() + ']');
      }
    }
    // Also reached for SHARE_NONE, which sets no name. The last part of the exec path is used, so
    // "/opt/tools/editor" becomes "editor".
    if (null == name || name.length() <= 0) {
      // try with exec path
      final String path = getAppPath();
      name = new File(path).getName();
      if (null == name) {
        throw new IllegalStateException(
            "Cannot find proper display name for: " + this);
      }
    }
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (null == o) {
      return false;
    }

    boolean ret;
    if (this == o) {
      ret = true;
    } else if (o instanceof SharedApplication) {
      SharedApplication other = (SharedApplication) o;
      boolean typeEqual = sharedType == other.sharedType;
      boolean appEqual = this.app.equals(other.app);
      ret = typeEqual && appEqual;
    } else {
      ret = false;
    }
    return ret;
  }

  @Override
  public int hashCode() {
    // Mixes the mode with the WindowInfo hash, matching equals, which compares both.
    return 31 * sharedType + app.hashCode();
  }

  /**
   * Returns true if sharing is enabled i.e. shareType is not {@value #SHARE_NONE}
   */
  public boolean isSharing() {

    return sharedType != SHARE_NONE;
  }
}
